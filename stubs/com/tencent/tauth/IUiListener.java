/*
 * Stand-in for the QQ SDK's IUiListener: receives the end of a login or share.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
