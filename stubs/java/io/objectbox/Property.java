// Stand-in for ObjectBox 1.x (io.objectbox.Property), in-memory: a stored property, known by its id and field name.
package io.objectbox;

import io.objectbox.converter.PropertyConverter;

public class Property {
    /** The property id the cursors pass with each value. */
    public final int id;
    /** The entity's field name; queries and relations read that field. */
    public final String name;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.id = id;
        this.name = name;
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this(ordinal, id, type, name);
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName,
                    Class<? extends PropertyConverter> converterClass, Class<?> customType) {
        this(ordinal, id, type, name);
    }
}
