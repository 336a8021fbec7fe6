/*
 * Writes Video entities to ObjectBox. put first stores any pending Product and Group targets of
 * the two to-one relations. It then sends the video's values across three native calls: four
 * strings first, then thumbnail with contentId, duration and offset, then productId, groupId and
 * the entity id. Only the last call completes the object, and its returned id is set on the entity
 * before the store is attached. Factory creates one cursor per transaction and native handle.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class VideoCursor extends Cursor<Video> {

    // region Members

    private final static Video_.VideoIdGetter ID_GETTER = Video_.__ID_GETTER;

    /**
     * Property ids cached once from Video_ and used as slot keys in the collect calls.
     */
    private final static int __ID_contentId = Video_.contentId.id;
    private final static int __ID_productId = Video_.productId.id;
    private final static int __ID_groupId = Video_.groupId.id;
    private final static int __ID_duration = Video_.duration.id;
    private final static int __ID_offset = Video_.offset.id;
    private final static int __ID_name = Video_.name.id;
    private final static int __ID_description = Video_.description.id;
    private final static int __ID_contentProvider = Video_.contentProvider.id;
    private final static int __ID_ageRestrictions = Video_.ageRestrictions.id;
    private final static int __ID_thumbnail = Video_.thumbnail.id;

    // endregion

    // region Constructor

    public VideoCursor(Transaction tx, long rawCursor, BoxStore boxStore) {
        super(tx, rawCursor, Video_.__INSTANCE, boxStore);
    }

    // endregion

    // region Public

    @Override
    public final long getId(Video entity) {
        return ID_GETTER.getId(entity);
    }


    @Override
    public final long put(Video entity) {
        {
            ToOne<Product> relation = entity.product;
            // A null relation, or one with nothing pending, is skipped; otherwise the target is
            // stored through a Product cursor in the same transaction.
            if (relation != null && relation.internalRequiresPutTarget()) {
                Cursor<Product> targetCursor = getRelationTargetCursor(Product.class);
                try {
                    relation.internalPutTarget(targetCursor);
                } finally {
                    // Closed in finally so the target cursor is released even when storing the
                    // target throws.
                    targetCursor.close();
                }
            }
        }

        {
            ToOne<Group> relation = entity.group;
            // Same handling as product, using a Group cursor.
            if (relation != null && relation.internalRequiresPutTarget()) {
                Cursor<Group> targetCursor = getRelationTargetCursor(Group.class);
                try {
                    relation.internalPutTarget(targetCursor);
                } finally {
                    targetCursor.close();
                }
            }
        }

        String name = entity.getName();
        // A property id of 0 marks an empty slot, so a null string is left out; for example, a
        // null description makes __id7 0 and its slot carries null.
        int __id6 = name != null ? __ID_name : 0;
        String description = entity.getDescription();
        int __id7 = description != null ? __ID_description : 0;
        String contentProvider = entity.getContentProvider();
        int __id8 = contentProvider != null ? __ID_contentProvider : 0;
        String ageRestrictions = entity.getAgeRestrictions();
        int __id9 = ageRestrictions != null ? __ID_ageRestrictions : 0;

        // Opens the object with PUT_FLAG_FIRST and id 0; the value returned here is replaced by
        // the one from the completing call.
        long __assignedId = collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id6, __id6 != 0 ? name : null,
                __id7, __id7 != 0 ? description : null,
                __id8, __id8 != 0 ? contentProvider : null,
                __id9, __id9 != 0 ? ageRestrictions : null);


        String thumbnail = entity.getThumbnail();
        int __id10 = thumbnail != null ? __ID_thumbnail : 0;

        // Middle call with flags 0 adds thumbnail and the three long values, and every other slot
        // is filled with id 0 so it is skipped.
        collect313311(cursor, 0, 0,
                __id10, __id10 != 0 ? thumbnail : null,
                0, null,
                0, null,
                0, null,
                __ID_contentId, entity.getContentId(),
                __ID_duration, entity.getDuration(),
                __ID_offset, entity.getOffset(),
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0);

        // Runs after both relation blocks, so productId and groupId are read only once any pending
        // targets have been stored; the id it returns is the one kept.
        __assignedId = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0, null, 0, null,
                0, null, 0, null,
                __ID_productId, entity.getProductId(),
                __ID_groupId, entity.getGroupId(),
                0, 0,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0);

        entity.setId(__assignedId);
        attachEntity(entity);
        return __assignedId;
    }

    // endregion

    private void attachEntity(Video entity) {
        // Gives the entity the store that its relation fields use to load their targets.
        entity.__boxStore = boxStoreForEntities;
    }

    // region Inner classes

    @Internal
    static final class Factory implements CursorFactory<Video> {
        @Override
        public Cursor<Video> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new VideoCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    // endregion

}
