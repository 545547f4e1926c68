// Stand-in for Huawei's update SDK class com.huawei.updatesdk.multicard.MtkGeminiProvider (not
// served).
package com.huawei.updatesdk.multicard;

/**
 * Dual-SIM support of MTK chipsets.
 */
public final class MtkGeminiProvider implements GeminiSupport {
    private static final MtkGeminiProvider instance = new MtkGeminiProvider();

    public static MtkGeminiProvider getInstance() {
        return instance;
    }
}
