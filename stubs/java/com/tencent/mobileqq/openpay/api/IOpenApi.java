// Stand-in for the QQ wallet SDK's (mqqopenpay) entry.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean isMobileQQSupportApi(String api);

    boolean execApi(BaseApi api);
}
