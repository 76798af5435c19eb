/*
 * Stand-in for the it.sauronsoftware:junique library, which no package registry here serves.
 * Written from its callers in this project; see JUnique.
 */
package it.sauronsoftware.junique;

/**
 * Receives the messages that later launches send to the instance holding the lock.
 */
public interface MessageHandler {
    /**
     * @return the answer sent back to the sender, or null for none
     */
    String handle(String message);
}
