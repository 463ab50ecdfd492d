/*
 * Builds a request signature from a parameter map and a secret: entries are sorted by key, joined
 * as query text, the secret is appended with no separator, and the UTF-8 bytes are hashed with
 * MD5.
 */
package com.lorletec.tv.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class Sign {
    /**
     * MD5 hex of "k1=v1&k2=v2..." (keys sorted) followed by the secret.
     */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in String order, so {b=2, a=1} with secret s hashes "a=1&b=2s"; a
        // null value is written as "null", and a null key makes the TreeMap copy throw.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"))) {
                // %02x keeps leading zeros, so each byte gives two lowercase hex digits and the
                // result is 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to be
            // reached.
            throw new RuntimeException(e);
        }
    }
}
