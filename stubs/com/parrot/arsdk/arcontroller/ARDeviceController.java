/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

import static com.parrot.arsdk.arcontroller.ARCONTROLLER_DEVICE_STATE_ENUM.*;
import static com.parrot.arsdk.arcontroller.ARCONTROLLER_ERROR_ENUM.*;

import android.os.Handler;
import android.os.Looper;

import com.parrot.arsdk.arcommands.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;
import com.parrot.arsdk.ardiscovery.ARDiscoveryDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * The link to one drone. What the drone reports arrives on the main looper, one report after
 * another, as it would come over the link.
 */
public class ARDeviceController {
    private final StandInDrone drone;
    /**
     * Listener callbacks run on the main looper in this stub, whereas the real ARSDK calls its
     * listeners from its own native threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ARDeviceControllerListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<ARDeviceControllerStreamListener> streamListeners = new CopyOnWriteArraySet<>();
    private final ARFeatureARDrone3 featureARDrone3 = new ARFeatureARDrone3(this);
    private ARCONTROLLER_DEVICE_STATE_ENUM state = ARCONTROLLER_DEVICE_STATE_STOPPED;
    private boolean streaming;

    public ARDeviceController(ARDiscoveryDevice device) {
        drone = device.service.drone;
    }

    public void addListener(ARDeviceControllerListener listener) {
        listeners.add(listener);
    }

    public void addStreamListener(ARDeviceControllerStreamListener listener) {
        streamListeners.add(listener);
    }

    public ARFeatureARDrone3 getFeatureARDrone3() {
        return featureARDrone3;
    }

    /** Connects; once running, the drone reports its battery level and flying state. */
    public ARCONTROLLER_ERROR_ENUM start() {
        if (state != ARCONTROLLER_DEVICE_STATE_STOPPED)
            return ARCONTROLLER_ERROR_STATE;
        changeState(ARCONTROLLER_DEVICE_STATE_STARTING);
        report(() -> { drone.link = this; changeState(ARCONTROLLER_DEVICE_STATE_RUNNING); }, this::reportBattery, this::reportFlyingState);
        return ARCONTROLLER_OK;
    }

    public ARCONTROLLER_ERROR_ENUM stop() {
        if (state != ARCONTROLLER_DEVICE_STATE_RUNNING)
            return ARCONTROLLER_ERROR_STATE;
        drone.link = null;
        streaming = false;
        changeState(ARCONTROLLER_DEVICE_STATE_STOPPING);
        report(() -> changeState(ARCONTROLLER_DEVICE_STATE_STOPPED));
        return ARCONTROLLER_OK;
    }

    public ARCONTROLLER_ERROR_ENUM dispose() {
        if (state != ARCONTROLLER_DEVICE_STATE_STOPPED)
            return ARCONTROLLER_ERROR_STATE;
        listeners.clear();
        streamListeners.clear();
        return ARCONTROLLER_OK;
    }

    /** Hands a command to the drone while the controller runs. */
    ARCONTROLLER_ERROR_ENUM send(Consumer<StandInDrone> command) {
        if (state != ARCONTROLLER_DEVICE_STATE_RUNNING)
            return ARCONTROLLER_ERROR_STATE;
        command.accept(drone);
        return ARCONTROLLER_OK;
    }

    /** Runs the steps on the main looper, each one posted after the one before has run. */
    void report(Runnable... steps) {
        report(steps, 0);
    }

    private void report(Runnable[] steps, int next) {
        if (next < steps.length)
            handler.post(() -> { steps[next].run(); report(steps, next + 1); });
    }

    void fly(ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM... states) {
        Runnable[] steps = new Runnable[states.length];
        for (int i = 0; i < states.length; i++) {
            ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM flyingState = states[i];
            steps[i] = () -> { drone.flyingState = flyingState; reportFlyingState(); };
        }
        report(steps);
    }

    /** Streams the camera's footage: the codec with the clip's SPS and PPS, then each frame. */
    void stream(boolean enable) {
        streaming = enable;
        if (!enable)
            return;
        byte[][] parameterSets = new byte[2][];
        List<Runnable> steps = new ArrayList<>();
        // Codec and frames come from the bundled placeholder clip rather than from a drone's
        // camera as in the real SDK, and NAL units other than SPS, PPS and slices are dropped.
        for (byte[] unit : StandInDrone.footage()) {
            int type = unit[unit[2] == 1 ? 3 : 4] & 0x1f;
            if (type == 7 || type == 8)
                parameterSets[type - 7] = unit;
            else if (type == 1 || type == 5)
                steps.add(() -> { for (ARDeviceControllerStreamListener l : streamListeners) if (streaming) l.onFrameReceived(this, new ARFrame(unit)); });
        }
        ARControllerCodec codec = new ARControllerCodec("video/avc", parameterSets[0], parameterSets[1]);
        steps.add(0, () -> { for (ARDeviceControllerStreamListener l : streamListeners) if (streaming) l.configureDecoder(this, codec); });
        report(steps.toArray(new Runnable[0]));
    }

    private void changeState(ARCONTROLLER_DEVICE_STATE_ENUM newState) {
        state = newState;
        for (ARDeviceControllerListener listener : listeners)
            listener.onStateChanged(this, newState, ARCONTROLLER_OK);
    }

    void reportBattery() {
        command(ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED, ARFeatureCommon.ARCONTROLLER_DICTIONARY_KEY_COMMON_COMMONSTATE_BATTERYSTATECHANGED_PERCENT, drone.batteryLevel);
    }

    private void reportFlyingState() {
        command(ARCONTROLLER_DICTIONARY_KEY_ENUM.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED, ARFeatureARDrone3.ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE, drone.flyingState.ordinal());
    }

    private void command(ARCONTROLLER_DICTIONARY_KEY_ENUM key, String argument, Object value) {
        ARControllerArgumentDictionary<Object> arguments = new ARControllerArgumentDictionary<>();
        arguments.put(argument, value);
        ARControllerDictionary dictionary = new ARControllerDictionary();
        dictionary.put(ARControllerDictionary.ARCONTROLLER_DICTIONARY_SINGLE_KEY, arguments);
        for (ARDeviceControllerListener listener : listeners)
            listener.onCommandReceived(this, key, dictionary);
    }
}
