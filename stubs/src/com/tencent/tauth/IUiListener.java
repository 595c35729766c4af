/*
 * Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect), which no registry serves: the answer of a QQ share.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
