/*
 * Holds the single url field of an upload response, which must be prefixed with the host before
 * loading.
 */
package com.valbenex.assistant.android.bean;

/**
 * Result of an image upload: url is the stored path, relative to base_upaiyun_host.
 */
public class ImageInfo {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
