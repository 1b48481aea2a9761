/*
 * Observer callback that receives a read count and a total count.
 */
package com.mellabex.youme.network.http;

public interface DownloaderObserver {
    void update(int read, int count);
}
