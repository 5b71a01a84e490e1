/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

public enum ARCONTROLLER_ERROR_ENUM {
    ARCONTROLLER_OK,
    /** The controller is not in a state to do it. */
    ARCONTROLLER_ERROR_STATE
}
