package stub.cn.qdazzle.sdk.login;

/**
 * statusCode 0: signed in; 1: the player cancelled; else failed.
 */
public interface QdLoginCallback {
    /**
     * Cancel and failure also arrive here, so check statusCode before using result.
     */
    void callback(int statusCode, String msg, QdLoginResult result);
}
