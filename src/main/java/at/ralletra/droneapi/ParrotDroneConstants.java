package at.ralletra.droneapi;

/**
 * Limits and flag values shared by the flight commands.
 */
class ParrotDroneConstants {
    public static final byte ENABLE_ROLL_PITCH = 1;
    public static final byte DISABLE_ROLL_PITCH = 0;

    /**
     * Each flight command step stands for 25 ms. MIN equals one step, so the shortest command
     * sends its level once. MAX gives 2500 / 25 = 100 sends.
     */
    public static final int TIME_MS_FLIGHT_COMMAND_EXECUTION = 25;
    public static final int MIN_FLIGHT_COMMAND_TIME = 25;
    public static final int MAX_FLIGHT_COMMAND_TIME = 2500;
}
