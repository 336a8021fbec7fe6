/*
 * Describes Slider to ObjectBox: two properties, the id getter, the cursor factory and the to-many
 * relation items to SliderItem. SliderCursor reads the categoryId property id from here. The
 * relation's getter gives ObjectBox the list that SliderCursor.put applies after it stores the
 * slider.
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

public final class Slider_ implements EntityInfo<Slider> {

    // region Members

    public static final String __DB_NAME = "Slider";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "Slider";

    public static final Class<Slider> __ENTITY_CLASS = Slider.class;

    public static final CursorFactory<Slider> __CURSOR_FACTORY = new SliderCursor.Factory();

    @Internal
    static final SliderIdGetter __ID_GETTER = new SliderIdGetter();

    /**
     * Ordinal 0 but property id 3, and 3 is the key SliderCursor sends with the category id.
     */
    public final static Property categoryId = new Property(0, 3, long.class, "categoryId");

    public final static Property id = new Property(1, 1, long.class, "id", true, "id");

    /**
     * The order must match the ordinals, so categoryId comes before id.
     */
    public final static Property[] __ALL_PROPERTIES = {
            categoryId,
            id
    };

    public final static Property __ID_PROPERTY = id;

    // endregion

    @Override
    public Class<Slider> getEntityClass() {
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
    public IdGetter<Slider> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Slider> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class SliderIdGetter implements IdGetter<Slider> {
        @Override
        public long getId(Slider object) {
            return object.getId();
        }
    }

    /**
     * Static fields initialize in order, so this must stay above items, or the RelationInfo would
     * get null as its source.
     */
    public final static Slider_ __INSTANCE = new Slider_();

    /**
     * 7 is the relation id; the getter returns the entity's items field itself, so changes made to
     * that list are what a put applies.
     */
    public final static RelationInfo<SliderItem> items = new RelationInfo<>(__INSTANCE, SliderItem_.__INSTANCE, new ToManyGetter<Slider>() {
        @Override
        public List<SliderItem> getToMany(Slider entity) {
            return entity.items;
        }
    }, 7);

    public int getEntityId() {
        return __ENTITY_ID;
    }

}
