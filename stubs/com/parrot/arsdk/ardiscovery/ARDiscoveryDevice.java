/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.ardiscovery;

import android.content.Context;

/** The way to reach one found drone; a controller is built from it. */
public class ARDiscoveryDevice {
    public final ARDiscoveryDeviceService service;

    /**
     * Context is ignored; ARSDK's constructor can throw ARDiscoveryException.
     */
    public ARDiscoveryDevice(Context context, ARDiscoveryDeviceService service) {
        this.service = service;
    }

    /** Holds no native resources to free. */
    public void dispose() {
    }
}
