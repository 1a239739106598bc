// Stand-in for QQ Connect's (com.tencent.connect) union-id request. Without QQ sign-in it answers cancelled.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UnionInfo {

    public UnionInfo(Context context, QQToken token) {
    }

    public void getUnionId(IUiListener listener) {
        Tencent.answerCancelled(listener);
    }
}
