// Stand-in for ObjectBox 1.x (io.objectbox.Box), in-memory: keeps the put objects themselves (no copies), by id.
package io.objectbox;

import io.objectbox.internal.Fields;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

public class Box<T> {
    private final BoxStore store;
    final EntityInfo<T> info;
    private final TreeMap<Long, T> objects = new TreeMap<>();
    private long lastId;

    Box(BoxStore store, EntityInfo<T> info) {
        this.store = store;
        this.info = info;
    }

    /** The object put with this id, or null. */
    public T get(long id) {
        synchronized (BoxStore.class) {
            return objects.get(id);
        }
    }

    /** Every object of the box, by ascending id. */
    public List<T> getAll() {
        synchronized (BoxStore.class) {
            return new ArrayList<>(objects.values());
        }
    }

    /** Puts the object through its generated cursor and gives its id (a new one when its id was 0). */
    public long put(T entity) {
        synchronized (BoxStore.class) {
            Cursor<T> cursor = store.cursorFor(info.getEntityClass());
            try {
                return cursor.internalPut(entity);
            } finally {
                cursor.close();
            }
        }
    }

    public void put(Collection<T> entities) {
        synchronized (BoxStore.class) {
            for (T entity : entities) {
                put(entity);
            }
        }
    }

    public void remove(long id) {
        synchronized (BoxStore.class) {
            objects.remove(id);
            store.removeLinks(info.getEntityClass(), id);
        }
    }

    public void removeAll() {
        synchronized (BoxStore.class) {
            objects.clear();
            store.removeLinks(info.getEntityClass(), null);
        }
    }

    /** Lets a not yet put object resolve its relations through this store. */
    public void attach(T entity) {
        synchronized (BoxStore.class) {
            Fields.set(entity, "__boxStore", store);
        }
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    /** The id a put of an object with id 0 gets: one past the highest id seen. */
    long nextId() {
        return ++lastId;
    }

    void keep(long id, T entity) {
        objects.put(id, entity);
        lastId = Math.max(lastId, id);
        store.changed();
    }
}
