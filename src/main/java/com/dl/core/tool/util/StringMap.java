/*
 * Maps string keys to arbitrary values, with typed getters that convert each value through its
 * string form. It also has helpers that turn a flat string map into key1=value1&key2=value2 text
 * and back. Each numeric getter returns null when the value is missing or its text is empty, and
 * lets the parser's NumberFormatException through when the text is not a valid number.
 */
package com.dl.core.tool.util;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import java.util.HashMap;
import java.util.Map;

/**
 * StringMap
 * 泛型map，只有以字符串形式呈现的基础类型可以转换
 */
public class StringMap extends ArrayMap<String, Object> {
    public Boolean getBoolean(String key) {
        // The 0 and 1 shortcuts apply only to stored String values; an Integer 1 becomes the text
        // "1" below, which parseBoolean reads as false.
        if ("0".equals(get(key))) {
            return false;
        } else if ("1".equals(get(key))) {
            return true;
        }
        // parseBoolean returns true only for "true" in any letter case, and false for any other
        // non-empty text.
        return TextUtils.isEmpty(getString(key)) ? null : Boolean.parseBoolean(getString(key));
    }

    public Byte getByte(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Byte.parseByte(getString(key));
    }

    public Double getDouble(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Double.parseDouble(getString(key));
    }

    public Float getFloat(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Float.parseFloat(getString(key));
    }

    public Integer getInteger(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Integer.parseInt(getString(key));
    }

    public Long getLong(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Long.parseLong(getString(key));
    }

    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        // The cast is unchecked, so a map holding non-string entries is returned as it is.
        if (!(value instanceof Map)) {
            return null;
        }
        return (Map<String, String>) value;
    }

    public Short getShort(String key) {
        return TextUtils.isEmpty(getString(key)) ? null : Short.parseShort(getString(key));
    }

    public String getString(String key) {
        // Converts any value by string concatenation, so an Integer 5 yields "5"; a null value or
        // empty text yields null.
        return get(key) == null || TextUtils.isEmpty(get(key) + "") ? null : get(key) + "";
    }

    /**
     * 将map转化成string，格式为key1=value1&key2=value2
     *
     * @param map 键值对
     */
    public String mapToString(final Map<String, String> map) {
        if (null != map && map.size() > 0) {
            StringBuffer stringBuffer = new StringBuffer();

            // No escaping is done: keys or values containing & or = are written unchanged, and a
            // null value appears as the text null, in the map's key iteration order.
            for (String key : map.keySet()) {
                String value = map.get(key);

                // The separator is added only once the buffer already holds text.
                if (stringBuffer.toString() != null && stringBuffer.toString().length() > 0) {
                    stringBuffer.append("&" + key + "=" + value);
                } else {
                    stringBuffer.append(key + "=" + value);
                }
            }
            return stringBuffer.toString();
        } else {
            // Null or empty input gives an empty string.
            return "";
        }
    }

    /**
     * 将String转化成map
     */
    public Map<String, String> stringToMap(final String content) {
        Map<String, String> map = new HashMap<>();
        if (null != content && content.length() > 0) {
            // Input "a=1&b&=4&c=2=3" keeps only a=1: b has no =, =4 has an empty key, and c=2=3
            // splits into three parts.
            String[] contentArray = content.split("&");
            if (null != contentArray && contentArray.length > 0) {
                for (String item : contentArray) {
                    if (null != item && item.length() > 0) {
                        // A pair with an empty value, such as "d=", splits into a single part
                        // because String.split drops trailing empty strings, so it is skipped as
                        // well.
                        String[] pair = item.split("=");
                        if (null != pair && pair.length == 2) {
                            if (null != pair[0] && !pair[0].equals("")) {
                                map.put(pair[0], pair[1]);
                            }
                        }
                    }
                }
            }
        }
        // Always returns a new HashMap, which is empty for null or empty input.
        return map;
    }
}
