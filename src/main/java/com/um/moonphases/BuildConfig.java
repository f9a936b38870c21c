package com.um.moonphases;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
