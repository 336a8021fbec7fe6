// Stand-in for ObjectBox 1.x (io.objectbox.Transaction), in-memory: only handed to the cursors; the store's lock
// stands for the transaction.
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
