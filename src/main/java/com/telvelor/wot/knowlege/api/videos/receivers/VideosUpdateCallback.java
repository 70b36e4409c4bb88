/*
 * Two callbacks that report whether a videos update finished or failed.
 */
package com.telvelor.wot.knowlege.api.videos.receivers;

public interface VideosUpdateCallback {
    void onVideosUpdated();
    void onVideosFailed();
}
