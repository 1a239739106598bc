// Stand-in for the QQ wallet SDK's (mqqopenpay) request base.
package com.tencent.mobileqq.openpay.data.base;

public class BaseApi {
    public String appId;
}
