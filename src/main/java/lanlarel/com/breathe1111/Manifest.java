/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package lanlarel.com.breathe1111;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="lanlarel.com.breathe1111.permission.C2D_MESSAGE";
    }
}
