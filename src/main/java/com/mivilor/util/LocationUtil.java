/*
 * Maps provinces to 1-based ids by their position in Config.getProvinceNameArray() and finds the
 * device's province. locateProvinceID, run on a worker thread, gets a location from locate (a last
 * known fix, or else a live one waited for at most 15 seconds), reverse-geocodes it, matches the
 * area name with getProvinceID and posts the id to the handler from setmHandler. The listener and
 * latch fields hold the live request so stopLocation, guarded by this, can end it from any thread.
 * getProvinceId reads the saved choice instead of locating.
 */
package com.mivilor.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mivilor.main.Config;
import com.prinevo.thelib.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 省份与定位。省份 id 从 1 起，依次对应 Config.getProvinceNameArray()（res 的 provinceServer）。
 * 定位用 Android 的 LocationManager 取得位置，再用 Geocoder 把位置解析成省名。
 */
public class LocationUtil {

	/** 没有最近位置时，等待一次定位的最长时间 */
	private static final long LOCATE_TIMEOUT = 15000;

	private final Context context;
	private Handler mHandler;
	/**
	 * Both are non-null only while locate waits; stopLocation unregisters the listener and counts
	 * the latch down so the waiting thread wakes early.
	 */
	private LocationListener listener;
	private CountDownLatch latch;

	public LocationUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * 阻塞，须在工作线程调用。结果以 what=R.id.baidu_location_callback、obj=Long 省份 id
	 * 发给 setmHandler 设的 Handler，0 表示定位失败。
	 */
	public void locateProvinceID() {
		// Stays 0 on no fix, no Geocoder, no address or any exception, and a message is posted in
		// every case.
		long provinceId = 0;
		try {
			Location location = locate();
			if (location != null && Geocoder.isPresent()) {
				List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty() && list.get(0).getAdminArea() != null) {
					provinceId = getProvinceID(list.get(0).getAdminArea());
				}
			}
		} catch (Exception e) {
			TheLogger.log("locateProvinceID failed: " + e);
		}
		// Read once so the null check and the send use the same handler.
		Handler handler = mHandler;
		if (handler != null) {
			handler.obtainMessage(R.id.baidu_location_callback, Long.valueOf(provinceId)).sendToTarget();
		}
	}

	private Location locate() throws InterruptedException {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		List<String> providers = lm.getProviders(true);
		providers.remove(LocationManager.PASSIVE_PROVIDER);
		// The first non-null last known fix wins, however old it is.
		for (String provider : providers) {
			Location last = lm.getLastKnownLocation(provider);
			if (last != null) {
				return last;
			}
		}
		if (providers.isEmpty()) {
			return null;
		}
		// The one-element array lets the listener hand its fix back to this thread through a final
		// local.
		final Location[] result = new Location[1];
		final CountDownLatch wait = new CountDownLatch(1);
		LocationListener l = new LocationListener() {
			public void onLocationChanged(Location location) {
				result[0] = location;
				wait.countDown();
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		// Stopping first also counts down an earlier locate's latch, so that waiter returns
		// instead of hanging with its listener replaced.
		synchronized (this) {
			stopLocation();
			listener = l;
			latch = wait;
			for (String provider : providers) {
				// Callbacks run on the main looper because this thread is blocked in await and
				// could not deliver them.
				lm.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
			}
		}
		// Returns on the first fix, on stopLocation, or after 15000 ms, when result[0] is still
		// null.
		wait.await(LOCATE_TIMEOUT, TimeUnit.MILLISECONDS);
		stopLocation();
		return result[0];
	}

	/** 停止正在进行的定位；没有定位时什么也不做 */
	public synchronized void stopLocation() {
		if (listener != null) {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(listener);
			listener = null;
		}
		if (latch != null) {
			latch.countDown();
			latch = null;
		}
	}

	/** 地址解析成 {经度, 纬度}，失败返回 null。阻塞，须在工作线程调用。 */
	public String[] getCoordinate(String address) {
		try {
			if (Geocoder.isPresent()) {
				List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocationName(address, 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					return new String[] { String.valueOf(a.getLongitude()), String.valueOf(a.getLatitude()) };
				}
			}
		} catch (Exception e) {
			TheLogger.log("getCoordinate failed: " + e);
		}
		return null;
	}

	/** id 对应的省名，未知 id 得到 "" */
	public static String getProvinceName(long provinceId) {
		String[] names = Config.getProvinceNameArray();
		if (names != null && provinceId > 0 && provinceId <= names.length) {
			return names[(int) provinceId - 1];
		}
		return "";
	}

	/** 省名对应的 id；也认带后缀的名字（"广东省"、"上海市"）；未知为 0 */
	public static Long getProvinceID(String name) {
		String[] names = Config.getProvinceNameArray();
		if (names != null && name != null) {
			for (int i = 0; i < names.length; i++) {
				// Empty entries are skipped because every string starts with ""; otherwise the
				// first entry that prefixes the trimmed name wins.
				if (names[i].length() > 0 && name.trim().startsWith(names[i])) {
					return Long.valueOf(i + 1);
				}
			}
		}
		return Long.valueOf(0);
	}

	/** 保存的当前省份（MainActivity.saveNewProvice 写的 "province"），没有时为 1 */
	public static long getProvinceId() {
		Context app = Config.app();
		long provinceId = 0;
		if (app != null) {
			provinceId = app.getSharedPreferences("com.mivilor.version_preferences", Context.MODE_PRIVATE)
					.getLong("province", 0);
		}
		// A missing app context, missing key or non-positive saved value all give 1.
		return provinceId > 0 ? provinceId : 1;
	}
}
