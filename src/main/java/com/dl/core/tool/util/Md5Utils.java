package com.dl.core.tool.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * description：MD5工具类
 */
public class Md5Utils {

    /**
     * Returns a new digest on each call, so calls share no state. A missing algorithm becomes an
     * unchecked exception.
     */
    static MessageDigest getMd5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取字节数组的MD5消息摘要
     *
     * @param source 源字节数组
     * @return byte[]消息摘要
     */
    public static byte[] md5(byte[] source) {
        return getMd5Digest().digest(source);
    }

    /**
     * 获取字节数组的MD5值，转换为十六进制ASCII码字符串并返回
     *
     * @param source 源字节数组
     * @return 转换为十六进制ASCII码字符串并返回
     */
    public static String md5Hex(byte[] source) {
        // An MD5 digest is 16 bytes, giving 32 lowercase hex chars.
        return HexUtils.toHexString(md5(source));
    }

    /**
     * 以平台默认编码形式，获取字符串的MD5消息摘要
     *
     * @param source 源字符串
     * @return byte[]消息摘要
     */
    public static byte[] md5(String source) {
        // Uses the platform default charset, so the same text can hash differently where that
        // default differs.
        return md5(source.getBytes());
    }

    /**
     * 以平台默认编码形式，获取字符串的MD5值，转换为十六进制ASCII码字符串并返回
     *
     * @param source 源字符串
     * @return 转换为十六进制ASCII码字符串并返回
     */
    public static String md5Hex(String source) {
        return HexUtils.toHexString(md5(source));
    }
}
