/*
 * Chooses a dual-SIM provider for the device by probing, through reflection, first for an MTK
 * feature flag and then for a multi-SIM telephony query. The detected mode is cached in a static
 * field. getInstance runs initSupportMode, which probes only while the mode is still unknown, and
 * then returns the matching provider. Probe failures are logged and count as no support.
 */
package com.huawei.updatesdk.multicard;

import com.huawei.updatesdk.framework.base.log.core.internal.AppLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class MultiCardFactory {
    /**
     * Reassigned on every getInstance call, so it only holds the provider returned most recently.
     */
    private static GeminiSupport sInstance;
    /**
     * Starts unknown. Once initSupportMode sets any other mode it never probes again, so the
     * result stays fixed for the life of the class.
     */
    private static GeminiSupport.SupportMode sSupportMode = GeminiSupport.SupportMode.MODE_SUPPORT_UNKNOWN;

    // Falls back to the Huawei provider whenever MTK dual-SIM support was not detected.
    public static GeminiSupport getInstance() {
        initSupportMode();
        if (sSupportMode == GeminiSupport.SupportMode.MODE_SUPPORT_MTK_GEMINI) {
            sInstance = MtkGeminiProvider.getInstance();
        } else {
            sInstance = HwGeminiProvider.getInstance();
        }
        return sInstance;
    }

    public static boolean initSupportMode() {
        if (sSupportMode == GeminiSupport.SupportMode.MODE_SUPPORT_UNKNOWN) {
            // MTK is checked before Huawei, so a device that passes both probes is treated as MTK.
            if (isMtkGeminiSupport()) {
                sSupportMode = GeminiSupport.SupportMode.MODE_SUPPORT_MTK_GEMINI;
            } else if (isHwGeminiSupport()) {
                sSupportMode = GeminiSupport.SupportMode.MODE_SUPPORT_HW_GEMINI;
            } else {
                sSupportMode = GeminiSupport.SupportMode.MODE_NOT_SUPPORT_GEMINI;
                return false;
            }
            return true;
        } else if (sSupportMode == GeminiSupport.SupportMode.MODE_SUPPORT_HW_GEMINI || sSupportMode == GeminiSupport.SupportMode.MODE_SUPPORT_MTK_GEMINI) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isHwGeminiSupport() {
        boolean isMultiSimEnabled = false;
        try {
            Object telephonyManager = HwGeminiProvider.getTelephonyManager();
            if (telephonyManager != null) {
                // No-argument reflective call on the manager's runtime class. A null or
                // non-Boolean result leaves the answer false.
                Object simEnable = telephonyManager.getClass().getMethod("isMultiSimEnabled", new Class[0]).invoke(telephonyManager, new Object[0]);
                if (simEnable instanceof Boolean) {
                    isMultiSimEnabled = (Boolean) simEnable;
                }
            }
        } catch (NoSuchMethodException e) {
            AppLogger.warn("mutiCardFactory", "MSimTelephonyManager.getDefault().isMultiSimEnabled()?" + e.toString());
        } catch (IllegalAccessException e) {
            AppLogger.warn("mutiCardFactory", "MSimTelephonyManager.getDefault().isMultiSimEnabled()" + e.toString());
        } catch (InvocationTargetException e) {
            AppLogger.warn("mutiCardFactory", "MSimTelephonyManager.getDefault().isMultiSimEnabled()" + e.toString());
        }
        AppLogger.info("mutiCardFactory", "isHwGeminiSupport1 " + isMultiSimEnabled);
        return isMultiSimEnabled;
    }

    private static boolean isMtkGeminiSupport() {
        boolean isSupport = false;
        try {
            // The field is static, so getBoolean takes a null receiver. On devices without this
            // class, ClassNotFoundException yields false.
            Field field = Class.forName("com.mediatek.common.featureoption.FeatureOption").getDeclaredField("MTK_GEMINI_SUPPORT");
            field.setAccessible(true);
            isSupport = field.getBoolean(null);
        } catch (ClassNotFoundException e) {
            AppLogger.error("mutiCardFactory", "FeatureOption.MTK_GEMINI_SUPPORT" + e.toString());
        } catch (NoSuchFieldException e) {
            AppLogger.error("mutiCardFactory", "FeatureOption.MTK_GEMINI_SUPPORT" + e.toString());
        } catch (IllegalAccessException e) {
            AppLogger.error("mutiCardFactory", "FeatureOption.MTK_GEMINI_SUPPORT" + e.toString());
        } catch (Exception e) {
            AppLogger.error("mutiCardFactory", "FeatureOption.MTK_GEMINI_SUPPORT" + e.toString());
        }
        AppLogger.info("mutiCardFactory", "isMtkGeminiSupport " + isSupport);
        return isSupport;
    }
}
