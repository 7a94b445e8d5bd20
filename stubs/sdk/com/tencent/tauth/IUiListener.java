// Stand-in for the Tencent QQ connect SDK's IUiListener (result callback of login and API calls).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
