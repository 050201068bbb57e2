/*
 * Converts between bytes and standard Base64 text, with optional gzip compression and an optional
 * character rotation. encode(byte[], int) and decode(char[]) do the real work, using map1 (index
 * to character) and map2 (character to index, -1 outside the alphabet), which the static block
 * fills once. The shift variants rotate each alphabet character whose index is divisible by three:
 * encode moves it back four places after encoding, and decode moves it forward before decoding. A
 * shifted string therefore only decodes correctly with shift set. compressAndEncode and
 * decodeAndUnCompress wrap this pipeline in gzip.
 */
package com.dl.core.tool.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Base64Util {
    public static final String CHARSET_UTF8 = "UTF-8";
    // Base64 alphabet and its reverse lookup table
    public static char[] map1;
    public static byte[] map2;

    static {
        // map1 is filled as A to Z, a to z, 0 to 9, then '+' and '/'. map2 is then indexed by
        // those characters, and every other ASCII slot stays -1.
        map1 = new char[64];
        int pos = 0;
        for (int ch = 'A'; ch <= 'Z'; ++ch) {
            map1[pos++] = (char) ch;
        }
        for (int ch = 'a'; ch <= 'z'; ++ch) {
            map1[pos++] = (char) ch;
        }
        for (int ch = '0'; ch <= '9'; ++ch) {
            map1[pos++] = (char) ch;
        }
        map1[pos++] = '+';
        map1[pos++] = '/';
        map2 = new byte[128];

        for (int i = 0; i < map2.length; ++i) {
            map2[i] = -1;
        }
        for (int i = 0; i < 64; ++i) {
            map2[map1[i]] = (byte) i;
        }
    }

    public static byte[] decode(String data) {
        return decode(data.toCharArray());
    }

    public static String decodeAndUnCompress(InputStream stream, boolean shift) throws Exception {
        String data = convertStreamToString(stream);
        LogUtil.d("data:" + data);
        return decodeAndUnCompress(data, shift);
    }

    public static byte[] decode(char[] data, boolean shift) {
        // The rotation is written back into the caller's array, so the char[] passed in is
        // changed. Padding '=' maps to -1 and is never rotated.
        if (shift) {
            // every third character is rotated forward by four positions before regular decoding
            for (int i = 0; i < data.length; ++i) {
                char ch = data[i];
                int index = map2[ch];
                if (index >= 0 && index < 64 && i % 3 == 0) {
                    index = index + 4;
                    // The index wraps around the alphabet: '/' at 63 goes to 67, and 67 minus 64
                    // is 3, which is 'D'.
                    if (index >= 64) {
                        index -= 64;
                    }
                    ch = map1[index];
                }
                data[i] = ch;
            }
        }

        return decode(data);
    }

    public static String decodeAndUnCompress(String data, boolean shift) throws Exception {
        byte[] compressed = decode(data, shift);

        byte[] result = new byte[0];
        ByteArrayInputStream byteStream = new ByteArrayInputStream(compressed);
        GZIPInputStream gzipStream = new GZIPInputStream(byteStream);
        byte[] buffer = new byte[1024];

        int read;
        try {
            // Each chunk read is appended by allocating a larger array and copying the old bytes
            // in, so result always holds exactly the bytes read so far.
            while ((read = gzipStream.read(buffer)) >= 0) {
                if (result.length != 0) {
                    byte[] grown = new byte[result.length + read];
                    System.arraycopy(result, 0, grown, 0, result.length);
                    result = grown;
                } else {
                    result = new byte[read];
                }
                System.arraycopy(buffer, 0, result, result.length - read, read);
            }
        } finally {
            gzipStream.close();
        }
        // The decompressed bytes are read as UTF-8, the charset that compressAndEncode writes
        // with.
        return new String(result, 0, result.length, CHARSET_UTF8);
    }

    public static char[] encode(byte[] data) {
        return encode(data, data.length);
    }

    public static char[] encode(byte[] data, int length) {
        char padding = '=';
        // dataLength counts the characters that carry data, and the rest of each four-character
        // group becomes '='. For 1 byte it is 2, giving "xx=="; for 2 bytes it is 3, giving
        // "xxx="; for 3 bytes it is 4, with no padding.
        int dataLength = (4 * length + 2) / 3;
        // Rounds the length up to whole groups of three bytes, each producing four characters.
        char[] result = new char[(length + 2) / 3 * 4];

        int inPos = 0;
        for (int outPos = 0; inPos < length; outPos += 4) {
            int first = data[inPos++] & 255;
            int second;
            // A missing second or third byte counts as 0, so the last group's bits are zero-filled
            // before the padding decides which characters appear.
            if (inPos < length) {
                second = data[inPos++] & 255;
            } else {
                second = 0;
            }

            int third;
            if (inPos < length) {
                third = data[inPos++] & 255;
            } else {
                third = 0;
            }

            // Splits 24 bits into four 6-bit indexes: the top 6 bits of the first byte; its low 2
            // bits with the top 4 of the second; the second's low 4 bits with the top 2 of the
            // third; and the third's low 6 bits.
            int index0 = first >>> 2;
            int index1 = (first & 3) << 4 | second >>> 4;
            int index2 = (second & 15) << 2 | third >>> 6;
            int index3 = third & 63;
            result[outPos] = map1[index0];
            result[outPos + 1] = map1[index1];
            char ch;
            if (outPos + 2 < dataLength) {
                ch = map1[index2];
            } else {
                ch = padding;
            }

            result[outPos + 2] = ch;
            if (outPos + 3 < dataLength) {
                ch = map1[index3];
            } else {
                ch = padding;
            }

            result[outPos + 3] = ch;
        }

        return result;
    }

    public static char[] encode(byte[] data, int length, boolean shift) {
        char[] result = encode(data, length);
        if (shift) {
            // every third character is rotated back by four positions in the alphabet
            for (int i = 0; i < result.length; ++i) {
                char ch = result[i];
                int index = map2[ch];
                try {
                    if (index >= 0 && index < 64 && i % 3 == 0) {
                        // The index wraps below zero: 'B' at index 1 goes to -3, and -3 plus 64 is
                        // 61, which is '9'. Decoding with shift moves '9' forward to 'B' again.
                        index -= 4;
                        if (index < 0) {
                            index += 64;
                        }
                        ch = map1[index];
                    }
                    result[i] = ch;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static byte[] decode(char[] data) {
        int length = data.length;
        // The input must be padded to a multiple of four characters. Any other length is rejected
        // here.
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        // Trailing '=' characters are dropped so that only data characters are decoded.
        while (length > 0 && data[length - 1] == '=') {
            --length;
        }

        // Each data character carries 6 bits. For "QQ==", 2 characters remain, and 2*3/4 = 1
        // output byte.
        int outLength = length * 3 / 4;
        byte[] result = new byte[outLength];
        int inPos = 0;
        int outPos = 0;

        while (inPos < length) {
            char c0 = data[inPos++];
            char c1 = data[inPos++];
            char c2;
            if (inPos < length) {
                c2 = data[inPos++];
            } else {
                // A short final group is completed with 'A', which is index 0 and adds no bits.
                c2 = 'A';
            }
            char c3;
            if (inPos < length) {
                c3 = data[inPos++];
            } else {
                c3 = 'A';
            }

            // Characters above 127 fall outside map2, so they are rejected before the lookup.
            if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            byte b0 = map2[c0];
            byte b1 = map2[c1];
            byte b2 = map2[c2];
            byte b3 = map2[c3];
            if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int second = (b1 & 15) << 4 | b2 >>> 2;
            int third = (b2 & 3) << 6 | b3;
            result[outPos++] = (byte) (b0 << 2 | b1 >>> 4);
            // These bounds checks stop a short final group from writing past outLength.
            if (outPos < outLength) {
                result[outPos++] = (byte) second;
            }
            if (outPos < outLength) {
                result[outPos++] = (byte) third;
            }
        }
        return result;
    }

    public static String encodeString(String data, boolean shift) {
        try {
            return new String(encode(data.getBytes(CHARSET_UTF8), shift));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String compressAndEncode(String data, boolean shift) {
        try {
            // The gzip stream is closed before toByteArray so that its trailer is written. This
            // method returns null on an I/O failure, while encodeString returns "".
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(data.getBytes(CHARSET_UTF8).length);
            GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
            gzipStream.write(data.getBytes(CHARSET_UTF8));
            gzipStream.close();
            byte[] compressed = byteStream.toByteArray();
            byteStream.close();
            return new String(encode(compressed, shift));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bytes become text in UTF-8, the charset that encodeString uses.
     */
    public static String decodeString(String data) {
        return new String(decode(data), Charset.forName(CHARSET_UTF8));
    }

    public static String decodeString(String data, boolean shift) {
        return new String(decode(data, shift), Charset.forName(CHARSET_UTF8));
    }

    public static String encodeString(String data) {
        try {
            return new String(encode(data.getBytes(CHARSET_UTF8)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static byte[] decode(String data, boolean shift) {
        return decode(data.toCharArray(), shift);
    }

    public static char[] encode(byte[] data, boolean shift) {
        return encode(data, data.length, shift);
    }

    public static String convertStreamToString(InputStream stream) throws Exception {
        // readLine drops line terminators, so multi-line input is joined into one string. The
        // reader uses the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder builder = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        stream.close();
        return builder.toString();
    }
}
