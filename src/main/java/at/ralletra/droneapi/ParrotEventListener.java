/*
 * Receives drone events; ParrotDrone posts connection, flying state and battery updates to it on
 * the main thread.
 */
package at.ralletra.droneapi;

import java.util.List;

public interface ParrotEventListener {
    void OnDevicesAvailable(List<String> devices);
    void OnConnectionStateChanged(ParrotConnectionStates connectionState);
    void OnFlyingStateChanged(ParrotFlyingStates flyingState);
    void OnBatteryLevelChanged(int batteryLevel);
}
