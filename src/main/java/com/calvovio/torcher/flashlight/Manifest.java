/*
 * Declares the platform flashlight permission name as a nested static string constant.
 */
package com.calvovio.torcher.flashlight;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    }
}
