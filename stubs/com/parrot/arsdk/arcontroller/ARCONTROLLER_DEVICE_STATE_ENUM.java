/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

public enum ARCONTROLLER_DEVICE_STATE_ENUM {
    ARCONTROLLER_DEVICE_STATE_STOPPED,
    ARCONTROLLER_DEVICE_STATE_STARTING,
    ARCONTROLLER_DEVICE_STATE_RUNNING,
    ARCONTROLLER_DEVICE_STATE_STOPPING
}
