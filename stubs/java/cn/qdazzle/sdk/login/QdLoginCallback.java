/* Stand-in for the channel SDK's sign-in callback (see cn.qdazzle.sdk.QdSdkManager). */
package cn.qdazzle.sdk.login;

public interface QdLoginCallback {
    void callback(int statusCode, String msg, QdLoginResult result);
}
