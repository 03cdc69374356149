/* Stand-in for the channel SDK's init callback (see QdSdkManager). */
package cn.qdazzle.sdk;

public interface QdRegisterCallback {
    void callback(int code, String msg);
}
