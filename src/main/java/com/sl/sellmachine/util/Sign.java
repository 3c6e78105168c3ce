/*
 * Gives the same 32-character lowercase hex text for equal maps, whatever order they iterate in,
 * so a receiver that rebuilds the pairs from the same fields computes the same value.
 */
package com.sl.sellmachine.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a call's data: the MD5 hex digest of its key=value pairs in key order, joined with "&".
 */
public class Sign {
    public String buildSignature(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys, so {b=2, a=1} becomes "a=1&b=2"; a null key makes the copy
        // throw, and a null value is written as "null".
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // %032x puts back the leading zeros that BigInteger drops, keeping the length at 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
