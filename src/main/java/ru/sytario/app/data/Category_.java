/*
 * Describes the Category entity to ObjectBox. It gives the entity name and id, a Property
 * descriptor for each stored field, the id getter, the cursor factory and three relations.
 * CategoryCursor reads the property ids from here when it writes fields, and the EntityInfo
 * methods hand the same static objects to the library. Categories form a tree through parentId.
 * The parent relation and the catlist relation are two views of that one column, and products
 * links to Product separately.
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

/**
 * Properties for entity "Category". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Category_ implements EntityInfo<Category> {

  public static final String __ENTITY_NAME = "Category";
  public static final String __DB_NAME = "Category";

  public static final int __ENTITY_ID = 1;

  public static final Class<Category> __ENTITY_CLASS = Category.class;

  /**
   * Created during class initialisation, so every caller of getCursorFactory shares this single
   * factory.
   */
  public static final CursorFactory<Category> __CURSOR_FACTORY = new CategoryCursor.Factory();

  @Internal
  final static CategoryIdGetter __ID_GETTER = new CategoryIdGetter();

  /**
   * This must be initialised before the RelationInfo fields further down, because static fields
   * initialise in source order and those fields pass __INSTANCE as their source entity.
   */
  public final static Category_ __INSTANCE = new Category_();

  /**
   * The arguments are the position in __ALL_PROPERTIES, the schema property id, the Java type and
   * the name. The trailing true and "id" mark this field as the id property and give its database
   * name.
   */
  public final static Property id = new Property(0, 1, long.class, "id", true, "id");

  public final static Property advCatId = new Property(1, 2, long.class, "advCatId");

  /**
   * Ordinal and schema id need not match: parentId sits at position 2 but has property id 10, and
   * CategoryCursor writes it under id 10.
   */
  public final static Property parentId = new Property(2, 10, long.class, "parentId");

  public final static Property priority = new Property(3, 3, int.class, "priority");

  public final static Property productCount = new Property(4, 4, int.class, "productCount");

  public final static Property name = new Property(5, 5, String.class, "name");

  public final static Property description = new Property(6, 6, String.class, "description");

  /**
   * The array order follows the first Property argument (0 to 6), so the position of each entry
   * equals its ordinal.
   */
  public final static Property[] __ALL_PROPERTIES = new Property[]{
      id,
      advCatId,
      parentId,
      priority,
      productCount,
      name,
      description
  };

  public final static Property __ID_PROPERTY = id;

  /**
   * This is a to-one link from a category to another category, stored in the parentId column and
   * reached through the entity's parent field.
   */
  public final static RelationInfo<Category> parent = new RelationInfo<>(__INSTANCE, Category_.__INSTANCE,
      parentId, new ToOneGetter<Category>() {
    @Override
    public ToOne<Category> getToOne(Category entity) {
      return entity.parent;
    }
  });

  /**
   * This is the reverse of parent. The list holds the categories whose parentId equals this
   * category's id, and the ToOneGetter gives the library each child's parent link to keep in step.
   */
  public final static RelationInfo<Category> catlist = new RelationInfo<>(__INSTANCE, Category_.__INSTANCE,
      new ToManyGetter<Category>() {
        @Override
        public List<Category> getToMany(Category entity) {
          return entity.catlist;
        }
      }, Category_.parentId, new ToOneGetter<Category>() {
    @Override
    public ToOne<Category> getToOne(Category entity) {
      return entity.parent;
    }
  });

  /**
   * Unlike catlist, this link to Product is given by the numeric relation id 4 rather than by a
   * property.
   */
  public final static RelationInfo<Product> products = new RelationInfo<>(__INSTANCE, Product_.__INSTANCE,
      new ToManyGetter<Category>() {
        @Override
        public List<Product> getToMany(Category entity) {
          return entity.products;
        }
      }, 4);

  @Override
  public Property[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Category> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<Category> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Class<Category> getEntityClass() {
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

  /**
   * Reads the id straight from the entity. CategoryCursor.getId delegates here through
   * __ID_GETTER.
   */
  @Internal
  static final class CategoryIdGetter implements IdGetter<Category> {
    @Override
    public long getId(Category object) {
      return object.getId();
    }
  }

}
