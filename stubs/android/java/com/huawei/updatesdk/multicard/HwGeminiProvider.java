// Stand-in for Huawei's update SDK class com.huawei.updatesdk.multicard.HwGeminiProvider (not
// served).
package com.huawei.updatesdk.multicard;

import com.huawei.updatesdk.framework.base.log.core.internal.AppLogger;

/**
 * Dual-SIM support through the platform's MSimTelephonyManager, where the device has one.
 */
public final class HwGeminiProvider implements GeminiSupport {
    private static final HwGeminiProvider instance = new HwGeminiProvider();

    public static HwGeminiProvider getInstance() {
        return instance;
    }

    /**
     * MSimTelephonyManager.getDefault(), read by reflection; null when the device has none.
     */
    public static Object getTelephonyManager() {
        try {
            return Class.forName("android.telephony.MSimTelephonyManager").getMethod("getDefault").invoke(null);
        } catch (Exception e) {
            AppLogger.warn("HwGeminiProvider", "MSimTelephonyManager.getDefault() " + e);
            return null;
        }
    }
}
