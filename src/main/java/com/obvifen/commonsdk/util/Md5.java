package com.obvifen.commonsdk.util;

import com.alvelia.sdk.utils.HashTool;

import java.util.Map;
import java.util.TreeMap;

public class Md5 {

    public static String md5Digest(String str) {
        return HashTool.md5(str);
    }

    /**
     * The sign that the common server checks: the entries but "sign" and those without a value,
     * sorted by key and joined as k1=v1&k2=v2, followed by the key, digested. For example
     * {b=2, a=1} with key K gives md5("a=1&b=2K").
     */
    public static String buildSign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so upper case comes before lower case. Empty values
        // are kept; only null values are left out. An empty map gives md5 of the key alone.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (entry.getValue() == null || entry.getKey().equals("sign")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return md5Digest(sb.append(key).toString());
    }
}
