/*
 * Describes SliderItem to ObjectBox: six properties, the id getter and the cursor factory. Each
 * EntityInfo method returns one of the static constants. The link property is stored as a String
 * but exposed as Link through LinkConverter, the same converter SliderItemCursor uses when
 * writing. This entity declares no relation info.
 */
package ru.sytario.app.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class SliderItem_ implements EntityInfo<SliderItem> {

    // region Members

    public static final String __DB_NAME = "SliderItem";

    public static final int __ENTITY_ID = 8;

    public static final String __ENTITY_NAME = "SliderItem";

    public static final Class<SliderItem> __ENTITY_CLASS = SliderItem.class;

    public static final CursorFactory<SliderItem> __CURSOR_FACTORY = new SliderItemCursor.Factory();

    @Internal
    static final SliderItemIdGetter __ID_GETTER = new SliderItemIdGetter();

    /**
     * Ordinal 0 with property id 8: the ordinal is the position in __ALL_PROPERTIES, and the id is
     * what SliderItemCursor caches as __ID_link. false says this is not the id property, and the
     * last two arguments give the converter and the type it produces.
     */
    public final static Property link = new Property(0, 8, String.class, "link", false, "link", LinkConverter.class, Link.class);

    public final static Property id = new Property(1, 1, long.class, "id", true, "id");

    public final static Property title = new Property(2, 2, String.class, "title");

    public final static Property text = new Property(3, 3, String.class, "text");

    public final static Property thumbnail = new Property(4, 4, String.class, "thumbnail");

    /**
     * Declared as long, so SliderItemCursor.put sends getPriority() in a long slot.
     */
    public final static Property priority = new Property(5, 5, long.class, "priority");

    /**
     * The order must match the ordinals, so link comes first and id second.
     */
    public final static Property[] __ALL_PROPERTIES = {
            link,
            id,
            title,
            text,
            thumbnail,
            priority
    };

    public final static Property __ID_PROPERTY = id;

    // endregion

    @Override
    public Class<SliderItem> getEntityClass() {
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
    public IdGetter<SliderItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<SliderItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class SliderItemIdGetter implements IdGetter<SliderItem> {
        @Override
        public long getId(SliderItem object) {
            // No null check, so a null SliderItem throws NullPointerException.
            return object.getId();
        }
    }

    public final static SliderItem_ __INSTANCE = new SliderItem_();

    public int getEntityId() {
        return __ENTITY_ID;
    }

}
