/*
 * Writes Related objects to ObjectBox in one collect call that carries link, name, text and
 * thumbnail as strings, then sets the returned id on the entity. Related has no relation fields
 * and no numeric fields other than its id, so put() needs no second call and no relation step.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class RelatedCursor extends Cursor<Related> {
    private static final Related_.RelatedIdGetter ID_GETTER = Related_.__ID_GETTER;

    private static final int __ID_link = Related_.link.id;
    private static final int __ID_name = Related_.name.id;
    private static final int __ID_text = Related_.text.id;
    private static final int __ID_thumbnail = Related_.thumbnail.id;

    /**
     * Converts the Link object into the String stored for the link property.
     */
    private final LinkConverter linkConverter = new LinkConverter();

    public RelatedCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Related_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Related entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Related entity) {
        Link link = entity.link;
        // Any null field gets property id 0 so the collect call skips it.
        int __id6 = link != null ? __ID_link : 0;
        String name = entity.getName();
        int __id2 = name != null ? __ID_name : 0;
        String text = entity.getText();
        int __id3 = text != null ? __ID_text : 0;
        String thumbnail = entity.getThumbnail();
        int __id4 = thumbnail != null ? __ID_thumbnail : 0;

        // PUT_FLAG_FIRST and PUT_FLAG_COMPLETE together make this single call the whole record,
        // and an id of 0 makes the store assign a new one. The converter runs only when link is
        // not null.
        long id = collect400000(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id6, __id6 != 0 ? linkConverter.convertToDatabaseValue(link) : null, __id2, name, __id3, text, __id4, thumbnail);
        entity.setId(id);
        return id;
    }

    @Internal
    static final class Factory implements CursorFactory<Related> {
        @Override
        public Cursor<Related> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new RelatedCursor(tx, cursor, boxStore);
        }
    }
}
