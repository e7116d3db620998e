/*
 * Holds two permission-name string constants, each prefixed with this app's package name.
 */
package com.zenreno.absen.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenreno.absen.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.zenreno.absen.app.permission.MAPS_RECEIVE";
    }
}
