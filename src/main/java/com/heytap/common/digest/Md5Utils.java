/*
 * Computes an MD5 digest of a string as lowercase hex, plus a shorter form cut from its middle;
 * both return an empty string when MD5 is unavailable.
 */
package com.heytap.common.digest;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Utils {

    /**
     * 获取 8~24内容
     */
    static String shortMd5(String string) {
        String md5Str = md5(string);
        if (!TextUtils.isEmpty(md5Str)) {
            // Keeps hex characters 8 through 23 of the 32-character digest, giving 16 characters;
            // an empty md5 result is returned unchanged.
            md5Str = md5Str.substring(8, 24);
        }
        return md5Str;
    }

    /**
     * MD5算法
     *
     * @param plainText 待计算摘要的明文
     * @return 十六进制摘要，失败时为空串
     */
    static String md5(String plainText) {
        String md5Str = "";
        byte[] tmp;
        StringBuilder buf;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Uses the platform default charset; a null input throws NullPointerException, which
            // is not caught here.
            digest.update(plainText.getBytes());
            tmp = digest.digest();
            buf = new StringBuilder();
            for (int i1 = 0; i1 < tmp.length; i1++) {
                int i = tmp[i1];//取第 i1 个字节
                if (i < 0) {
                    i += 256;//字节数向上转型
                }
                // Padding makes each byte add exactly two characters: byte 10 gives "0a", and byte
                // -1 becomes 255, giving "ff".
                if (i < 16) {
                    buf.append("0"); //不大于0F的数需要在前面补0
                }
                buf.append(Integer.toHexString(i));//将整形十进制i转换为16进制
            }
            md5Str = buf.toString();//32位十六进制
        } catch (
                NoSuchAlgorithmException ignore) {
        }
        return md5Str;
    }
}
