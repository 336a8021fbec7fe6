// Stand-in for ObjectBox 1.x (io.objectbox.internal.ToOneGetter): reads an entity's to-one field.
package io.objectbox.internal;

import io.objectbox.relation.ToOne;

public interface ToOneGetter<SOURCE> {
    ToOne<?> getToOne(SOURCE object);
}
