// Stand-in for DialogX's MIUI style (its artifact is not served), for this host: the Material style under the MIUI name.
package com.kongzue.dialogx.style;

public class MIUIStyle extends MaterialStyle {
    public static MIUIStyle style() {
        return new MIUIStyle();
    }
}
