// Stand-in for ObjectBox 1.x (io.objectbox.query.QueryFilter): a test in Java code that a query's objects must pass.
package io.objectbox.query;

public interface QueryFilter<T> {
    boolean keep(T entity);
}
