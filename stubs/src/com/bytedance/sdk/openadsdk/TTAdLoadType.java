// Stand-in for the Pangle ad SDK's load type, for this host.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
