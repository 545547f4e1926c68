// Stand-in for Huawei's SDK class com.huawei.hmf.tasks.OnFailureListener (HMS Core is not served).
package com.huawei.hmf.tasks;

/**
 * Receives the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
