package stub.cn.qdazzle.sdk;

/**
 * The channel SDK's answer to init: code 0 means it is ready.
 */
public interface QdRegisterCallback {
    /**
     * Any nonzero code means init did not finish; msg only describes it.
     */
    void callback(int code, String msg);
}
