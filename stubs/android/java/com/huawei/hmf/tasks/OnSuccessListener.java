// Stand-in for Huawei's SDK class com.huawei.hmf.tasks.OnSuccessListener (HMS Core is not served).
package com.huawei.hmf.tasks;

/**
 * Receives the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
