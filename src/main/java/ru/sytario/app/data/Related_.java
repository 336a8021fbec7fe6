/*
 * Holds the ObjectBox metadata for the Related entity: entity id 5, five property constants, the
 * id getter and the cursor factory, all returned through the EntityInfo methods. The property ids
 * match the Related block in MyObjectBox, and RelatedCursor reads them from here.
 */
package ru.sytario.app.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Related_ implements EntityInfo<Related> {

    public static final String __DB_NAME = "Related";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "Related";

    public static final Class<Related> __ENTITY_CLASS = Related.class;

    public static final CursorFactory<Related> __CURSOR_FACTORY = new RelatedCursor.Factory();
    @Internal
    static final RelatedIdGetter __ID_GETTER = new RelatedIdGetter();
    /**
     * Unlike in Product_, no static field here passes __INSTANCE on during initialization, so its
     * position among the fields does not matter.
     */
    public final static Related_ __INSTANCE = new Related_();
    /**
     * link has ordinal 0 but model property id 6. It is stored as a String and mapped to Link
     * through LinkConverter.
     */
    public final static Property link = new Property(0, 6, String.class, "link", false, "link", LinkConverter.class, Link.class);
    public final static Property id = new Property(1, 1, long.class, "id", true, "id");
    public final static Property name = new Property(2, 2, String.class, "name");
    public final static Property text = new Property(3, 3, String.class, "text");
    public final static Property thumbnail = new Property(4, 4, String.class, "thumbnail");
    /**
     * Ordinals 0 to 4 follow this array order.
     */
    public final static Property[] __ALL_PROPERTIES = {
            link,
            id,
            name,
            text,
            thumbnail
    };
    public final static Property __ID_PROPERTY = id;

    @Override
    public Class<Related> getEntityClass() {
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
    public IdGetter<Related> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Related> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class RelatedIdGetter implements IdGetter<Related> {
        @Override
        public long getId(Related object) {
            return object.getId();
        }
    }

}
