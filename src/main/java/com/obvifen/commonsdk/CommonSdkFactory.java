package com.obvifen.commonsdk;

import com.obvifen.channel.ChannelSdk;

/**
 * The common SDK's version and the channel that this build ships.
 */
public class CommonSdkFactory {
    private static final String COMMON_SDK_VERSION = "3.6.0";
    private static final String SVN_VERSION = "2048";

    public static String getCommonSdkVersion() {
        return COMMON_SDK_VERSION;
    }

    public static String getSvnVersion() {
        return SVN_VERSION;
    }

    /**
     * A new ChannelSdk on each call, not a shared one.
     */
    public static ComSDKAbstract getPlatformSdk() {
        return new ChannelSdk();
    }
}
