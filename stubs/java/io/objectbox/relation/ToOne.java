// Stand-in for ObjectBox 1.x (io.objectbox.relation.ToOne), in-memory: the target id lives in the source entity's
// target-id field (read and written there directly, passing by its setter); the target comes from the target's box.
package io.objectbox.relation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.Fields;

public class ToOne<TARGET> {
    private final transient Object entity;
    private final transient RelationInfo<TARGET> relationInfo;

    public ToOne(Object sourceEntity, RelationInfo<TARGET> relationInfo) {
        if (sourceEntity == null || relationInfo == null) {
            throw new NullPointerException("ToOne needs its source entity and relation");
        }
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    public long getTargetId() {
        synchronized (BoxStore.class) {
            return (Long) Fields.get(entity, relationInfo.targetIdProperty.name);
        }
    }

    public void setTargetId(long targetId) {
        synchronized (BoxStore.class) {
            Fields.set(entity, relationInfo.targetIdProperty.name, targetId);
        }
    }

    /** The stored object with the target id, or null (no target id, or none stored with it). */
    public TARGET getTarget() {
        synchronized (BoxStore.class) {
            long targetId = getTargetId();
            return targetId == 0 ? null : store(entity).boxFor(relationInfo.targetInfo.getEntityClass()).get(targetId);
        }
    }

    public boolean isNull() {
        return getTargetId() == 0;
    }

    /**
     * This stand-in holds target ids only, never a target object of its own, so no target ever waits to be put
     * before its source.
     */
    @Internal
    public boolean internalRequiresPutTarget() {
        return false;
    }

    /** Nothing to put: see {@link #internalRequiresPutTarget()}. */
    @Internal
    public void internalPutTarget(Cursor<TARGET> targetCursor) {
    }

    /** The store the entity was put in or attached to. */
    static BoxStore store(Object entity) {
        BoxStore store = (BoxStore) Fields.get(entity, "__boxStore");
        if (store == null) {
            throw new IllegalStateException(entity.getClass().getSimpleName()
                    + " is not attached to a store: put it or Box.attach it before resolving its relations");
        }
        return store;
    }
}
