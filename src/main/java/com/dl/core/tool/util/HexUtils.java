/*
 * Converts between byte arrays and lowercase hex strings of two characters per byte.
 */
package com.dl.core.tool.util;

/**
 * description：Hex工具类
 */
public class HexUtils {

    /**
     * 将16进制字符串转换为字节数组
     * @param hex 16进制字符串
     * @return 字节数组
     */
    public static byte[] toByteArray(String hex) {
        byte [] result = new byte[hex.length()/2];
        for (int i = 0, k=0; i < result.length; i++) {
            // Characters are consumed in pairs, high nibble first, so "0aff" gives {0x0a, 0xff};
            // an odd trailing character is ignored.
            result[i] = (byte) ((Character.digit(hex.charAt(k++),16)<<4) | Character.digit(hex.charAt(k++),16));
        }
        return result;
    }

    /**
     * 将字节数组转换为16进制字符串
     * @param src 字节数组
     * @return 16进制字符串
     */
    public static String toHexString(byte[] src) {
        final String digits = "0123456789abcdef";
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < src.length; i++) {
            // The mask keeps four bits after >>> has sign-extended the byte, so -1 becomes "ff".
            hexString.append(digits.charAt((src[i] >>> 4) & 0xF));
            hexString.append(digits.charAt((src[i]) & 0xF));
        }
        return hexString.toString();
    }
}
