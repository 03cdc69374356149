/* Stand-in for the share SDK's answer (see JShareInterface). */
package cn.jiguang.share.android.api;

public interface PlatActionListener {
    void onComplete(String platform, int action, String data);

    void onError(String platform, int action, int errorCode, String message);
}
