/* Stand-in for the channel SDK's billing result (see cn.qdazzle.sdk.QdSdkManager): statusCode 0 paid. */
package cn.qdazzle.sdk.pay.entity;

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
