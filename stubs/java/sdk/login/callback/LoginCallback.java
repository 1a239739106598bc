// Stand-in for the sign-in SDK's host callback.
package sdk.login.callback;

import sdk.login.type.AgreementType;

public interface LoginCallback {
    void onError(String reason);

    void onAgreementClick(AgreementType type);
}
