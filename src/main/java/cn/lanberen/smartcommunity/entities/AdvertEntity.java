/*
 * Holds a banner advert's url, read-only through getUrl.
 */
package cn.lanberen.smartcommunity.entities;

/**
 * A banner advert.
 */
public class AdvertEntity {
    private String url;

    public String getUrl() {
        return url;
    }
}
