/*
 * Static helper that hashes a string with MD5 and returns the 32-character lowercase hex digest;
 * the constructor throws to block instantiation.
 */
package com.ixvilio.netdiscsdk.webdav.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MD5Utils {

    private MD5Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 获取密码的MD5值
     */
    public static String getMD5(final String password) {
        return new String(Hex.encodeHex(DigestUtils.md5(password)));
    }

}
