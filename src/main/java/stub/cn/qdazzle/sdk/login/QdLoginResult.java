/*
 * Holder for a channel login result; the constructor copies its six arguments, in order, into
 * public mutable fields without any checks.
 */
package stub.cn.qdazzle.sdk.login;

public class QdLoginResult {
    public String userId;
    public String userName;
    public String token;
    public String time;
    public boolean isbind;
    public boolean ormustbind;

    public QdLoginResult(String userId, String userName, String token, String time, boolean isbind, boolean ormustbind) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.time = time;
        this.isbind = isbind;
        this.ormustbind = ormustbind;
    }
}
