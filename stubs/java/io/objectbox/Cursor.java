// Stand-in for ObjectBox 1.x (io.objectbox.Cursor), in-memory: the base of the generated cursors. The collect calls
// only hand out the id (values are not serialised); the put object itself is kept in its Box.
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;
import io.objectbox.relation.ToMany;

import java.util.List;

public abstract class Cursor<T> {
    /** Opens a put that several collect calls make up. */
    public static final int PUT_FLAG_FIRST = 1;
    /** Closes the put: that collect call gives the object's id. */
    public static final int PUT_FLAG_COMPLETE = 1 << 1;

    protected final Transaction tx;
    protected final long cursor;
    protected final BoxStore boxStoreForEntities;
    private final Box<T> box;
    private boolean putOpen;

    protected Cursor(Transaction tx, long cursor, EntityInfo<T> entityInfo, BoxStore boxStore) {
        this.tx = tx;
        this.cursor = cursor;
        this.boxStoreForEntities = boxStore;
        this.box = boxStore.boxFor(entityInfo.getEntityClass());
    }

    public abstract long getId(T entity);

    public abstract long put(T entity);

    /** Runs the generated put and keeps the object in its box under the id it got. */
    @Internal
    public long internalPut(T entity) {
        long id = put(entity);
        box.keep(id, entity);
        return id;
    }

    /** Nothing to free: the store is in memory. */
    public void close() {
    }

    protected <TARGET> Cursor<TARGET> getRelationTargetCursor(Class<TARGET> targetClass) {
        return boxStoreForEntities.cursorFor(targetClass);
    }

    /** Writes a changed ToMany of the object just put; a plain list in a relation field is left alone. */
    @SuppressWarnings("unchecked")
    protected <TARGET> void checkApplyToManyToDb(List<TARGET> orNull, Class<TARGET> targetClass) {
        if (orNull instanceof ToMany && ((ToMany<TARGET>) orNull).internalCheckApplyToDbRequired()) {
            Cursor<TARGET> targetCursor = getRelationTargetCursor(targetClass);
            try {
                ((ToMany<TARGET>) orNull).internalApplyToDb(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
    }

    private long collected(long keyIfComplete, int flags) {
        if ((flags & PUT_FLAG_FIRST) != 0) {
            putOpen = true;
        } else if (!putOpen) {
            throw new IllegalStateException("collect call without an open put (PUT_FLAG_FIRST)");
        }
        if ((flags & PUT_FLAG_COMPLETE) == 0) {
            return 0;
        }
        putOpen = false;
        return keyIfComplete != 0 ? keyIfComplete : box.nextId();
    }

    /** Three strings, one byte array, three longs, three ints, one float and one double. */
    protected long collect313311(long cursor, long keyIfComplete, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idBytes1, byte[] valueBytes1,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2, int idLong3, long valueLong3,
                                 int idInt1, int valueInt1, int idInt2, int valueInt2, int idInt3, int valueInt3,
                                 int idFloat1, float valueFloat1, int idDouble1, double valueDouble1) {
        return collected(keyIfComplete, flags);
    }

    /** Four strings. */
    protected long collect400000(long cursor, long keyIfComplete, int flags,
                                 int idStr1, String valueStr1, int idStr2, String valueStr2,
                                 int idStr3, String valueStr3, int idStr4, String valueStr4) {
        return collected(keyIfComplete, flags);
    }

    /** Four longs. */
    protected long collect004000(long cursor, long keyIfComplete, int flags,
                                 int idLong1, long valueLong1, int idLong2, long valueLong2,
                                 int idLong3, long valueLong3, int idLong4, long valueLong4) {
        return collected(keyIfComplete, flags);
    }
}
