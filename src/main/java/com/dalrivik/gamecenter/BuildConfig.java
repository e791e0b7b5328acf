package com.dalrivik.gamecenter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
