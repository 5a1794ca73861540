/*
 * Two permission names kept as string constants so code can refer to them by field.
 */
package com.prilavia.jinxin;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
        public static final String STATUS_BAR_SERVICE="android.permission.STATUS_BAR_SERVICE";
    }
}
