// Stand-in for ObjectBox 1.x (io.objectbox.BoxStoreBuilder), in-memory: collects the EntityInfos; each build() gives a
// new, empty store.
package io.objectbox;

import java.util.ArrayList;
import java.util.List;

public class BoxStoreBuilder {
    final byte[] model;
    final List<EntityInfo<?>> entities = new ArrayList<>();

    public BoxStoreBuilder(byte[] model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public void entity(EntityInfo<?> entityInfo) {
        entities.add(entityInfo);
    }

    /** The store lives in memory, so the context is only checked for being there. */
    public BoxStoreBuilder androidContext(Object context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return this;
    }

    public BoxStore build() {
        return new BoxStore(this);
    }
}
