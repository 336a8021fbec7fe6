/*
 * Writes Slider entities to ObjectBox. put sends categoryId and the id in one native call and
 * stores the assigned id back on the entity. It then attaches the store and applies pending
 * changes of the items list. Factory builds one cursor per transaction and native handle.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class SliderCursor extends Cursor<Slider> {

    // region Members

    private final static Slider_.SliderIdGetter ID_GETTER = Slider_.__ID_GETTER;

    /**
     * Caches the property id of categoryId from Slider_, which is 3.
     */
    private final static int __ID_categoryId = Slider_.categoryId.id;

    // endregion

    // region Constructor

    public SliderCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Slider_.__INSTANCE, boxStore);
    }

    // endregion

    // region Public

    @Override
    public final long getId(final Slider entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(final Slider entity) {
        // One call carries both the first and complete flags because categoryId is the only value.
        // The entity id, which is 0 for a new slider, is passed here, and the unused long slots
        // use property id 0.
        final long __assignedId = collect004000
                (cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __ID_categoryId, entity.getCategoryId(),
                0, 0,
                0, 0,
                0, 0);
        entity.setId(__assignedId);
        attachEntity(entity);
        // Runs after setId so the items links are written against the slider's final id.
        checkApplyToManyToDb(entity.items, SliderItem.class);
        return __assignedId;
    }

    // endregion

    // region Private

    private void attachEntity(final Slider entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    // endregion

    // region Inner classes

    @Internal
    static final class Factory implements CursorFactory<Slider> {
        public Cursor<Slider> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SliderCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    // endregion

}
