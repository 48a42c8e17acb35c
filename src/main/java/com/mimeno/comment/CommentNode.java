package com.mimeno.comment;

/**
 * One comm element of a getcomments response: who wrote it, when, the text and the icon.
 */
public class CommentNode {

    private String from;
    private String date;
    private String text;
    private String icon;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
