// Stand-in for ObjectBox 1.x (io.objectbox.BoxStore), in-memory: one Box per entity, the links of the stand-alone
// to-many relations, and async transactions. One lock (BoxStore.class) guards every store, box and relation.
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxStore {
    private final Map<Class<?>, EntityInfo<?>> entities = new HashMap<>();
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Owner class -> owner id -> relation id -> target ids, in the order they were linked. */
    private final Map<Class<?>, Map<Long, Map<Integer, List<Long>>>> links = new HashMap<>();
    private long version;
    private long cursorHandles;

    BoxStore(BoxStoreBuilder builder) {
        for (EntityInfo<?> info : builder.entities) {
            entities.put(info.getEntityClass(), info);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> Box<T> boxFor(Class<T> entityClass) {
        synchronized (BoxStore.class) {
            Box<T> box = (Box<T>) boxes.get(entityClass);
            if (box == null) {
                EntityInfo<T> info = (EntityInfo<T>) entities.get(entityClass);
                if (info == null) {
                    throw new IllegalArgumentException(entityClass + " is not an entity of this store");
                }
                box = new Box<>(this, info);
                boxes.put(entityClass, box);
            }
            return box;
        }
    }

    /**
     * Runs the body on a new worker thread holding the store's lock, then calls the callback (if any) on that thread
     * with a null result and the body's error, or null.
     */
    public void runInTxAsync(final Runnable runnable, final TxCallback<Void> callback) {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try {
                    synchronized (BoxStore.class) {
                        runnable.run();
                    }
                } catch (Throwable e) {
                    error = e;
                }
                if (callback != null) {
                    callback.txFinished(null, error);
                } else if (error != null) {
                    error.printStackTrace();
                }
            }
        }, "BoxStore-async-tx");
        worker.setDaemon(true);
        worker.start();
    }

    <T> Cursor<T> cursorFor(Class<T> entityClass) {
        EntityInfo<T> info = boxFor(entityClass).info;
        return info.getCursorFactory().createCursor(new Transaction(), ++cursorHandles, this);
    }

    /** Counted up by every change, so relations know when what they read is out of date. */
    @Internal
    public long internalVersion() {
        return version;
    }

    void changed() {
        version++;
    }

    /** The target ids a stand-alone relation links the owner to. */
    @Internal
    public List<Long> internalLinks(Class<?> ownerClass, long ownerId, int relationId) {
        Map<Long, Map<Integer, List<Long>>> byOwner = links.get(ownerClass);
        Map<Integer, List<Long>> byRelation = byOwner == null ? null : byOwner.get(ownerId);
        List<Long> targetIds = byRelation == null ? null : byRelation.get(relationId);
        return targetIds == null ? new ArrayList<Long>() : new ArrayList<>(targetIds);
    }

    @Internal
    public void internalSetLinks(Class<?> ownerClass, long ownerId, int relationId, Collection<Long> targetIds) {
        Map<Long, Map<Integer, List<Long>>> byOwner = links.get(ownerClass);
        if (byOwner == null) {
            byOwner = new HashMap<>();
            links.put(ownerClass, byOwner);
        }
        Map<Integer, List<Long>> byRelation = byOwner.get(ownerId);
        if (byRelation == null) {
            byRelation = new HashMap<>();
            byOwner.put(ownerId, byRelation);
        }
        byRelation.put(relationId, new ArrayList<>(targetIds));
        changed();
    }

    /** A removed owner takes its links with it; links to a removed target are skipped when read. */
    void removeLinks(Class<?> ownerClass, Long ownerIdOrAll) {
        Map<Long, Map<Integer, List<Long>>> byOwner = links.get(ownerClass);
        if (byOwner != null) {
            if (ownerIdOrAll == null) {
                byOwner.clear();
            } else {
                byOwner.remove(ownerIdOrAll);
            }
        }
        changed();
    }
}
