/*
 * Describes the Search entity to ObjectBox. It holds the entity's name and entity id, its three
 * stored properties, the id getter, the cursor factory and a to-many relation to Product.
 * ObjectBox reads all of this through the EntityInfo methods, and each of those methods returns
 * one of the static constants.
 */
package ru.sytario.app.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.relation.RelationInfo;

import java.util.List;

public final class Search_ implements EntityInfo<Search> {

    // region Members

    public static final String __DB_NAME = "Search";

    public static final int __ENTITY_ID = 6;

    public static final String __ENTITY_NAME = "Search";

    public static final Class<Search> __ENTITY_CLASS = Search.class;

    public static final CursorFactory<Search> __CURSOR_FACTORY = new SearchCursor.Factory();

    @Internal
    static final SearchIdGetter __ID_GETTER = new SearchIdGetter();

    /**
     * The first argument is the ordinal, which is the position in __ALL_PROPERTIES (id 0, count 1,
     * searchString 2), and the second is the property id; true marks this as the id property.
     */
    public final static Property id = new Property(0, 1, long.class, "id", true, "id");

    public final static Property count = new Property(1, 2, int.class, "count");

    public final static Property searchString = new Property(2, 3, String.class, "searchString");

    /**
     * The order must match the ordinals given as the first constructor argument.
     */
    public final static Property[] __ALL_PROPERTIES = {
            id,
            count,
            searchString
    };

    public final static Property __ID_PROPERTY = id;

    // endregion

    @Override
    public Class<Search> getEntityClass() {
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
    public IdGetter<Search> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Search> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class SearchIdGetter implements IdGetter<Search> {
        @Override
        public long getId(Search object) {
            // Reads the id from the entity with no null check, so a null Search throws
            // NullPointerException.
            return object.getId();
        }
    }

    /**
     * Static fields initialize top to bottom, so this must stay above products, or that
     * RelationInfo would get null as its source.
     */
    public final static Search_ __INSTANCE = new Search_();

    /**
     * 2 is the relation id, and the getter returns the entity's own products list.
     */
    public final static RelationInfo<Product> products = new RelationInfo<>(__INSTANCE, Product_.__INSTANCE, new ToManyGetter<Search>() {
        @Override
        public List<Product> getToMany(Search entity) {
            return entity.products;
        }
    }, 2);

    public int getEntityId() {
        return __ENTITY_ID;
    }

}
