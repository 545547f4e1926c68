// Stand-in for Huawei's SDK class com.huawei.hms.api.HuaweiApiAvailability (HMS Core is not served).
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;

/**
 * Reports whether HMS Core can be used. The stand-in services are always present, so the check
 * answers 0 (success) and there is never an error to resolve.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return instance;
    }

    public int isHuaweiMobileNoticeAvailable(Context context) {
        return 0;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Shows no dialog, as no error can be resolved; returns whether one was shown.
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        return false;
    }
}
