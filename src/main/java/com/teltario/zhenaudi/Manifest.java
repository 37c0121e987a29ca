/*
 * Holds Android system permission names as string constants in a nested permission class,
 * following the layout of the platform's Manifest.permission.
 */
package com.teltario.zhenaudi;

public final class Manifest {

    public static final class permission {
        public static final String CHANGE_CONFIGURATION = "android.permission.CHANGE_CONFIGURATION";

        public static final String READ_LOGS = "android.permission.READ_LOGS";

        public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    }
}
