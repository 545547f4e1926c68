// Stand-in for Huawei's update SDK class com.huawei.updatesdk.multicard.GeminiSupport (not served).
package com.huawei.updatesdk.multicard;

/**
 * Dual-SIM ("gemini") support of one chipset family.
 */
public interface GeminiSupport {
    enum SupportMode {
        MODE_SUPPORT_UNKNOWN, MODE_SUPPORT_HW_GEMINI, MODE_SUPPORT_MTK_GEMINI, MODE_NOT_SUPPORT_GEMINI
    }
}
