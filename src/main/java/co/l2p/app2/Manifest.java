/*
 * Exposes the app's custom message permission name as a string constant.
 */
package co.l2p.app2;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "co.l2p.app2.permission.C2D_MESSAGE";
    }
}
