/* Stand-in for the share SDK's platform keys (see JShareInterface); the stand-in needs none. */
package cn.jiguang.share.android.api;

public class PlatformConfig {
}
