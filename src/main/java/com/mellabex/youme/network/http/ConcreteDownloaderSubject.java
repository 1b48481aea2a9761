package com.mellabex.youme.network.http;

import java.util.ArrayList;
import java.util.List;

/**
 * One download shared by several observers: each notify passes the download's tag and its
 * progress in percent.
 */
public class ConcreteDownloaderSubject implements DownloaderSubject {
	private final List<DownloaderObserver> observers = new ArrayList<DownloaderObserver>();
	private int tag;
	private int progress;

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public synchronized void attach(DownloaderObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public synchronized void detach(DownloaderObserver observer) {
		observers.remove(observer);
	}

	@Override
	public synchronized void notifyObservers() {
		for (DownloaderObserver observer : observers) {
			observer.update(tag, progress);
		}
	}
}
