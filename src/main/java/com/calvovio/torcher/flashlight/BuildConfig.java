package com.calvovio.torcher.flashlight;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
