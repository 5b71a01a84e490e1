/*
 * Library flying states; ParrotDrone maps SDK states to these, with unmatched values becoming
 * UNKNOWN.
 */
package at.ralletra.droneapi;

public enum ParrotFlyingStates {
    UNKNOWN,
    LANDED,
    TAKING_OFF,
    HOVERING,
    FLYING,
    LANDING,
    EMERGENCY,
    USERTAKEOFF,
    RAMPING,
    EMERGENCY_LANDING
}
