/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

import static com.parrot.arsdk.arcommands.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.*;

/** The drone's piloting and camera commands. */
public class ARFeatureARDrone3 {
    public static final String ARCONTROLLER_DICTIONARY_KEY_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE = "flyingstate.state";

    private final ARDeviceController controller;

    ARFeatureARDrone3(ARDeviceController controller) {
        this.controller = controller;
    }

    public ARCONTROLLER_ERROR_ENUM sendPilotingTakeOff() {
        return controller.send(drone -> controller.fly(ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_TAKINGOFF, ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_HOVERING));
    }

    public ARCONTROLLER_ERROR_ENUM sendPilotingLanding() {
        return controller.send(drone -> controller.fly(ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDING, ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED));
    }

    /** The motors stop at once. */
    public ARCONTROLLER_ERROR_ENUM sendPilotingEmergency() {
        return controller.send(drone -> controller.fly(ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_EMERGENCY, ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED));
    }

    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDRoll(byte roll) {
        return controller.send(drone -> { drone.roll = roll; drone.rollCount++; });
    }

    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDPitch(byte pitch) {
        return controller.send(drone -> { drone.pitch = pitch; drone.pitchCount++; });
    }

    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDYaw(byte yaw) {
        return controller.send(drone -> { drone.yaw = yaw; drone.yawCount++; });
    }

    public ARCONTROLLER_ERROR_ENUM setPilotingPCMDFlag(byte flag) {
        return controller.send(drone -> { drone.flag = flag; drone.flagCount++; });
    }

    /** 1 streams the camera to the stream listeners, 0 stops. */
    public ARCONTROLLER_ERROR_ENUM sendMediaStreamingVideoEnable(byte enable) {
        return controller.send(drone -> controller.stream(enable == 1));
    }

    public ARCONTROLLER_ERROR_ENUM sendCameraOrientation(byte tilt, byte pan) {
        return controller.send(drone -> { drone.tilt = tilt; drone.pan = pan; });
    }

    public ARCONTROLLER_ERROR_ENUM sendMediaRecordPicture(byte massStorageId) {
        // massStorageId is ignored here; the real command passes it to the drone.
        return controller.send(drone -> drone.pictures++);
    }
}
