/*
 * Declares a custom permission name as a nested string constant.
 */
package com.fenvero.jsgnsmrz;

public final class Manifest {
    public static final class permission {
        public static final String ACTIVITY_PERMISSION = "com.fenvero.jlwz.ACTIVITY_PERMISSION";
    }
}
