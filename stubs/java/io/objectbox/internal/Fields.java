// Stand-in for ObjectBox 1.x (io.objectbox), in-memory: a helper of this stand-in (no ObjectBox class) that reads and
// writes an entity's fields by name, for the relations' target-id fields, __boxStore and query conditions.
package io.objectbox.internal;

import io.objectbox.annotation.apihint.Internal;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Internal
public final class Fields {
    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<>();

    private Fields() {
    }

    /** The value of the entity's field {@code name} (a long field gives a Long). */
    public static Object get(Object entity, String name) {
        try {
            return field(entity.getClass(), name).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes the entity's field {@code name} directly, passing by any setter. */
    public static void set(Object entity, String name, Object value) {
        try {
            field(entity.getClass(), name).set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        String key = type.getName() + '#' + name;
        Field field = FIELDS.get(key);
        if (field == null) {
            for (Class<?> c = type; c != null && field == null; c = c.getSuperclass()) {
                try {
                    field = c.getDeclaredField(name);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            if (field == null) {
                throw new IllegalStateException(type.getName() + " has no field " + name);
            }
            field.setAccessible(true);
            FIELDS.put(key, field);
        }
        return field;
    }
}
