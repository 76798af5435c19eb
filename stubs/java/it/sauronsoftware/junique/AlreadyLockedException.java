/*
 * Stand-in for the it.sauronsoftware:junique library, which no package registry here serves.
 * Written from its callers in this project; see JUnique.
 */
package it.sauronsoftware.junique;

/**
 * Thrown by JUnique.acquireLock when another process already holds the lock of that id.
 */
public class AlreadyLockedException extends Exception {
    public AlreadyLockedException(String id) {
        super("Lock already held: " + id);
    }
}
