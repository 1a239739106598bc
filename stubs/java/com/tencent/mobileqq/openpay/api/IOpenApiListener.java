// Stand-in for the QQ wallet SDK's (mqqopenpay, no Maven artifact) answer listener.
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    void onOpenResponse(BaseResponse response);
}
