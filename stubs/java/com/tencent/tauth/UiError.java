// Stand-in for QQ Connect's (com.tencent.tauth) error.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;
}
