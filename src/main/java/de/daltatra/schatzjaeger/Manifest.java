/*
 * Exposes one permission name string as a nested compile-time constant.
 */
package de.daltatra.schatzjaeger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE =
                "de.daltatra.schatzjaeger.permission.C2D_MESSAGE";
    }
}
