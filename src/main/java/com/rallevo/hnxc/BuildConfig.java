package com.rallevo.hnxc;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
