/*
 * Describes the Group entity to ObjectBox. It gives its name, entity id 2, five Property
 * descriptors, the id getter, the cursor factory and two relations. GroupCursor takes its property
 * ids from these descriptors, and the EntityInfo methods return the same static objects. A group
 * points to one Product through productId and owns a list of Video objects, which point back to it
 * through Video_.groupId.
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
 * Properties for entity "Group". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Group_ implements EntityInfo<Group> {

  public static final String __ENTITY_NAME = "Group";
  public static final String __DB_NAME = "Group";

  public static final int __ENTITY_ID = 2;

  public static final Class<Group> __ENTITY_CLASS = Group.class;

  public static final CursorFactory<Group> __CURSOR_FACTORY = new GroupCursor.Factory();

  @Internal
  final static GroupIdGetter __ID_GETTER = new GroupIdGetter();

  /**
   * This must be initialised before product and videos below, because both RelationInfo fields
   * take __INSTANCE as their source entity.
   */
  public final static Group_ __INSTANCE = new Group_();

  /**
   * productId holds ordinal 0 and id holds ordinal 1, so the id property is not first here. Code
   * must use __ID_PROPERTY rather than assume position 0.
   */
  public final static Property productId = new Property(0, 6, long.class, "productId");

  public final static Property id = new Property(1, 1, long.class, "id", true, "id");

  /**
   * The schema property id is 7, while the ordinal is 2. GroupCursor writes videosCount under id
   * 7.
   */
  public final static Property videosCount = new Property(2, 7, int.class, "videosCount");

  public final static Property priority = new Property(3, 3, int.class, "priority");

  public final static Property name = new Property(4, 4, String.class, "name");

  /**
   * The entries are listed in ordinal order, 0 to 4, matching the first Property argument.
   */
  public final static Property[] __ALL_PROPERTIES = new Property[]{
      productId,
      id,
      videosCount,
      priority,
      name
  };

  public final static Property __ID_PROPERTY = id;

  /**
   * This is a to-one link from a group to its Product. The link is stored in the productId column
   * and reached through the entity's product field.
   */
  public final static RelationInfo<Product> product = new RelationInfo<>(__INSTANCE, Product_.__INSTANCE,
      productId, new ToOneGetter<Group>() {
    @Override
    public ToOne<Product> getToOne(Group entity) {
      return entity.product;
    }
  });

  /**
   * The videos list holds the Video objects whose groupId equals this group's id. The getter
   * returns each video's group link, so the library can keep both sides matched.
   */
  public final static RelationInfo<Video> videos = new RelationInfo<>(__INSTANCE, Video_.__INSTANCE,
      new ToManyGetter<Group>() {
        @Override
        public List<Video> getToMany(Group entity) {
          return entity.videos;
        }
      }, Video_.groupId, new ToOneGetter<Video>() {
    @Override
    public ToOne<Group> getToOne(Video entity) {
      return entity.group;
    }
  });

  @Override
  public Property[] getAllProperties() {
    return __ALL_PROPERTIES;
  }

  @Override
  public Property getIdProperty() {
    return __ID_PROPERTY;
  }

  @Override
  public IdGetter<Group> getIdGetter() {
    return __ID_GETTER;
  }

  @Override
  public CursorFactory<Group> getCursorFactory() {
    return __CURSOR_FACTORY;
  }

  @Override
  public String getDbName() {
    return __DB_NAME;
  }

  @Override
  public Class<Group> getEntityClass() {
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
   * Returns the entity's id field. GroupCursor.getId reaches it through __ID_GETTER.
   */
  @Internal
  static final class GroupIdGetter implements IdGetter<Group> {
    @Override
    public long getId(Group object) {
      return object.getId();
    }
  }

}
