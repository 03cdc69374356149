/* Stand-in for the channel SDK's billing callback (see cn.qdazzle.sdk.QdSdkManager). */
package cn.qdazzle.sdk.pay;

import cn.qdazzle.sdk.pay.entity.PayCallbackInfo;

public interface QdPayCallback {
    void onPayFinish(PayCallbackInfo result);
}
