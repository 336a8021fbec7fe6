// Stand-in for ObjectBox 1.x (io.objectbox.relation.ToMany), in-memory: a List of the targets. A backlink lists the
// stored targets whose target-id field holds the owner's id; a stand-alone relation lists the targets whose ids the
// store links to the owner. Changes stay in this list until the owner is put, which writes them.
package io.objectbox.relation;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.Fields;
import io.objectbox.internal.IdGetter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ToMany<TARGET> extends AbstractList<TARGET> {
    private final transient Object entity;
    private final transient RelationInfo<TARGET> relationInfo;
    /** The list as changed here, until the owner is put; null while unchanged. */
    private transient List<TARGET> changed;
    /** The targets last read from the store, good while the store's version stays the same. */
    private transient List<TARGET> loaded;
    private transient BoxStore loadedStore;
    private transient long loadedOwnerId;
    private transient long loadedVersion;

    public ToMany(Object sourceEntity, RelationInfo<TARGET> relationInfo) {
        if (sourceEntity == null || relationInfo == null) {
            throw new NullPointerException("ToMany needs its source entity and relation");
        }
        this.entity = sourceEntity;
        this.relationInfo = relationInfo;
    }

    @SuppressWarnings("unchecked")
    private long ownerId() {
        return ((IdGetter<Object>) relationInfo.sourceInfo.getIdGetter()).getId(entity);
    }

    private long idOf(TARGET target) {
        return relationInfo.targetInfo.getIdGetter().getId(target);
    }

    private boolean isBacklink() {
        return relationInfo.targetIdProperty != null;
    }

    /** The current targets: the changed list, else what the store holds (none for an owner not put yet). */
    private List<TARGET> targets() {
        if (changed != null) {
            return changed;
        }
        long ownerId = ownerId();
        if (ownerId == 0) {
            return Collections.emptyList();
        }
        BoxStore store = ToOne.store(entity);
        if (loaded == null || loadedStore != store || loadedOwnerId != ownerId || loadedVersion != store.internalVersion()) {
            loaded = load(store, ownerId);
            loadedStore = store;
            loadedOwnerId = ownerId;
            loadedVersion = store.internalVersion();
        }
        return loaded;
    }

    private List<TARGET> load(BoxStore store, long ownerId) {
        List<TARGET> targets = new ArrayList<>();
        if (isBacklink()) {
            for (TARGET target : store.boxFor(relationInfo.targetInfo.getEntityClass()).getAll()) {
                if ((Long) Fields.get(target, relationInfo.targetIdProperty.name) == ownerId) {
                    targets.add(target);
                }
            }
        } else {
            for (long targetId : store.internalLinks(relationInfo.sourceInfo.getEntityClass(), ownerId, relationInfo.relationId)) {
                TARGET target = store.boxFor(relationInfo.targetInfo.getEntityClass()).get(targetId);
                if (target != null) {
                    targets.add(target);
                }
            }
        }
        return targets;
    }

    private List<TARGET> change() {
        if (changed == null) {
            changed = new ArrayList<>(targets());
        }
        return changed;
    }

    @Override
    public TARGET get(int index) {
        synchronized (BoxStore.class) {
            return targets().get(index);
        }
    }

    @Override
    public int size() {
        synchronized (BoxStore.class) {
            return targets().size();
        }
    }

    @Override
    public void add(int index, TARGET target) {
        synchronized (BoxStore.class) {
            change().add(index, target);
            modCount++;
        }
    }

    @Override
    public TARGET set(int index, TARGET target) {
        synchronized (BoxStore.class) {
            return change().set(index, target);
        }
    }

    @Override
    public TARGET remove(int index) {
        synchronized (BoxStore.class) {
            modCount++;
            return change().remove(index);
        }
    }

    /** The index of the first target with this id, or -1. */
    public int indexOfId(long id) {
        synchronized (BoxStore.class) {
            List<TARGET> targets = targets();
            for (int i = 0; i < targets.size(); i++) {
                if (idOf(targets.get(i)) == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    @Internal
    public boolean internalCheckApplyToDbRequired() {
        synchronized (BoxStore.class) {
            return changed != null;
        }
    }

    /**
     * Writes the changes once the owner has been put (it has its id and store). Stand-alone: targets with id 0 are put
     * first, then the store links the owner to the list's ids (each once, in list order). Backlink: added targets get
     * the owner's id in their target-id field and removed ones 0, and are put.
     */
    @Internal
    public void internalApplyToDb(Cursor<TARGET> targetCursor) {
        synchronized (BoxStore.class) {
            if (changed == null) {
                return;
            }
            long ownerId = ownerId();
            BoxStore store = ToOne.store(entity);
            if (isBacklink()) {
                String field = relationInfo.targetIdProperty.name;
                Set<Long> kept = new HashSet<>();
                for (TARGET target : changed) {
                    if (idOf(target) == 0 || (Long) Fields.get(target, field) != ownerId) {
                        Fields.set(target, field, ownerId);
                        targetCursor.internalPut(target);
                    }
                    kept.add(idOf(target));
                }
                for (TARGET target : load(store, ownerId)) {
                    if (!kept.contains(idOf(target))) {
                        Fields.set(target, field, 0L);
                        targetCursor.internalPut(target);
                    }
                }
            } else {
                Set<Long> targetIds = new LinkedHashSet<>();
                for (TARGET target : changed) {
                    targetIds.add(idOf(target) != 0 ? idOf(target) : targetCursor.internalPut(target));
                }
                store.internalSetLinks(relationInfo.sourceInfo.getEntityClass(), ownerId, relationInfo.relationId, targetIds);
            }
            changed = null;
            loaded = null;
        }
    }
}
