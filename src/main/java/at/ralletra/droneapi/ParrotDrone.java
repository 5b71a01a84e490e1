/*
 * Wraps a Parrot ARSDK device controller on Android: device discovery through ParrotDevice,
 * connecting, piloting, and camera and video commands. StartScanningForDevices needs an attached
 * event listener and creates the ParrotDevice. Open then needs that device to list the requested
 * serial; it takes the device's controller, registers the state listener and starts it. The SDK
 * callbacks write the shared connection and flying state fields, and each flight, camera and video
 * command checks the connection field before sending. Notifications go through a Handler on the
 * main looper, so the listener runs on the UI thread, while Roll, Pitch and Yaw block their caller
 * by sleeping.
 */
package at.ralletra.droneapi;

import android.content.Context;
import android.os.Handler;

import com.parrot.arsdk.arcommands.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DEVICE_STATE_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_DICTIONARY_KEY_ENUM;
import com.parrot.arsdk.arcontroller.ARCONTROLLER_ERROR_ENUM;
import com.parrot.arsdk.arcontroller.ARControllerArgumentDictionary;
import com.parrot.arsdk.arcontroller.ARControllerCodec;
import com.parrot.arsdk.arcontroller.ARControllerDictionary;
import com.parrot.arsdk.arcontroller.ARDeviceController;
import com.parrot.arsdk.arcontroller.ARDeviceControllerListener;
import com.parrot.arsdk.arcontroller.ARDeviceControllerStreamListener;
import com.parrot.arsdk.arcontroller.ARFeatureARDrone3;
import com.parrot.arsdk.arcontroller.ARFeatureCommon;
import com.parrot.arsdk.arcontroller.ARFrame;
import com.parrot.arsdk.ardiscovery.ARDISCOVERY_PRODUCT_ENUM;

import java.util.List;

public class ParrotDrone {
    /* Application context which is required by the device discovery */
    private Context _applicationContext = null;

    /**
     * Created by StartScanningForDevices. Open and SopScanningForDevices dereference it, so a scan
     * must be started before either is called.
     */
    private ParrotDevice _parrotDevice = null;

    /**
     * Taken from _parrotDevice in Open. All piloting and media commands go through it, and the
     * state listener disposes it when the SDK reports STOPPED.
     */
    private ARDeviceController _deviceController = null;

    /**
     * Set by AttachEventListener and handed to ParrotDevice on each scan. It receives the
     * connection, flying state and battery notifications posted to the main thread.
     */
    private ParrotEventListener _eventListener = null;

    /**
     * Built in the constructor on the application's main looper; every listener notification is
     * posted through it.
     */
    private Handler _mainHandler = null;

    /**
     * Written only by the device state callback. Every command except scanning and Open requires
     * it to equal CONNECTED.
     */
    private ParrotConnectionStates _connectionStatus = ParrotConnectionStates.DISCONNECTED;

    /**
     * Receives the decoder configuration and the frames from the stream listener once StartVideo
     * has registered that listener.
     */
    private ParrotVideoView _videoView;

    /**
     * Library-level flying state, mapped from the SDK value and reported to the event listener; no
     * command checks it.
     */
    private ParrotFlyingStates _flyingState = ParrotFlyingStates.LANDED;

    /**
     * Raw SDK flying state that TakeOff, Land, Roll, Pitch and Yaw check. It starts as LANDED, so
     * TakeOff can be sent before any flying state has been reported.
     */
    private ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM _parrotFlyingState = ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED;

    /**
     * Handles connection state changes as well as battery and flying state commands.
     */
    private ARDeviceControllerListener _droneEventListener = new ARDeviceControllerListener() {
        @Override
        public void onStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState, ARCONTROLLER_ERROR_ENUM error) {
            // Maps the SDK controller state to ParrotConnectionStates; any state not listed
            // becomes UNKNOWN.
            switch (newState) {
                case ARCONTROLLER_DEVICE_STATE_RUNNING:
                    _connectionStatus = ParrotConnectionStates.CONNECTED;
                    break;
                case ARCONTROLLER_DEVICE_STATE_STOPPED:
                    // STOPPED ends a connection made by Open, so the controller is disposed here.
                    // After that, Open must run again before commands can be sent.
                    _deviceController.dispose();
                    _connectionStatus = ParrotConnectionStates.DISCONNECTED;
                    break;
                case ARCONTROLLER_DEVICE_STATE_STARTING:
                    _connectionStatus = ParrotConnectionStates.CONNECTING;
                    break;
                case ARCONTROLLER_DEVICE_STATE_STOPPING:
                    _connectionStatus = ParrotConnectionStates.DISCONNECTING;
                    break;
                default:
                    _connectionStatus = ParrotConnectionStates.UNKNOWN;
                    break;
            }

            // The Runnable reads _connectionStatus when it runs, not when it is posted, so two
            // quick transitions can both report the later value.
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _eventListener.OnConnectionStateChanged(_connectionStatus);
                }
            });
        }

        @Override
        public void onExtensionStateChanged(ARDeviceController deviceController, ARCONTROLLER_DEVICE_STATE_ENUM newState, ARDISCOVERY_PRODUCT_ENUM product, String name, ARCONTROLLER_ERROR_ENUM error) {
        }

        @Override
        public void onCommandReceived(ARDeviceController deviceController, ARCONTROLLER_DICTIONARY_KEY_ENUM commandKey, final ARControllerDictionary elementDictionary) {
            // Commands that arrive without an argument dictionary are ignored.
            if (elementDictionary == null)
                return;

            // Only battery and flying state commands are handled; every other command key falls
            // through without effect.
            if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED) {
                // These commands carry their arguments in a single entry stored under the SDK's
                // single key.
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    // Copied into a final local so that the posted Runnable reports exactly this
                    // reading.
                    final int batteryLevel = (Integer) args.get(ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED_PERCENT);

                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            _eventListener.OnBatteryLevelChanged(batteryLevel);
                        }
                    });
                }
            } else if (commandKey == ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED) {
                ARControllerArgumentDictionary<Object> args = elementDictionary.get(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY);
                if (args != null) {
                    Integer flyingStateInt = (Integer) args.get(ARFeatureARDrone3.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE);
                    // The raw value is stored first, because the command methods check it and not
                    // the mapped _flyingState.
                    _parrotFlyingState = ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.getFromValue(flyingStateInt);

                    // Each known SDK state maps to its ParrotFlyingStates counterpart; the MAX
                    // sentinel and unmatched values map to UNKNOWN.
                    switch (_parrotFlyingState) {
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED:
                            _flyingState = ParrotFlyingStates.LANDED;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDING:
                            _flyingState = ParrotFlyingStates.LANDING;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_USERTAKEOFF:
                            _flyingState = ParrotFlyingStates.USERTAKEOFF;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_TAKINGOFF:
                            _flyingState = ParrotFlyingStates.TAKING_OFF;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_MOTOR_RAMPING:
                            _flyingState = ParrotFlyingStates.RAMPING;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_MAX:
                            _flyingState = ParrotFlyingStates.UNKNOWN;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING:
                            _flyingState = ParrotFlyingStates.HOVERING;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING:
                            _flyingState = ParrotFlyingStates.FLYING;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY_LANDING:
                            _flyingState = ParrotFlyingStates.EMERGENCY_LANDING;
                            break;
                        case ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY:
                            _flyingState = ParrotFlyingStates.EMERGENCY;
                            break;
                        default:
                            _flyingState = ParrotFlyingStates.UNKNOWN;
                    }

                    // As with the connection status, the field is read when the Runnable runs, so
                    // a later update can overtake this one.
                    _mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                           _eventListener.OnFlyingStateChanged(_flyingState);
                        }
                    });
                }
            }
        }
    };

    /**
     * Handles all video camera streaming events.
     */
    private ARDeviceControllerStreamListener _droneCameraListener = new ARDeviceControllerStreamListener() {
        @Override
        public ARCONTROLLER_ERROR_ENUM configureDecoder(ARDeviceController deviceController, ARControllerCodec codec) {
            // The codec is passed to the video view before any frames arrive, and OK is always
            // returned.
            _videoView.configureDecoder(codec);
            return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
        }

        @Override
        public ARCONTROLLER_ERROR_ENUM onFrameReceived(ARDeviceController deviceController, ARFrame frame) {
            // Each received frame is handed to the video view for display, and OK is returned
            // whatever the view does with it.
            _videoView.displayFrame(frame);
            return ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK;
        }

        @Override
        public void onFrameTimeout(ARDeviceController deviceController) {
        }
    };

    /**
     * The context must not be null, because the constructor immediately takes its main looper.
     */
    public ParrotDrone(Context applicationContext, ParrotVideoView videoView)
    {
        _applicationContext = applicationContext;

        // Handler on the main thread, so the event listener is always called on the UI thread.
        _mainHandler = new Handler(_applicationContext.getMainLooper());

        // Set initial connection status.
        _connectionStatus = ParrotConnectionStates.DISCONNECTED;

        _videoView = videoView;
    }

    /**
     * Use this function to be notified about device discovery, connection, flying state and battery events.
     * @param listener Usually your activity to be notified about the drone events.
     */
    public void AttachEventListener(ParrotEventListener listener)
    {
        // Must be called before StartScanningForDevices, which throws otherwise. A ParrotDevice
        // created by an earlier scan keeps the listener it was given.
        _eventListener = listener;
    }

    /**
     * Use this function to start scanning for available devices.
     */
    public void StartScanningForDevices() throws Exception {
        // The listener check comes first, so a missing listener is reported even when the context
        // is also missing.
        if (_eventListener == null)
            throw new Exception("Attach event listener first.");

        if (_applicationContext == null)
            throw new Exception("No valid application context set.");

        // Each call creates a new ParrotDevice and replaces the previous one, along with whatever
        // devices it had found.
        _parrotDevice = new ParrotDevice(_applicationContext, _eventListener, _mainHandler);
    }

    /**
     * Use this function to stop scanning for available devices.
     */
    public void SopScanningForDevices()
    {
        // Requires a prior StartScanningForDevices, because _parrotDevice stays null until then.
        _parrotDevice.StopDeviceDiscovery();
    }

    /**
     * Use this function to open a drone device.
     * @param serialNumber The serial number of the device to open.
     */
    public void Open(String serialNumber) throws Exception {
        // Serials found by the current ParrotDevice. A null list means nothing has been discovered
        // yet.
        List<String> availableDevices = _parrotDevice.GetAvailableDevices();

        if (availableDevices != null) {
            // Found some devices. Check if the one specified by serialNumber is available
            if (availableDevices.contains(serialNumber)) {
                // Try to connect to it
                _parrotDevice.Connect(serialNumber);

                // Get device controller
                _deviceController = _parrotDevice.GetDeviceController();

                // Set connection status changed listener
                _deviceController.addListener(_droneEventListener);

                // Start device controller connection
                ARCONTROLLER_ERROR_ENUM error = _deviceController.start();

                // An OK result only means that start was accepted. CONNECTED is set later, when
                // the RUNNING callback arrives, so a command sent right after Open can still
                // throw.
                if (error != ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK)
                    throw new Exception("Could not open device.");
            } else  {
                throw new Exception("Device is not available.");
            }
        } else {
            throw new Exception("No device available. Scan for devices first.");
        }
    }

    /**
     * Use this function to close a open device.
     */
    public void Close() throws Exception {
        // Close requires CONNECTED. Disposal and the DISCONNECTED status come later, through the
        // STOPPED callback.
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Stopping moves the controller through STOPPING and then STOPPED, and each step is
        // reported to the event listener.
        ARCONTROLLER_ERROR_ENUM error = _deviceController.stop();

        if (error != ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK)
            throw new Exception("Could not close device.");
    }

    /**
     * Use this function to take off with the currently opened device.
     */
    public void TakeOff() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Take-off is sent only from the raw LANDED state; any other reported state throws.
        if (ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED.equals(_parrotFlyingState)) {
            ARCONTROLLER_ERROR_ENUM error = _deviceController.getFeatureARDrone3().sendPilotingTakeOff();

            if (!error.equals(ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK))
                throw new Exception("Could not take off.");
        } else {
            throw new Exception("Drone must be landed for takeoff.");
        }
    }

    /**
     * Use this function to land with the currently opened device.
     */
    public void Land() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Landing is allowed only while the raw state is HOVERING or FLYING; taking off, landing
        // and emergency states throw.
        if (ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING.equals(_parrotFlyingState) || ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING.equals(_parrotFlyingState)) {
            ARCONTROLLER_ERROR_ENUM error = _deviceController.getFeatureARDrone3().sendPilotingLanding();

            if (!error.equals(ARCONTROLLER_ERROR_ENUM.ARCONTROLLER_OK))
                throw new Exception("Could not land.");
        } else {
            throw new Exception("Drone must be in a flying or hovering state to land.");
        }
    }

    /**
     * Blocks the calling thread for the whole duration. The checks run in this order: time range,
     * connection, level range, flying state.
     */
    public void Roll(final byte rollLevel, int timeMs) throws Exception {
        if (timeMs < ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME || timeMs > ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME)
            throw new Exception("Time must in between " + ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME + " and " + ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME + " ms");

        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // A Java byte spans -128 to 127, so this check rejects -128 through -101 and 101 through
        // 127.
        if (rollLevel > 100 || rollLevel < -100)
            throw new Exception("Invalid parameters. The roll level must be in between -100 and 100");

        if (!ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING.equals(_parrotFlyingState) && !ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING.equals(_parrotFlyingState))
            throw new Exception("Drone must be in a flying or hovering state to set roll value.");

        // The level is set every 25 ms for timeMs / 25 steps, and any remainder is dropped. For
        // example, 25 ms gives 1 step, 60 ms gives 2, and 2500 ms gives 100. Then it is set back to 0.
        for (int i = 0; i < timeMs / ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION; i++) {
            // The same roll level is sent again at every step of the loop.
            _deviceController.getFeatureARDrone3().setPilotingPCMDRoll(rollLevel);
            Thread.sleep(ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION);
        }
        // Sending 0 after the last step leaves the roll at zero once the duration is over.
        _deviceController.getFeatureARDrone3().setPilotingPCMDRoll((byte) 0);
    }

    /**
     * Works like Roll, but for pitch: it checks in the same order and blocks for the whole
     * duration.
     */
    public void Pitch(final byte pitchLevel, int timeMs) throws Exception {
        if (timeMs < ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME || timeMs > ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME)
            throw new Exception("Time must in between " + ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME + " and " + ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME + " ms");

        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        if (pitchLevel > 100 || pitchLevel < -100)
            throw new Exception("Invalid parameters. The pitch level must be in between -100 and 100");

        if (!ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING.equals(_parrotFlyingState) && !ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING.equals(_parrotFlyingState))
            throw new Exception("Drone must be in a flying or hovering state to set pitch value.");

        // As in Roll, there are timeMs / 25 steps and the remainder is dropped. For example, 100
        // ms gives 4 sends and 110 ms also gives 4.
        for (int i = 0; i < timeMs / ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION; i++) {
            _deviceController.getFeatureARDrone3().setPilotingPCMDPitch(pitchLevel);
            Thread.sleep(ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION);
        }
        // The pitch is set back to 0 after the final step.
        _deviceController.getFeatureARDrone3().setPilotingPCMDPitch((byte) 0);
    }

    /**
     * Works like Roll, but for yaw; unlike the other two, the level parameter is not final.
     */
    public void Yaw(byte yawLevel, int timeMs) throws Exception {
        if (timeMs < ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME || timeMs > ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME)
            throw new Exception("Time must in between " + ParrotDroneConstants.MIN_FLIGHT_COMMAND_TIME + " and " + ParrotDroneConstants.MAX_FLIGHT_COMMAND_TIME + " ms");

        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        if (yawLevel > 100 || yawLevel < -100)
            throw new Exception("Invalid parameters. The yaw level must be in between -100 and 100");

        if (!ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING.equals(_parrotFlyingState) && !ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_FLYING.equals(_parrotFlyingState))
            throw new Exception("Drone must be in a flying or hovering state to set yaw value.");

        // Same timing as Roll: 2500 ms gives 100 sends, about 25 ms apart.
        for (int i = 0; i < timeMs / ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION; i++) {
            _deviceController.getFeatureARDrone3().setPilotingPCMDYaw(yawLevel);
            Thread.sleep(ParrotDroneConstants.TIME_MS_FLIGHT_COMMAND_EXECUTION);
        }
        // The yaw is set back to 0 once the loop ends.
        _deviceController.getFeatureARDrone3().setPilotingPCMDYaw((byte) 0);
    }

    /**
     * Use this function to disable stabilization between subsequent calls to Roll, Pitch, or Yaw.
     */
    public void DisableStabilization() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Passes ENABLE_ROLL_PITCH, which has the value 1, as the piloting command flag.
        _deviceController.getFeatureARDrone3().setPilotingPCMDFlag(ParrotDroneConstants.ENABLE_ROLL_PITCH);
    }

    /**
     * Use this function to enable stabilization between subsequent calls to Roll, Pitch, or Yaw.
     */
    public void EnableStabilization() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Passes DISABLE_ROLL_PITCH, which has the value 0, as the piloting command flag.
        _deviceController.getFeatureARDrone3().setPilotingPCMDFlag(ParrotDroneConstants.DISABLE_ROLL_PITCH);
    }

    public void EmergencyLanding() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Unlike Land, this is sent in any flying state, and its result is not checked.
        _deviceController.getFeatureARDrone3().sendPilotingEmergency();
    }

    public void StartVideo() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // The stream listener is added before streaming is enabled, so that configureDecoder and
        // the first frames reach the video view.
        _deviceController.addStreamListener(_droneCameraListener);
        // The byte 1 enables streaming and StopVideo sends 0; StopVideo does not remove the
        // listener.
        _deviceController.getFeatureARDrone3().sendMediaStreamingVideoEnable ((byte)1);
    }

    public void ChangeCameraOrientation(Byte tilt, Byte pan) throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Tilt and pan are passed to the SDK unchanged, with no range check.
        _deviceController.getFeatureARDrone3().sendCameraOrientation(tilt, pan);
    }

    public void StopVideo() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");

        // Only disables streaming; the stream listener stays registered with the controller.
        _deviceController.getFeatureARDrone3().sendMediaStreamingVideoEnable ((byte)0);
    }

    public void TakePicture() throws Exception {
        if (_connectionStatus != ParrotConnectionStates.CONNECTED)
            throw new Exception("Connect to the device first.");
        
        // Sent without checking the flying state, and the returned result is ignored.
        _deviceController.getFeatureARDrone3().sendMediaRecordPicture ((byte)0);
    }
}
