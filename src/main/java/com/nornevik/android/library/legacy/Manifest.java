/*
 * Holds the custom permission name as a constant that code can reference.
 */
package com.nornevik.android.library.legacy;

public final class Manifest {

    public static final class permission {

        public static final String ACCESS_NORNEVIK = "com.nornevik.permission.ACCESS_NORNEVIK";
    }
}
