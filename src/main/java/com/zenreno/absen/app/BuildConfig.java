package com.zenreno.absen.app;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
