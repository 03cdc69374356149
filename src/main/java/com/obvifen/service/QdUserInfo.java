package com.obvifen.service;

import com.obvifen.commonsdk.configure.QdConfig;

/**
 * The signed-in player as the common SDK recorded it at login; "" before login.
 */
class QdUserInfo {

    /**
     * Only "uid" and "sdk_uid" are known. Any other key, null included, and any unset value give
     * "".
     */
    static String output(String key) {
        String value = null;
        if ("uid".equals(key)) {
            value = QdConfig.get(QdConfig.Qd_ComSdk_UID);
        } else if ("sdk_uid".equals(key)) {
            value = QdConfig.get(QdConfig.Qd_Sdk_UID);
        }
        return value == null ? "" : value;
    }
}
