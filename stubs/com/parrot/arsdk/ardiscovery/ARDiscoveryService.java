/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.ardiscovery;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.parrot.arsdk.arcontroller.StandInDrone;

import java.util.ArrayList;
import java.util.List;

/** Scans the stand-in drones in range and broadcasts each change of the list while it scans. */
public class ARDiscoveryService extends Service {
    private final Runnable scan = this::scan;
    private List<ARDiscoveryDeviceService> found = new ArrayList<>();

    public class LocalBinder extends Binder {
        public ARDiscoveryService getService() {
            return ARDiscoveryService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /** start and stop may be called from different threads, and each waits for the other. */
    public synchronized void start() {
        if (!StandInDrone.SCANNERS.contains(scan))
            StandInDrone.SCANNERS.add(scan);
        scan();
    }

    public synchronized void stop() {
        StandInDrone.SCANNERS.remove(scan);
    }

    /** The drones found, in the order they came into range. */
    public List<ARDiscoveryDeviceService> getDeviceServicesArray() {
        return found;
    }

    private void scan() {
        List<ARDiscoveryDeviceService> drones = new ArrayList<>();
        for (StandInDrone drone : StandInDrone.IN_RANGE)
            drones.add(new ARDiscoveryDeviceService(drone));
        found = drones;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("kARDiscoveryServiceNotificationServicesDevicesListUpdated"));
    }
}
