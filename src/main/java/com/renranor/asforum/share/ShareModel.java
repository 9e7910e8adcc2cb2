/*
 * Plain holder for the content handed to ShareHelper, where only title, text and imageUrl are read
 * through accessors.
 */
package com.renranor.asforum.share;

import android.view.View;

/**
 * 分享实体类
 *
 */
public class ShareModel {
    private String title;
    private String text;
    /**
     * url, imagePath, site, siteUrl and view have no accessors in this class and appear only in
     * toString.
     */
    private String url;
    private String imageUrl;
    private String imagePath;
    private String site;
    private String siteUrl;
    private View view;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // Used by ShareHelper's log line; null fields print as "null".
        return "ShareModel [title=" + title + ", text=" + text + ", url="
                + url + ", imageUrl=" + imageUrl + ", ImagePath=" + imagePath
                + ", site=" + site + ", siteUrl=" + siteUrl + ", view=" + view
                + "]";
    }


}
