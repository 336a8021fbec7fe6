// Stand-in for ObjectBox 1.x (io.objectbox.query.QueryBuilder), in-memory: equal conditions on long fields and
// filters, over the objects of one box.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

public class QueryBuilder<T> {
    final Box<T> box;
    final List<Property> equalProperties = new ArrayList<>();
    final List<Long> equalValues = new ArrayList<>();
    final List<QueryFilter<T>> filters = new ArrayList<>();

    public QueryBuilder(Box<T> box) {
        this.box = box;
    }

    /** Keeps the objects whose field for this property holds the value. */
    public QueryBuilder<T> equal(Property property, long value) {
        equalProperties.add(property);
        equalValues.add(value);
        return this;
    }

    public QueryBuilder<T> filter(QueryFilter<T> filter) {
        filters.add(filter);
        return this;
    }

    public Query<T> build() {
        return new Query<>(this);
    }
}
