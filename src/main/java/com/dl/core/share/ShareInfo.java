/*
 * Carries the data needed to share content to a platform: target platform, template id, link,
 * image by URL or local path, title, description and a map of extra string fields. Callers get a
 * ShareInfoBuilder from newBuilder, chain its setters and call build, which copies each builder
 * value into a new ShareInfo through the public setters. The built object stays mutable afterwards
 * through those same setters.
 */
package com.dl.core.share;

import java.util.Map;

/**
 * 分享所需要的信息封装
 */
public class ShareInfo {
    /**
     * 分享类型
     */
    private String sharePlatform;
    /**
     * 分享模板ID
     */
    private String templateId;
    /**
     * 分享Url
     */
    private String shareUrl;
    /**
     * 分享图片链接
     */
    private String imgUrl;
    /**
     * 分享图片路径
     */
    private String imgPath;
    /**
     * 分享标题
     */
    private String title;
    /**
     * 分享描述
     */
    private String des;
    /**
     * 其它分享所需要的字段
     */
    private Map<String, String> extra;

    /**
     * Starts a fresh builder with every field null, so any value the caller never sets is null in
     * the built object.
     */
    public static ShareInfoBuilder newBuilder() {
        return new ShareInfoBuilder();
    }

    public String getDes() {
        return des;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSharePlatform() {
        return sharePlatform;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Private, so instances come only from ShareInfoBuilder.build; it copies all eight builder
     * values through the public setters, field for field.
     */
    private ShareInfo(ShareInfoBuilder builder) {
        setSharePlatform(builder.sharePlatform);
        setTemplateId(builder.templateId);
        setShareUrl(builder.shareUrl);
        setImgUrl(builder.imgUrl);
        setImgPath(builder.imgPath);
        setTitle(builder.title);
        setDes(builder.des);
        // Stores the builder's map reference rather than a copy, so the built object and whoever
        // holds that map see the same entries.
        setExtra(builder.extra);
    }

    /**
     * Keeps its own copy of each field, and every setter returns the builder for chaining. build
     * can be called more than once, and each call yields a separate ShareInfo holding the values
     * present at that moment.
     */
    public static final class ShareInfoBuilder {
        private String sharePlatform;
        private String templateId;
        private String shareUrl;
        private String imgUrl;
        private String imgPath;
        private String title;
        private String des;
        private Map<String, String> extra;

        public ShareInfo build() {
            return new ShareInfo(this);
        }

        public ShareInfoBuilder des(String des) {
            this.des = des;
            return this;
        }

        public ShareInfoBuilder extra(Map<String, String> extra) {
            this.extra = extra;
            return this;
        }

        public ShareInfoBuilder imgPath(String imgPath) {
            this.imgPath = imgPath;
            return this;
        }

        public ShareInfoBuilder imgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        public ShareInfoBuilder sharePlatform(String sharePlatform) {
            this.sharePlatform = sharePlatform;
            return this;
        }

        public ShareInfoBuilder shareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public ShareInfoBuilder templateId(String templateId) {
            this.templateId = templateId;
            return this;
        }

        public ShareInfoBuilder title(String title) {
            this.title = title;
            return this;
        }
    }
}
