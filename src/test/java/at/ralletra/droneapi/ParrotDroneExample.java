/*
 * Runs the library as an app would and prints what happens instead of asserting. It scans and
 * connects to the second of two drones in range. It then takes off, rolls with stabilization off,
 * and lands. Next it streams video into a view shown on the fake screen, turns the camera, takes a
 * picture, and finally disconnects. Every command that makes the drone report is followed by
 * runMainLooper, since the listener's events arrive only when the main looper runs.
 */
package at.ralletra.droneapi;

import com.parrot.arsdk.arcontroller.StandInDrone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Uses the library as an app does, against the stand-in drone:
 * mvn -q test -Dtest=ParrotDroneExample
 */
@RunWith(RobolectricTestRunner.class)
public class ParrotDroneExample {
    @Test
    public void flyAndFilm() throws Exception {
        DroneHost host = new DroneHost();
        // The second argument is the drone's battery level; Bebop-A stays in range but is never
        // opened, so Open has to pick Bebop-B by name.
        StandInDrone.comeIntoRange("Bebop-A", 73);
        StandInDrone bebop = StandInDrone.comeIntoRange("Bebop-B", 58);

        ParrotVideoView videoView = new ParrotVideoView(host.application);
        // The surface must exist before StartVideo, because the decoder is configured on the
        // surface the view holds at that time.
        host.showOnScreen(videoView);
        ParrotDrone drone = new ParrotDrone(host.application, videoView);
        drone.AttachEventListener(new ParrotEventListener() {
            public void OnDevicesAvailable(List<String> devices) { System.out.println("Devices available: " + devices); }
            public void OnConnectionStateChanged(ParrotConnectionStates state) { System.out.println("Connection: " + state); }
            public void OnFlyingStateChanged(ParrotFlyingStates state) { System.out.println("Flying: " + state); }
            public void OnBatteryLevelChanged(int level) { System.out.println("Battery: " + level + " %"); }
        });

        drone.StartScanningForDevices();
        host.runMainLooper();
        drone.Open("Bebop-B");
        host.runMainLooper();

        drone.TakeOff();
        host.runMainLooper();
        drone.DisableStabilization();
        drone.Roll((byte) 50, 1000);
        // Printed before EnableStabilization, so the flag still shows 1 from DisableStabilization.
        System.out.println("The drone's roll was set " + bebop.rollCount + " times and is back at " + bebop.roll + ", piloting flag " + bebop.flag);
        drone.EnableStabilization();
        drone.Land();
        host.runMainLooper();

        drone.StartVideo();
        host.runMainLooper();
        drone.StopVideo();
        System.out.println("The video view decoded " + host.decodedFrames + " frames");
        drone.ChangeCameraOrientation((byte) -20, (byte) 15);
        drone.TakePicture();
        System.out.println("Camera at tilt " + bebop.tilt + ", pan " + bebop.pan + "; pictures taken: " + bebop.pictures);

        drone.Close();
        host.runMainLooper();
        drone.SopScanningForDevices();
    }
}
