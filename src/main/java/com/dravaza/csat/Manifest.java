/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dravaza.csat;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dravaza.csat.permission.C2D_MESSAGE";
    }
}
