package com.dorterio.procode.ndy.dorterio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Package-scoped permission name that guards cloud-to-device message delivery to this app.
         */
        public static final String C2D_MESSAGE="com.dorterio.procode.ndy.dorterio.permission.C2D_MESSAGE";
    }
}
