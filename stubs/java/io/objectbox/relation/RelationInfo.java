// Stand-in for ObjectBox 1.x (io.objectbox.relation.RelationInfo): describes a to-one, a backlink to-many or a
// stand-alone to-many, as the generated *_ classes declare them.
package io.objectbox.relation;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;

public class RelationInfo<TARGET> {
    final EntityInfo<?> sourceInfo;
    final EntityInfo<TARGET> targetInfo;
    /** To-one: the source's target-id property. Backlink: the targets' property pointing at the source. */
    final Property targetIdProperty;
    /** Stand-alone to-many: its relation id; 0 otherwise. */
    final int relationId;

    /** A to-one whose target id is the source's field {@code targetIdProperty}. */
    public RelationInfo(EntityInfo<?> sourceInfo, EntityInfo<TARGET> targetInfo, Property targetIdProperty,
                        ToOneGetter<?> toOneGetter) {
        this(sourceInfo, targetInfo, targetIdProperty, 0);
    }

    /** A backlink to-many: the targets whose field {@code targetIdProperty} holds the source's id. */
    public RelationInfo(EntityInfo<?> sourceInfo, EntityInfo<TARGET> targetInfo, ToManyGetter<?> toManyGetter,
                        Property targetIdProperty, ToOneGetter<TARGET> backlinkToOneGetter) {
        this(sourceInfo, targetInfo, targetIdProperty, 0);
    }

    /** A stand-alone to-many, whose links the store keeps. */
    public RelationInfo(EntityInfo<?> sourceInfo, EntityInfo<TARGET> targetInfo, ToManyGetter<?> toManyGetter,
                        int relationId) {
        this(sourceInfo, targetInfo, (Property) null, relationId);
    }

    private RelationInfo(EntityInfo<?> sourceInfo, EntityInfo<TARGET> targetInfo, Property targetIdProperty,
                         int relationId) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.targetIdProperty = targetIdProperty;
        this.relationId = relationId;
    }
}
