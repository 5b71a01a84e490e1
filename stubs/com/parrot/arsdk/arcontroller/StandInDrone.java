/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

import com.parrot.arsdk.arcommands.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The drone's side, played by the example and tests: they put drones in range, set a battery level
 * and read what a drone received.
 */
public class StandInDrone {
    /** The drones in range, in the order they came into range. */
    public static final List<StandInDrone> IN_RANGE = new CopyOnWriteArrayList<>();
    /** The running scans; each scans again when a drone comes into or leaves range. */
    public static final List<Runnable> SCANNERS = new CopyOnWriteArrayList<>();

    public final String name;
    int batteryLevel;
    ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM flyingState = ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_ENUM.ARCOMMANDS_ARDRONE3_PILOTINGSTATE_FLYINGSTATECHANGED_STATE_LANDED;
    /** The controller connected to the drone, or null. */
    ARDeviceController link;

    /** The piloting values the drone flies with, and how many times each was set. */
    public byte roll, pitch, yaw, flag;
    public int rollCount, pitchCount, yawCount, flagCount;
    /** Where the camera points, and how many pictures it took. */
    public byte tilt, pan;
    public int pictures;

    private StandInDrone(String name, int batteryLevel) {
        this.name = name;
        this.batteryLevel = batteryLevel;
    }

    public static StandInDrone comeIntoRange(String name, int batteryLevel) {
        StandInDrone drone = new StandInDrone(name, batteryLevel);
        IN_RANGE.add(drone);
        rangeChanged();
        return drone;
    }

    public void leaveRange() {
        IN_RANGE.remove(this);
        rangeChanged();
    }

    private static void rangeChanged() {
        for (Runnable scanner : SCANNERS)
            scanner.run();
    }

    public void setBatteryLevel(int percent) {
        batteryLevel = percent;
        if (link != null)
            link.report(link::reportBattery);
    }

    /** The camera's footage: a placeholder clip of one solid colour, H.264 in Annex B, split into its NAL units. */
    static List<byte[]> footage() {
        byte[] clip;
        try (InputStream in = StandInDrone.class.getResourceAsStream("standin-clip.h264")) {
            clip = in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<byte[]> units = new ArrayList<>();
        int start = -1;
        for (int i = 0; i + 2 < clip.length; i++) {
            if (clip[i] == 0 && clip[i + 1] == 0 && clip[i + 2] == 1) {
                int begin = i > 0 && clip[i - 1] == 0 ? i - 1 : i;
                if (start >= 0)
                    units.add(Arrays.copyOfRange(clip, start, begin));
                start = begin;
                i += 2;
            }
        }
        if (start >= 0)
            units.add(Arrays.copyOfRange(clip, start, clip.length));
        return units;
    }
}
