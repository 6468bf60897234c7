/*
 * Holds the WRITE_APN_SETTINGS permission name as a compile-time constant in a nested permission
 * class.
 */
package com.pridalio.pusoyclub;

public final class Manifest {
    public static final class permission {
        public static final String WRITE_APN_SETTINGS="android.permission.WRITE_APN_SETTINGS";
    }
}
