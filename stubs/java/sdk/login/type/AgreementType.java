// Stand-in for the sign-in SDK's agreement kinds (privacy policy, user agreement).
package sdk.login.type;

public enum AgreementType {
    privacy, protocol
}
