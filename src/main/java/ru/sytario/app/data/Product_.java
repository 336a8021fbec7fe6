/*
 * Describes the Product entity to ObjectBox through static constants that the EntityInfo methods
 * return: entity id, properties, id getter, cursor factory and four relations. The ids must match
 * the Product block in MyObjectBox (entity 4, property ids 1 to 15, relation 1). ProductCursor
 * reads its property ids from these constants, and the RelationInfo objects connect Product to
 * Video, Group and Related.
 */
package ru.sytario.app.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

public final class Product_ implements EntityInfo<Product> {

    public static final String __DB_NAME = "Product";

    /**
     * This matches the local entity id 4 declared for Product in MyObjectBox.
     */
    public static final int __ENTITY_ID = 4;

    public static final String __ENTITY_NAME = "Product";

    public static final Class<Product> __ENTITY_CLASS = Product.class;

    public static final CursorFactory<Product> __CURSOR_FACTORY = new ProductCursor.Factory();

    @Internal
    static final ProductIdGetter __ID_GETTER = new ProductIdGetter();

    /**
     * The arguments are ordinal, model property id, Java type and name. videoId sits at ordinal 0
     * but keeps model id 15, so the two numbers are independent of each other.
     */
    public final static Property videoId = new Property(0, 15, long.class, "videoId");
    /**
     * The extra true marks this as the id property, the same one exposed as __ID_PROPERTY.
     */
    public final static Property id = new Property(1, 1, long.class, "id", true, "id");
    public final static Property firstVideoId = new Property(2, 2, long.class, "firstVideoId");
    public final static Property priority = new Property(3, 3, int.class, "priority");
    public final static Property videosCount = new Property(4, 4, int.class, "videosCount");
    public final static Property name = new Property(5, 5, String.class, "name");
    public final static Property description = new Property(6, 6, String.class, "description");
    public final static Property info = new Property(7, 7, String.class, "info");
    public final static Property slug = new Property(8, 8, String.class, "slug");
    /**
     * genres is stored as a String but held as a List on the entity. The converter class and
     * custom type say how to map between the two, and countries follows the same pattern.
     */
    public final static Property genres = new Property(9, 9, String.class, "genres", false, "genres", StringConverter.class, List.class);
    public final static Property countries = new Property(10, 10, String.class, "countries", false, "countries", StringConverter.class, List.class);
    public final static Property releaseYear = new Property(11, 11, String.class, "releaseYear");
    public final static Property ageRestrictions = new Property(12, 12, String.class, "ageRestrictions");
    public final static Property kinopoiskRating = new Property(13, 13, String.class, "kinopoiskRating");
    public final static Property thumbnail = new Property(14, 14, String.class, "thumbnail");

    /**
     * The array follows the ordinals given above, from 0 for videoId to 14 for thumbnail.
     */
    public final static Property[] __ALL_PROPERTIES = {
            videoId,
            id,
            firstVideoId,
            priority,
            videosCount,
            name,
            description,
            info,
            slug,
            genres,
            countries,
            releaseYear,
            ageRestrictions,
            kinopoiskRating,
            thumbnail
    };

    public final static Property __ID_PROPERTY = id;

    /**
     * This must stay above the RelationInfo fields, because static fields initialize top to
     * bottom. Declared below them, it would still be null when passed as their source entity.
     */
    public final static Product_ __INSTANCE = new Product_();

    /**
     * This to-one relation is stored through the videoId property, and the getter returns the
     * entity's ToOne<Video> field.
     */
    public final static RelationInfo<Video> video = new RelationInfo<>(__INSTANCE, Video_.__INSTANCE,
            videoId, new ToOneGetter<Product>() {
        @Override
        public ToOne<Video> getToOne(Product entity) {
            return entity.video;
        }
    });


    /**
     * This is a backlink: Product stores no column for the list. Group rows point here through
     * Group_.productId, and the second getter returns each Group's ToOne<Product> so that both
     * sides can be updated together.
     */
    public final static RelationInfo<Group> grouplist = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE,
            new ToManyGetter<Product>() {
                @Override
                public List<Group> getToMany(Product entity) {
                    return entity.grouplist;
                }
            }, Group_.productId,
            new ToOneGetter<Group>() {
                @Override
                public ToOne<Product> getToOne(Group entity) {
                    return entity.product;
                }
            });

    /**
     * Videos use the same backlink pattern through Video_.productId and each Video's
     * ToOne<Product>.
     */
    public final static RelationInfo<Video> videos = new RelationInfo<>(__INSTANCE, Video_.__INSTANCE,
            new ToManyGetter<Product>() {
                @Override
                public List<Video> getToMany(Product entity) {
                    return entity.videos;
                }
            }, Video_.productId,
            new ToOneGetter<Video>() {
                @Override
                public ToOne<Product> getToOne(Video entity) {
                    return entity.product;
                }
            });

    /**
     * A standalone relation is identified by relation id 1, the id given to related in
     * MyObjectBox, and no property of either entity holds it.
     */
    public final static RelationInfo<Related> related = new RelationInfo<>(__INSTANCE, Related_.__INSTANCE,
            new ToManyGetter<Product>() {
                @Override
                public List<Related> getToMany(Product entity) {
                    return entity.related;
                }
            }, 1);

    @Override
    public Class<Product> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Product> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Product> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class ProductIdGetter implements IdGetter<Product> {
        @Override
        public long getId(Product object) {
            return object.getId();
        }
    }

}
