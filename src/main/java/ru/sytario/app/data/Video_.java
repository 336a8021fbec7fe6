/*
 * Describes Video to ObjectBox: eleven properties, the id getter, the cursor factory and two
 * to-one relations, product and group. Each relation is tied to a long id property. VideoCursor
 * reads the property ids from here, and ObjectBox reads the rest through the EntityInfo methods,
 * each of which returns a static constant. The relation fields depend on __INSTANCE, productId and
 * groupId being initialized above them.
 */
package ru.sytario.app.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Video". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Video_ implements EntityInfo<Video> {

    // region Members

    public static final String __DB_NAME = "Video";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "Video";

    public static final Class<Video> __ENTITY_CLASS = Video.class;

    public static final CursorFactory<Video> __CURSOR_FACTORY = new VideoCursor.Factory();

    @Internal
    static final VideoIdGetter __ID_GETTER = new VideoIdGetter();

    /**
     * Ordinal 0 and property id 1; the ordinal is the position in __ALL_PROPERTIES, and true marks
     * this as the id property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");

    public final static Property contentId = new Property(1, 2, long.class, "contentId");

    /**
     * Holds the id of the related Product and is the key property of the product relation.
     */
    public final static Property productId = new Property(2, 3, long.class, "productId");

    /**
     * Ordinal 3 but property id 12, so here the id does not follow the ordinal; VideoCursor sends
     * 12 as the key for the group id.
     */
    public final static Property groupId = new Property(3, 12, long.class, "groupId");

    public final static Property duration = new Property(4, 4, long.class, "duration");

    public final static Property offset = new Property(5, 5, long.class, "offset");

    public final static Property name = new Property(6, 6, String.class, "name");

    public final static Property description = new Property(7, 7, String.class, "description");

    public final static Property contentProvider = new Property(8, 8, String.class, "contentProvider");

    public final static Property ageRestrictions = new Property(9, 9, String.class, "ageRestrictions");

    public final static Property thumbnail = new Property(10, 10, String.class, "thumbnail");

    /**
     * The order must match the ordinals 0 to 10.
     */
    public final static Property[] __ALL_PROPERTIES = {
            id,
            contentId,
            productId,
            groupId,
            duration,
            offset,
            name,
            description,
            contentProvider,
            ageRestrictions,
            thumbnail
    };

    public final static Property __ID_PROPERTY = id;

    // endregion

    @Override
    public Class<Video> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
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
    public IdGetter<Video> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Video> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class VideoIdGetter implements IdGetter<Video> {
        @Override
        public long getId(Video object) {
            // No null check, so a null Video throws NullPointerException.
            return object.getId();
        }
    }

    /**
     * Must stay above product and group, since static fields initialize in order and both
     * relations take it as their source.
     */
    public final static Video_ __INSTANCE = new Video_();

    /**
     * Ties product to the productId property, which holds the target's id; the getter returns the
     * entity's own ToOne, which is the same object VideoCursor checks for a pending target.
     */
    public final static RelationInfo<Product> product = new RelationInfo<>(__INSTANCE, Product_.__INSTANCE, Video_.productId, new ToOneGetter<Video>() {
        @Override
        public ToOne<Product> getToOne(Video entity) {
            return entity.product;
        }
    });

    /**
     * Same shape as product, keyed by groupId with property id 12 and resolved against Group_.
     */
    public final static RelationInfo<Group> group = new RelationInfo<>(__INSTANCE, Group_.__INSTANCE, Video_.groupId, new ToOneGetter<Video>() {
        @Override
        public ToOne<Group> getToOne(Video entity) {
            return entity.group;
        }
    });

    public int getEntityId() {
        return __ENTITY_ID;
    }
}
