/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. This host has no
 * vibrator, so there is nothing to stop.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    public static void stopVibra() {}
}
