// Stand-in for the sign-in SDK's result kind.
package sdk.login.type;

public enum LoginType {
    success, cancel
}
