/*
 * Holds one constant: the app's cloud-to-device messaging permission name.
 */
package net.nend.android;

public final class Manifest {
    
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.lanvarel.cocorosekai.permission.C2D_MESSAGE";
    }
}
