/*
 * Permission name strings as constants, grouped in a nested permission class.
 */
package ralrotra.it.miny;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ralrotra.it.miny.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="ralrotra.it.permission.MAPS_RECEIVE";
    }
}
