/*
 * Media kinds the picker can request. Each carries the activity request code that starts its pick
 * and identifies its result; fromTypeCode returns null for unknown codes.
 */
package com.dl.core.tool.media;

public enum MediaPickType {
    MIME_IMAGE(10051), MIME_VIDEO(10052);

    private int code;

    MediaPickType(int code) {
        this.code = code;
    }

    public static MediaPickType fromTypeCode(int requestCode) {
        for (MediaPickType mediaPickType : MediaPickType.values()) {
            if (mediaPickType.getCode() == requestCode) {
                return mediaPickType;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }
}
