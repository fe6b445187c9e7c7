/*
 * Stand-in for the QQ connect SDK (com.tencent.tauth): QQ sign-in, a sign-in service, not rebuilt.
 * The listener that login's result is handed to.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
