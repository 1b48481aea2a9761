/*
 * Declares attaching, detaching and notifying DownloaderObserver instances, the subject side of
 * that pair.
 */
package com.mellabex.youme.network.http;

public interface DownloaderSubject {
    void attach(DownloaderObserver observer);

    void detach(DownloaderObserver observer);

    void notifyObservers();
}
