/*
 * Writes Product objects to ObjectBox. put() first stores a pending Video target, then sends the
 * fields to the native cursor in three collect calls that together make one record. It writes the
 * returned id back to the entity and then applies pending changes in the three to-many lists.
 * Property ids come from Product_, whose __CURSOR_FACTORY creates this cursor through Factory.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class ProductCursor extends Cursor<Product> {
    private static final Product_.ProductIdGetter ID_GETTER = Product_.__ID_GETTER;

    private static final int __ID_videoId = Product_.videoId.id;
    private static final int __ID_firstVideoId = Product_.firstVideoId.id;
    private static final int __ID_priority = Product_.priority.id;
    private static final int __ID_videosCount = Product_.videosCount.id;
    private static final int __ID_name = Product_.name.id;
    private static final int __ID_description = Product_.description.id;
    private static final int __ID_info = Product_.info.id;
    private static final int __ID_slug = Product_.slug.id;
    private static final int __ID_genres = Product_.genres.id;
    private static final int __ID_countries = Product_.countries.id;
    private static final int __ID_releaseYear = Product_.releaseYear.id;
    private static final int __ID_ageRestrictions = Product_.ageRestrictions.id;
    private static final int __ID_kinopoiskRating = Product_.kinopoiskRating.id;
    private static final int __ID_thumbnail = Product_.thumbnail.id;

    /**
     * There is one converter per list property, each turning a List<String> into the single String
     * stored for genres or countries.
     */
    private final StringConverter genresConverter = new StringConverter();
    private final StringConverter countriesConverter = new StringConverter();

    public ProductCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Product_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Product entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Product entity) {
        ToOne<Video> video = entity.video;
        // A to-one whose target still needs storing is put first, so the Video is saved before
        // this product's fields are collected. The target cursor is closed in finally even if that
        // put throws.
        if (video != null && video.internalRequiresPutTarget()) {
            Cursor<Video> targetCursor = getRelationTargetCursor(Video.class);
            try {
                video.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String name = entity.getName();
        // A null field is passed with property id 0, which marks an empty slot in the collect
        // calls, so null strings are not written.
        int __id5 = name != null ? __ID_name : 0;
        String description = entity.getDescription();
        int __id6 = description != null ? __ID_description : 0;
        String info = entity.getInfo();
        int __id7 = info != null ? __ID_info : 0;
        String slug = entity.getSlug();
        int __id8 = slug != null ? __ID_slug : 0;

        // This is the first of three chained calls. PUT_FLAG_FIRST opens the record, and the key
        // stays 0 because the real id goes only with the final call.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                __id5, name, __id6, description, __id7, info, __id8, slug);

        List<String> genres = entity.getGenres();
        int __id9 = genres != null ? __ID_genres : 0;
        List<String> countries = entity.getCountries();
        int __id10 = countries != null ? __ID_countries : 0;
        String releaseYear = entity.getReleaseYear();
        int __id11 = releaseYear != null ? __ID_releaseYear : 0;
        String ageRestrictions = entity.getAgeRestrictions();
        int __id12 = ageRestrictions != null ? __ID_ageRestrictions : 0;
        // The middle call, with flags 0, adds to the same record. Converters run only for non-null
        // lists, so StringConverter never receives null.
        collect400000(cursor, 0, 0,
                __id9, __id9 != 0 ? genresConverter.convertToDatabaseValue(genres) : null, __id10, __id10 != 0 ? countriesConverter.convertToDatabaseValue(countries) : null, __id11, releaseYear, __id12, ageRestrictions);

        String kinopoiskRating = entity.getKinopoiskRating();
        int __id13 = kinopoiskRating != null ? __ID_kinopoiskRating : 0;
        String thumbnail = entity.getThumbnail();
        int __id14 = thumbnail != null ? __ID_thumbnail : 0;
        // PUT_FLAG_COMPLETE finishes the record with entity.getId() as key. Numeric fields always
        // carry their ids because primitives cannot be null. A new Product with id 0 is assigned
        // an id by the store, and that id is returned and then set on the entity.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                __id13, kinopoiskRating, __id14, thumbnail, 0, null, 0, null,
                __ID_firstVideoId, entity.getFirstVideoId(), __ID_videoId, entity.getVideoId(), __ID_priority, entity.getPriority(), __ID_videosCount, entity.getVideosCount(),
                0, 0, 0, 0, 0, 0, 0, 0);
        entity.setId(id);

        // Attaching the store and applying the to-many lists come after setId, because the
        // relation entries for grouplist, videos and related refer to this product's id.
        attachEntity(entity);
        checkApplyToManyToDb(entity.grouplist, Group.class);
        checkApplyToManyToDb(entity.videos, Video.class);
        checkApplyToManyToDb(entity.related, Related.class);
        return id;
    }

    @Internal
    static final class Factory implements CursorFactory<Product> {
        @Override
        public Cursor<Product> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new ProductCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Gives the entity the store reference that its relation fields use after the put.
     */
    private void attachEntity(Product entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
