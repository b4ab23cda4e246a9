/*
 * Immutable slide record read by SlideViewPager: imgUrl is fetched for display, title becomes the
 * content description, and type and linkUrl are passed to the page opened on tap. The index
 * argument is not stored.
 */
package com.rallefen.smartts.android.custom.model;

/**
 * 轮播图片：index为轮播中的次序（按列表顺序显示），type为所属模块（main、exitandentry），linkUrl为点击后打开的页面
 */
public class Picture {
    private String title;
    private String imgUrl;
    private String linkUrl;
    private String type;

    public Picture(int index, String title, String imgUrl, String linkUrl, String type) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getType() {
        return type;
    }
}
