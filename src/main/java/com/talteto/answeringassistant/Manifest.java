/*
 * Exposes the custom TT_PANGOLIN permission name, scoped under the app's package, as a
 * compile-time constant for code.
 */
package com.talteto.answeringassistant;

public final class Manifest {

    public static final class permission {
        public static final String TT_PANGOLIN = "com.talteto.answeringassistant.openadsdk.permission.TT_PANGOLIN";
    }
}
