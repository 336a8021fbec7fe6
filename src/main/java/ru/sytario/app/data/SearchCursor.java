/*
 * Writes Search objects to ObjectBox. A single collect call stores searchString and count under
 * the entity's id, and the returned id is set on the entity. put() then applies pending changes in
 * its products list. Factory creates instances of this cursor for a given transaction.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class SearchCursor extends Cursor<Search> {
    private static final Search_.SearchIdGetter ID_GETTER = Search_.__ID_GETTER;

    private static final int __ID_count = Search_.count.id;
    private static final int __ID_searchString = Search_.searchString.id;


    public SearchCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Search_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Search entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Search entity) {
        String searchString = entity.getSearchString();
        // A null searchString gets property id 0, so nothing is written for it.
        int __id3 = searchString != null ? __ID_searchString : 0;

        // This single complete call puts searchString in the first string slot and count in the
        // first numeric slot. The other slots are padded with 0 ids so they write nothing.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id3, searchString, 0, null, 0, null, 0, null,
                __ID_count, entity.getCount(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);

        // The store is attached and the products relation applied only after setId, because the
        // relation entries need this search's id.
        attachEntity(entity);
        checkApplyToManyToDb(entity.products, Product.class);
        return id;
    }

    private void attachEntity(Search entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class Factory implements CursorFactory<Search> {
        @Override
        public Cursor<Search> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SearchCursor(tx, cursor, boxStore);
        }
    }

}
