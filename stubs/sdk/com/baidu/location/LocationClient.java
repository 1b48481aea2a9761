// Stand-in for the Baidu Location SDK's LocationClient: after start() hands the newest last-known LocationManager fix (Geocoder address if asked) to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (started) {
				BDLocation location = locate();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (!started) {
			started = true;
			// Posts one delivery per start, using the device's last known fix; unlike the SDK's
			// client, no new fix is sought.
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String[] providers = option.openGps ? new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER } : new String[] { LocationManager.NETWORK_PROVIDER };
		for (String provider : providers) {
			Location l = null;
			try {
				// Only the last known fix of each provider is read, and a missing permission or
				// provider is skipped. Coordinates are passed on unconverted, whatever type was
				// set.
				l = lm.getLastKnownLocation(provider);
			} catch (SecurityException e) {
			} catch (IllegalArgumentException e) {
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		BDLocation location = new BDLocation();
		if (best == null) {
			location.locType = BDLocation.TypeCriteriaException;
			return location;
		}
		location.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
				: BDLocation.TypeNetWorkLocation;
		location.latitude = best.getLatitude();
		location.longitude = best.getLongitude();
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
				if (found != null && !found.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i <= found.get(0).getMaxAddressLineIndex(); i++) {
						sb.append(found.get(0).getAddressLine(i));
					}
					location.addrStr = sb.toString();
				}
			} catch (IOException e) {
			}
		}
		return location;
	}
}
