// Replacement for the unavailable castsdk library: the media (URL, type, title, icon) handed to the TV's player.
package com.castsdk.core;

public class MediaInfo {
    public final String url, mimeType, title, icon;

    private MediaInfo(Builder b) {
        url = b.url;
        mimeType = b.mimeType;
        title = b.title;
        icon = b.icon;
    }

    public static class Builder {
        private final String url, mimeType;
        private String title, icon;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
