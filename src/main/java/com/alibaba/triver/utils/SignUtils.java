/*
 * Builds a signature over an ordered list of text lines. sortedList gives callers a sorted copy of
 * their keys to order lines by. sign joins the lines, hashes them, turns the hash into lower-case
 * hex and has the security proxy encrypt that text.
 */
package com.alibaba.triver.utils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.proxy.ISecurityProxy;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Local signing of request and plugin content. The signature is the SHA-256 of the lines, encrypted by the host's security
 * proxy; without one nothing can be signed and sign() returns null.
 */
public class SignUtils {

    public static List<String> sortedList(Collection<String> keys) {
        // Copied first, so the caller's collection is left unchanged.
        List<String> sorted = new ArrayList<>(keys);
        // Natural String order, which is case-sensitive: "B" sorts before "a".
        Collections.sort(sorted);
        return sorted;
    }

    public static List<String> sortKeys(Collection<String> keys) {
        return sortedList(keys);
    }

    public static String sign(List<String> lines) {
        try {
            StringBuilder content = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) {
                // Lines are joined with single newlines and no trailing one, so ["a", "b"] becomes
                // "a\nb".
                if (i > 0) {
                    content.append('\n');
                }
                content.append(lines.get(i));
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two lower-case hex digits, so the 32-byte digest gives
                // 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            ISecurityProxy securityProxy = RVProxy.get(ISecurityProxy.class);
            return securityProxy == null ? null : securityProxy.encryptString(hex.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
