/*
 * Plain holder for a media item's title, its size and whether it is a video or music; it contains
 * no logic beyond getters and setters.
 */
package com.jaltanex.vdmpro.model;

public class MediaInfo {
    private MediaType type;
    private String title;
    private long size;

    public MediaType getType() {
        return type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public long getSize() {
        return size;
    }

    public static enum MediaType {
        VIDEO,
        MUSIC
    }
}
