/*
 * Writes Group objects into an ObjectBox store through a native cursor handle. A put first saves a
 * pending Product target of the product relation. It then passes the name, productId, videosCount
 * and priority to one native collect call, keyed by ids read from Group_. Finally it stores the
 * returned id on the entity, binds the entity to the store and applies pending changes to its
 * videos list.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for "Group" entity. Note that this is a low-level class: usually you should stick to the Box class.
 */
public final class GroupCursor extends Cursor<Group> {
  private final static Group_.GroupIdGetter ID_GETTER = Group_.__ID_GETTER;

  /**
   * These ids are copied from the Group_ properties, for example 6 for productId, and they must
   * stay in step with that class.
   */
  private final static int __ID_productId = Group_.productId.id;
  private final static int __ID_videosCount = Group_.videosCount.id;
  private final static int __ID_priority = Group_.priority.id;
  private final static int __ID_name = Group_.name.id;

  /**
   * Builds a GroupCursor for a transaction. It is handed out through Group_.__CURSOR_FACTORY.
   */
  @Internal
  static final class Factory implements CursorFactory<Group> {
    @Override
    public Cursor<Group> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new GroupCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public GroupCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
    super(tx, cursor, Group_.__INSTANCE, boxStoreForEntities);
  }

  @Override
  public final long getId(Group entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * Puts an object into its box.
   *
   * @return The ID of the object within its box.
   */
  @Override
  public final long put(Group entity) {
    {
      // The product target is saved before any field is read, so its id can be in place before
      // getProductId() is collected.
      ToOne<Product> relation = entity.product;
      if (relation != null && relation.internalRequiresPutTarget()) {
        Cursor targetCursor = getRelationTargetCursor(Product.class);
        try {
          relation.internalPutTarget(targetCursor);
        } finally {
          // Released in finally, even if putting the product throws.
          targetCursor.close();
        }
      }
    }
    String name = entity.getName();
    // A null name gets id 0, so the native call leaves that string slot unwritten.
    int __id4 = name != null ? __ID_name : 0;

    // The only string used is the name. The three numeric values go in long or int slots under
    // their ids, and every other slot is passed as id 0.
    long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id4, name, 0, null, 0, null, 0, null, __ID_productId, entity.getProductId(), __ID_videosCount, entity.getVideosCount(), __ID_priority, entity.getPriority(), 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0);
    entity.setId(id);

    attachEntity(entity);
    // Videos are applied after the group has its id, since their link back to the group needs it.
    checkApplyToManyToDb(entity.videos, Video.class);
    return id;
  }

  private void attachEntity(Group entity) {
    entity.__boxStore = boxStoreForEntities;
  }
}
