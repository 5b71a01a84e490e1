/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.ardiscovery;

import com.parrot.arsdk.arcontroller.StandInDrone;

/** A drone that the discovery found. */
public class ARDiscoveryDeviceService {
    public final StandInDrone drone;

    public ARDiscoveryDeviceService(StandInDrone drone) {
        this.drone = drone;
    }

    public String getName() {
        return drone.name;
    }
}
