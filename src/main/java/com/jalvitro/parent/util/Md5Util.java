/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, or an empty
 * string when the MD5 algorithm is unavailable.
 */
package com.jalvitro.parent.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * Md5单简加密
 *
 */
public class Md5Util {
    /**
     * 将字符串转为md5加密后的字符串
     *
     * @param str 需要转为md5加密后的字符串
     * @return md5后的十六进制字符串，失败时返回空字符串
     */
    public static String md5(String str) {
        MessageDigest md5;
        String result = "";
        try {
            md5 = MessageDigest.getInstance("MD5");
            try {
                md5.update(str.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte[] temp = md5.digest();// md5.digest() 该函数返回值为加密后的16个长度的哈希值,需要对这个进行一个编码
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < temp.length; offset++) {
                // Java bytes are signed, so negative values get 256 added, and values below 16 get
                // a leading zero to keep two digits per byte; -1 becomes "ff" and 10 becomes "0a".
                i = temp[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        return result;
    }
}
