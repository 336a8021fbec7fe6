/*
 * Writes Category objects into an ObjectBox store through a native cursor handle. A put first
 * saves a pending parent target. It then packs the scalar and string fields into one native
 * collect call, keyed by property ids read from Category_. Finally it writes the returned id back,
 * binds the entity to the store and applies pending changes in its two to-many lists. The nested
 * Factory is what Category_ exposes, so the library can create this cursor for a transaction.
 */
package ru.sytario.app.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor implementation for "Category" entity. Note that this is a low-level class: usually you should stick to the Box class.
 */
public final class CategoryCursor extends Cursor<Category> {
  private final static Category_.CategoryIdGetter ID_GETTER = Category_.__ID_GETTER;

  /**
   * Each of these ids comes from the matching Property in Category_, so a field written below
   * lands in the schema slot declared there.
   */
  private final static int __ID_advCatId = Category_.advCatId.id;
  private final static int __ID_parentId = Category_.parentId.id;
  private final static int __ID_priority = Category_.priority.id;
  private final static int __ID_productCount = Category_.productCount.id;
  private final static int __ID_name = Category_.name.id;
  private final static int __ID_description = Category_.description.id;

  /**
   * Builds a CategoryCursor for a transaction. It is reached through Category_.__CURSOR_FACTORY.
   */
  @Internal
  static final class Factory implements CursorFactory<Category> {
    @Override
    public Cursor<Category> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new CategoryCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public CategoryCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
    super(tx, cursor, Category_.__INSTANCE, boxStoreForEntities);
  }

  @Override
  public final long getId(Category entity) {
    return ID_GETTER.getId(entity);
  }

  /**
   * Puts an object into its box.
   *
   * @return The ID of the object within its box.
   */
  @Override
  public final long put(Category entity) {
    {
      // The parent relation is handled before any field is read, so any id assigned to the parent
      // target is in place before getParentId() is collected below.
      ToOne<Category> relation = entity.parent;
      if (relation != null && relation.internalRequiresPutTarget()) {
        Cursor targetCursor = getRelationTargetCursor(Category.class);
        try {
          relation.internalPutTarget(targetCursor);
        } finally {
          // Closed in finally, so the target cursor is released even when putting the parent
          // fails.
          targetCursor.close();
        }
      }
    }
    String name = entity.getName();
    // A null string is given property id 0, which makes the native call skip that slot instead of
    // writing a value.
    int __id5 = name != null ? __ID_name : 0;
    String description = entity.getDescription();
    int __id6 = description != null ? __ID_description : 0;

    // Slots this entity does not use are passed as id 0 with a null or zero value. An entity id of
    // 0 asks the store to assign a new id, and a nonzero id overwrites that row.
    long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id5, name, __id6, description, 0, null, 0, null, __ID_advCatId, entity.getAdvCatId(), __ID_parentId, entity.getParentId(), __ID_priority, entity.getPriority(), __ID_productCount, entity.getProductCount(), 0, 0, 0, 0, 0, 0.0f, 0, 0);
    // Writing the id back means a later put of the same object updates its row instead of
    // inserting another one.
    entity.setId(id);

    // Gives the entity the store reference, so its relations can load and save through it later.
    attachEntity(entity);
    // The to-many lists are applied only after the id is known, because their links refer to this
    // category's id.
    checkApplyToManyToDb(entity.catlist, Category.class);
    checkApplyToManyToDb(entity.products, Product.class);
    return id;
  }

  private void attachEntity(Category entity) {
    entity.__boxStore = boxStoreForEntities;
  }
}
