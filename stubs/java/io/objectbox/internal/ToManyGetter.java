// Stand-in for ObjectBox 1.x (io.objectbox.internal.ToManyGetter): reads an entity's to-many field.
package io.objectbox.internal;

import java.util.List;

public interface ToManyGetter<SOURCE> {
    List<?> getToMany(SOURCE object);
}
