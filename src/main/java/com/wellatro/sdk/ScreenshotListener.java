/*
 * Callback receiving the file path of each detected screenshot.
 */
package com.wellatro.sdk;

interface ScreenshotListener {

    void onScreenshotDetected(String path);

}
