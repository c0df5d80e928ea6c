package com.melbevo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
