/*
 * Callback that receives a PayCallbackInfo when a payment finishes.
 */
package stub.cn.qdazzle.sdk.pay;

import stub.cn.qdazzle.sdk.pay.entity.PayCallbackInfo;

public interface QdPayCallback {
    void onPayFinish(PayCallbackInfo info);
}
