/*
 * Writes SliderItem entities in two native calls. The first carries link, title, text and
 * thumbnail as strings, and the second carries priority and the entity id. The link is turned into
 * its stored string form by the cursor's LinkConverter. Unlike SliderCursor, put does not attach
 * the store to the entity.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class SliderItemCursor extends Cursor<SliderItem> {

    // region Members

    private final static SliderItem_.SliderItemIdGetter ID_GETTER = SliderItem_.__ID_GETTER;

    private final static int __ID_link = SliderItem_.link.id;
    private final static int __ID_title = SliderItem_.title.id;
    private final static int __ID_text = SliderItem_.text.id;
    private final static int __ID_thumbnail = SliderItem_.thumbnail.id;
    private final static int __ID_priority = SliderItem_.priority.id;

    // endregion

    // region Properties

    private final LinkConverter linkConverter = new LinkConverter();

    // endregion

    // region Constructor

    public SliderItemCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, SliderItem_.__INSTANCE, boxStore);
    }

    // endregion

    // region Public

    @Override
    public final long getId(SliderItem entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SliderItem entity) {
        Link link = entity.link;
        // A property id of 0 marks a slot as empty, so a null field is left out rather than
        // stored; for example, a null title gives __id2 = 0 and that slot sends null.
        int __id8 = link != null ? __ID_link : 0;
        String title = entity.getTitle();
        int __id2 = title != null ? __ID_title : 0;
        String text = entity.getText();
        int __id3 = text != null ? __ID_text : 0;
        String thumbnail = entity.getThumbnail();
        int __id4 = thumbnail != null ? __ID_thumbnail : 0;

        // Flagged only as first, so the object is not complete yet, and the id argument is 0
        // because the real id goes with the completing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id8, __id8 != 0 ? linkConverter.convertToDatabaseValue(link) : null,
                __id2, __id2 != 0 ? title : null,
                __id3, __id3 != 0 ? text : null,
                __id4, __id4 != 0 ? thumbnail : null);

        // The completing call returns the assigned id, which is written back to the entity so it
        // keeps the id the store gave it.
        long __assignedId = collect004000(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __ID_priority, entity.getPriority(),
                0, 0, 0, 0, 0, 0);

        entity.setId(__assignedId);
        return __assignedId;
    }

    // endregion

    // region Inner classes

    @Internal
    static final class Factory implements CursorFactory<SliderItem> {
        @Override
        public Cursor<SliderItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new SliderItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    // endregion

}
