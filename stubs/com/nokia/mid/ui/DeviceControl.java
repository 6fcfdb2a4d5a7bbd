package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves. The vibrator is a device: this
 * keeps the frequency and the duration of the last vibration it was asked for.
 */
public class DeviceControl {
    static int frequency;
    static long duration;

    public static void startVibra(int frequency, long duration) {
        DeviceControl.frequency = frequency;
        DeviceControl.duration = duration;
    }
}
