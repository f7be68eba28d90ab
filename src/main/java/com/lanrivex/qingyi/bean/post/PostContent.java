/*
 * Pairs a text string with an image string; both start null and are set without checks.
 */
package com.lanrivex.qingyi.bean.post;

public class PostContent {

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
