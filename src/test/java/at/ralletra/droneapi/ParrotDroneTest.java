package at.ralletra.droneapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.parrot.arsdk.arcontroller.StandInDrone;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParrotDroneTest {
    private DroneHost host;
    private ParrotVideoView videoView;
    private ParrotDrone drone;
    /**
     * Shared by recorder and the assertions; each entry is a short event name and its argument,
     * such as "battery 73".
     */
    private final List<String> events = new ArrayList<>();

    private final ParrotEventListener recorder = new ParrotEventListener() {
        public void OnDevicesAvailable(List<String> devices) { events.add("devices " + devices); }
        public void OnConnectionStateChanged(ParrotConnectionStates state) { events.add("connection " + state); }
        public void OnFlyingStateChanged(ParrotFlyingStates state) { events.add("flying " + state); }
        public void OnBatteryLevelChanged(int level) { events.add("battery " + level); }
    };

    @Before
    public void setUp() {
        host = new DroneHost();
        videoView = new ParrotVideoView(host.application);
        drone = new ParrotDrone(host.application, videoView);
        drone.AttachEventListener(recorder);
    }

    /**
     * Leaves the drone connected to Bebop-A with battery 73 and LANDED, while the scan keeps
     * running.
     */
    private StandInDrone connect() throws Exception {
        StandInDrone bebop = StandInDrone.comeIntoRange("Bebop-A", 73);
        drone.StartScanningForDevices();
        host.runMainLooper();
        drone.Open("Bebop-A");
        host.runMainLooper();
        // Drops the devices, connection, battery and flying events so a test compares only what
        // comes after.
        events.clear();
        return bebop;
    }

    private void takeOff() throws Exception {
        drone.TakeOff();
        host.runMainLooper();
        events.clear();
    }

    /**
     * Checks both that the command throws and its exact message, so a change of wording in
     * ParrotDrone fails these tests.
     */
    private void assertRefused(String message, ThrowingRunnable command) {
        assertEquals(message, assertThrows(Exception.class, command).getMessage());
    }

    @Test
    public void findsDronesInRangeAndReportsEachChange() throws Exception {
        StandInDrone.comeIntoRange("Bebop-A", 73);
        StandInDrone.comeIntoRange("Bebop-B", 50);
        drone.StartScanningForDevices();
        host.runMainLooper();
        // Each change reports the whole list in range, in the order the drones came, not only the
        // drone that changed.
        StandInDrone third = StandInDrone.comeIntoRange("Bebop-C", 90);
        host.runMainLooper();
        third.leaveRange();
        host.runMainLooper();
        assertEquals(Arrays.asList("devices [Bebop-A, Bebop-B]", "devices [Bebop-A, Bebop-B, Bebop-C]", "devices [Bebop-A, Bebop-B]"), events);
    }

    @Test
    public void stoppedScanReportsNoNewDrone() throws Exception {
        StandInDrone.comeIntoRange("Bebop-A", 73);
        drone.StartScanningForDevices();
        host.runMainLooper();
        drone.SopScanningForDevices();
        // Stopping ends the scanner asynchronously, so the test waits up to about one second, 100
        // times 10 ms, before bringing Bebop-B into range.
        for (int i = 0; i < 100 && !StandInDrone.SCANNERS.isEmpty(); i++)
            Thread.sleep(10);
        StandInDrone.comeIntoRange("Bebop-B", 50);
        host.runMainLooper();
        assertTrue(StandInDrone.SCANNERS.isEmpty());
        assertEquals(Arrays.asList("devices [Bebop-A]"), events);
    }

    @Test
    public void scansAgainWhenRestartedRightAfterStoppingTwice() throws Exception {
        StandInDrone.comeIntoRange("Bebop-A", 73);
        ParrotDevice device = new ParrotDevice(host.application, recorder, new Handler(Looper.getMainLooper()));
        host.runMainLooper();
        synchronized (host.discoveryService) {
            // The stopping thread waits here, so the restart comes before it stops the service.
            device.StopDeviceDiscovery();
            device.StopDeviceDiscovery();
            device.StartDeviceDiscovery();
        }
        // Waits up to about one second for the stopped connection to be unbound, so both the old
        // unbind and the restart have happened before Bebop-B arrives.
        for (int i = 0; i < 100 && shadowOf(host.application).getUnboundServiceConnections().isEmpty(); i++)
            Thread.sleep(10);
        host.runMainLooper();
        StandInDrone.comeIntoRange("Bebop-B", 50);
        host.runMainLooper();
        // Bebop-A is reported once by the first scan and once by the restart, and the report of
        // Bebop-B shows that the restarted scan still listens.
        assertEquals(Arrays.asList("devices [Bebop-A]", "devices [Bebop-A]", "devices [Bebop-A, Bebop-B]"), events);
    }

    @Test
    public void opensDroneAndReportsItsBatteryAndFlyingState() throws Exception {
        StandInDrone.comeIntoRange("Bebop-A", 73);
        StandInDrone.comeIntoRange("Bebop-B", 64);
        drone.StartScanningForDevices();
        host.runMainLooper();
        drone.Open("Bebop-B");
        host.runMainLooper();
        // CONNECTING comes from Open and CONNECTED once the controller runs; then come the opened
        // drone's battery, 64 and not Bebop-A's 73, and its flying state.
        assertEquals(Arrays.asList("devices [Bebop-A, Bebop-B]", "connection CONNECTING", "connection CONNECTED", "battery 64", "flying LANDED"), events);
    }

    @Test
    public void closesDroneAndOpensItAgain() throws Exception {
        connect();
        drone.Close();
        host.runMainLooper();
        drone.Open("Bebop-A");
        host.runMainLooper();
        // Reopening reports the battery and flying state again, just as the first connection did.
        assertEquals(Arrays.asList("connection DISCONNECTING", "connection DISCONNECTED", "connection CONNECTING", "connection CONNECTED", "battery 73", "flying LANDED"), events);
    }

    @Test
    public void reportsBatteryLevelChange() throws Exception {
        connect().setBatteryLevel(72);
        host.runMainLooper();
        assertEquals(Arrays.asList("battery 72"), events);
    }

    @Test
    public void refusesWithoutListenerOrAvailableDevice() throws Exception {
        // A second ParrotDrone with no listener is refused before it can scan.
        ParrotDrone withoutListener = new ParrotDrone(host.application, videoView);
        assertRefused("Attach event listener first.", withoutListener::StartScanningForDevices);
        StandInDrone.comeIntoRange("Bebop-A", 73);
        drone.StartScanningForDevices();
        // Refused before the main looper runs, because the scan has not reported any device yet.
        assertRefused("No device available. Scan for devices first.", () -> drone.Open("Bebop-A"));
        host.runMainLooper();
        // Once the report has arrived, a name that is not in range is refused with a different
        // message.
        assertRefused("Device is not available.", () -> drone.Open("Bebop-X"));
    }

    @Test
    public void refusesCommandsUntilConnected() throws Exception {
        StandInDrone.comeIntoRange("Bebop-A", 73);
        drone.StartScanningForDevices();
        host.runMainLooper();
        // Without a looper run the drone is still connecting, so every command, Close included, is
        // refused.
        drone.Open("Bebop-A");
        List<ThrowingRunnable> commands = Arrays.asList(drone::Close, drone::TakeOff, drone::Land,
                () -> drone.Roll((byte) 10, 100), () -> drone.Pitch((byte) 10, 100), () -> drone.Yaw((byte) 10, 100),
                drone::DisableStabilization, drone::EnableStabilization, drone::EmergencyLanding,
                drone::StartVideo, drone::StopVideo, () -> drone.ChangeCameraOrientation((byte) 0, (byte) 0), drone::TakePicture);
        for (ThrowingRunnable command : commands)
            assertRefused("Connect to the device first.", command);
    }

    @Test
    public void takesOffOnlyWhenLanded() throws Exception {
        connect();
        drone.TakeOff();
        host.runMainLooper();
        assertEquals(Arrays.asList("flying TAKING_OFF", "flying HOVERING"), events);
        assertRefused("Drone must be landed for takeoff.", drone::TakeOff);
    }

    @Test
    public void landsOnlyInTheAir() throws Exception {
        connect();
        // Right after connect the drone is LANDED, so landing is refused.
        assertRefused("Drone must be in a flying or hovering state to land.", drone::Land);
        takeOff();
        drone.Land();
        host.runMainLooper();
        assertEquals(Arrays.asList("flying LANDING", "flying LANDED"), events);
    }

    @Test
    public void holdsRollPitchAndYawFor25MsStepsThenSetsThemBackToZero() throws Exception {
        StandInDrone bebop = connect();
        takeOff();
        long start = System.nanoTime();
        drone.Roll((byte) 50, 100);
        drone.Pitch((byte) -30, 60);
        drone.Yaw((byte) 100, 25);
        // The expected counts fit steps of 25 ms followed by a final 0: Roll for 100 ms gives 4 +
        // 1 = 5 sets, Pitch for 60 ms gives 2 + 1 = 3, Yaw for 25 ms gives 1 + 1 = 2, and the 4 +
        // 2 + 1 = 7 steps take at least 175 ms.
        assertTrue(System.nanoTime() - start >= 175_000_000L);
        assertArrayEquals(new int[] {0, 5, 0, 3, 0, 2}, new int[] {bebop.roll, bebop.rollCount, bebop.pitch, bebop.pitchCount, bebop.yaw, bebop.yawCount});
    }

    @Test
    public void refusesFlightCommandsOutOfRangeOrLanded() throws Exception {
        String time = "Time must in between 25 and 2500 ms";
        // The time check comes first, so 24, 2501 and 0 ms are refused even before connecting.
        assertRefused(time, () -> drone.Roll((byte) 10, 24));
        assertRefused(time, () -> drone.Pitch((byte) 10, 2501));
        assertRefused(time, () -> drone.Yaw((byte) 10, 0));
        connect();
        // 25 ms, the lower bound, passes the time check, so only the landed state refuses these.
        assertRefused("Drone must be in a flying or hovering state to set roll value.", () -> drone.Roll((byte) 10, 25));
        assertRefused("Drone must be in a flying or hovering state to set pitch value.", () -> drone.Pitch((byte) 10, 25));
        assertRefused("Drone must be in a flying or hovering state to set yaw value.", () -> drone.Yaw((byte) 10, 25));
        takeOff();
        // Levels are bytes, so only 101 to 127 and -128 to -101 can be out of range; 101, -101 and
        // 127 are tried.
        assertRefused("Invalid parameters. The roll level must be in between -100 and 100", () -> drone.Roll((byte) 101, 25));
        assertRefused("Invalid parameters. The pitch level must be in between -100 and 100", () -> drone.Pitch((byte) -101, 25));
        assertRefused("Invalid parameters. The yaw level must be in between -100 and 100", () -> drone.Yaw((byte) 127, 25));
    }

    @Test
    public void switchesStabilization() throws Exception {
        StandInDrone bebop = connect();
        drone.DisableStabilization();
        assertEquals(1, bebop.flag);
        drone.EnableStabilization();
        assertEquals(0, bebop.flag);
    }

    @Test
    public void emergencyLandingStopsTheMotors() throws Exception {
        connect();
        takeOff();
        drone.EmergencyLanding();
        host.runMainLooper();
        // The emergency is reported before LANDED, in the same looper run.
        assertEquals(Arrays.asList("flying EMERGENCY", "flying LANDED"), events);
    }

    @Test
    public void decodesTheVideoOnTheViewsSurfaceUntilStopped() throws Exception {
        connect();
        // The surface is created after connect but before StartVideo, so the decoder is configured
        // on it.
        Surface surface = host.showOnScreen(videoView);
        drone.StartVideo();
        host.runMainLooper();
        byte[] clip = Files.readAllBytes(Paths.get("stubs/com/parrot/arsdk/arcontroller/standin-clip.h264"));
        // The first 27 bytes of the clip are its SPS and the next 9 its PPS; they must reach the
        // decoder as csd-0 and csd-1.
        assertEquals(ByteBuffer.wrap(clip, 0, 27), host.decoderFormat.getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(clip, 27, 9), host.decoderFormat.getByteBuffer("csd-1"));
        assertEquals(surface, host.decoderSurface);
        assertEquals(10, host.decodedFrames);
        // StartVideo posts a new stream, but StopVideo clears the streaming flag before the looper
        // runs, so the posted steps deliver nothing and the count stays at 10.
        drone.StartVideo();
        drone.StopVideo();
        host.runMainLooper();
        assertEquals(10, host.decodedFrames);
    }

    @Test
    public void turnsTheCamera() throws Exception {
        StandInDrone bebop = connect();
        drone.ChangeCameraOrientation((byte) -20, (byte) 15);
        assertArrayEquals(new byte[] {-20, 15}, new byte[] {bebop.tilt, bebop.pan});
    }

    @Test
    public void takesPictures() throws Exception {
        StandInDrone bebop = connect();
        drone.TakePicture();
        drone.TakePicture();
        // Each call counts, with no looper run in between.
        assertEquals(2, bebop.pictures);
    }
}
