// Stand-in for ObjectBox 1.x (io.objectbox.query.Query), in-memory: runs the builder's conditions over the box.
package io.objectbox.query;

import io.objectbox.BoxStore;
import io.objectbox.internal.Fields;

import java.util.ArrayList;
import java.util.List;

public class Query<T> {
    private final QueryBuilder<T> builder;

    Query(QueryBuilder<T> builder) {
        this.builder = builder;
    }

    /** The box's objects that meet every condition and pass every filter, by ascending id. */
    public List<T> find() {
        synchronized (BoxStore.class) {
            List<T> found = new ArrayList<>();
            for (T entity : builder.box.getAll()) {
                if (matches(entity)) {
                    found.add(entity);
                }
            }
            return found;
        }
    }

    private boolean matches(T entity) {
        for (int i = 0; i < builder.equalProperties.size(); i++) {
            Object value = Fields.get(entity, builder.equalProperties.get(i).name);
            if (!(value instanceof Number) || ((Number) value).longValue() != builder.equalValues.get(i)) {
                return false;
            }
        }
        for (QueryFilter<T> filter : builder.filters) {
            if (!filter.keep(entity)) {
                return false;
            }
        }
        return true;
    }
}
