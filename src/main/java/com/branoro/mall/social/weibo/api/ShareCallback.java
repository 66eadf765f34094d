/*
 * Receives the outcome of a Weibo share: success, a failure with error code and message, or a
 * cancel.
 */
package com.branoro.mall.social.weibo.api;

public interface ShareCallback {
    void onSuccess();

    void onFailure(int error, String info);

    void onCancel();
}
