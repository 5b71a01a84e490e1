/*
 * Lists five connection states, including an UNKNOWN fallback.
 */
package at.ralletra.droneapi;

public enum ParrotConnectionStates {
    CONNECTED,DISCONNECTED,CONNECTING,DISCONNECTING,UNKNOWN;
}
