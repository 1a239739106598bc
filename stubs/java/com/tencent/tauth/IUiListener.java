// Stand-in for QQ Connect's (com.tencent.tauth, not on Maven Central) answer listener, older 3-method API.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
