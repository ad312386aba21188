/*
 * Receives an image's URL for two gestures: opening the image or saving it.
 */
package com.zalverel.tools;

/**
 * Told by MLWebView of a tap (launchImages) or a long press (saveImage) on an image.
 */
public interface ImageClickListener {
    void launchImages(String imageUrl);

    void saveImage(String imageUrl);
}
