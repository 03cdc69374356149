/*
 * Holder for a payment outcome: the status code, description and amount are stored exactly as
 * given, in public fields.
 */
package stub.cn.qdazzle.sdk.pay.entity;

/**
 * statusCode 0: paid; else not paid.
 */
public class PayCallbackInfo {
    public int statusCode;
    public String desc;
    public int money;

    public PayCallbackInfo(int statusCode, String desc, int money) {
        this.statusCode = statusCode;
        this.desc = desc;
        this.money = money;
    }
}
