/*
 * Provides two independent services with no state shared between them. initLocation reports a
 * position in micro-degrees, first from the enabled providers' cached fixes and otherwise from the
 * first live fix. getLocationNameByLingTu turns such a position into a place name over HTTP. Each
 * call sets up its own listener or connection. The name lookup blocks on the network, which
 * Android refuses on the main thread, so it has to run elsewhere.
 */
package com.talnolin.ganzhoulife.widget;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.talnolin.ganzhoulife.utils.CommonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * The shop screens' location bar: finds the position and the name of the place there.
 */
public class LocalBar extends LinearLayout {

	public LocalBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Calls listener back with the last known position, or else with the next fix. */
	public void initLocation(final OnLocationChangeListener listener) {
		final LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// Only enabled providers are asked, in the order getProviders returns them. The first
		// non-null cached fix wins, and later providers are not queried once one is found.
		for (String provider : manager.getProviders(true)) {
			if (location == null) {
				location = manager.getLastKnownLocation(provider);
			}
		}
		if (location != null) {
			callBack(listener, location);
			return;
		}
		// With no cached fix, one listener is registered on every enabled provider. Whichever
		// provider reports first removes the listener from all of them. If no provider is enabled,
		// nothing is registered and listener is never called.
		LocationListener next = new LocationListener() {
			@Override
			public void onLocationChanged(Location fix) {
				manager.removeUpdates(this);
				callBack(listener, fix);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : manager.getProviders(true)) {
			// A minimum time and distance of zero ask for the first fix as soon as possible.
			// Passing the main looper runs the callback on the UI thread, so listener may touch
			// views.
			manager.requestLocationUpdates(provider, 0, 0, next, Looper.getMainLooper());
		}
	}

	private static void callBack(OnLocationChangeListener listener, Location location) {
		// Degrees are multiplied by 1E6 and the cast cuts toward zero, so a latitude of 12.3456789
		// becomes 12345678.
		listener.OnLocationChange((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	/** The name of the place nearest to the position (micro-degrees), from the LingTu reverse geocoding; null when unknown. */
	public String getLocationNameByLingTu(int latitude, int longitude) {
		try {
			// The micro-degree integers go out unchanged as the lat and lng query parameters.
			URLConnection connection = new URL(CommonUtils.serverBasePathUrl + "lingtu/rgeo?lat=" + latitude
					+ "&lng=" + longitude).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line of the body is taken as the name, and a blank line, as
			// CommonUtils.isBlank judges it, gives null.
			String name = reader.readLine();
			reader.close();
			return CommonUtils.isBlank(name) ? null : name;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
