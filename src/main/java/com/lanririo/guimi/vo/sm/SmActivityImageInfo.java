/*
 * An immutable holder for one activity image URL: the final field is set once by the constructor
 * and only read afterwards.
 */
package com.lanririo.guimi.vo.sm;

/** An activity image that the server offers for a screen type. */
public class SmActivityImageInfo {

    private final String imageUrl;

    public SmActivityImageInfo(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
