package com.torromex.main;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
