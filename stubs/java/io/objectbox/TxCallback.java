// Stand-in for ObjectBox 1.x (io.objectbox.TxCallback): told when an async transaction has finished.
package io.objectbox;

public interface TxCallback<T> {
    /** {@code error} is null when the transaction's body ran through. */
    void txFinished(T result, Throwable error);
}
