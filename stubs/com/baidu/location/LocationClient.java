/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves. Between
 * start() and stop() it reports Android LocationManager's most recent last known location (GPS
 * only when the option opens it), once and then every scan span, to the registered listeners on
 * the main thread. With the address asked for, Android's Geocoder fills province, city and
 * district when it can. Without a known location (or without the location permission) it reports
 * a failed fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private volatile HandlerThread workerThread;
	private Handler worker;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (workerThread != null) {
			return;
		}
		workerThread = new HandlerThread("LocationClient");
		workerThread.start();
		worker = new Handler(workerThread.getLooper());
		worker.post(new Runnable() {
			@Override
			public void run() {
				report(locate());
				if (option.scanSpan >= 1000) {
					worker.postDelayed(this, option.scanSpan);
				}
			}
		});
	}

	public void stop() {
		if (workerThread == null) {
			return;
		}
		worker.removeCallbacksAndMessages(null);
		workerThread.quit();
		workerThread = null;
		worker = null;
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
					continue;
				}
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission: a failed fix
		}
		if (best == null) {
			return new BDLocation();
		}
		BDLocation result = new BDLocation(best.getLatitude(), best.getLongitude());
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context, Locale.getDefault())
						.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					result.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality());
				}
			} catch (IOException e) {
				// no address service: the fix keeps its coordinates only
			}
		}
		return result;
	}

	private void report(final BDLocation location) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (workerThread == null) {
					return; // stopped meanwhile
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
