package com.mivilor.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Global settings: server addresses, switches read from raw/db.properties and the running application.
 */
public class Config {
	/** host[:port] of the store servlets and wap pages; a setting that points at this machine. */
	public static String THE_MALL_SERVLET_IP = "127.0.0.1:8080";
	public static String THE_STORE_SERVLET_IP = "127.0.0.1:8080";
	public static String THE_MALL_WAPSERVLET_IP = "127.0.0.1:8080";
	public static String THE_STORE_WAPSERVLET_IP = "127.0.0.1:8080";
	private static final String SERVLET_PATH = "/centralmobile/servlet/CentralMobileFacadeServlet";

	private static MyApplication application;
	private static String[] provinceNameArray;
	private static String appVersion;
	private static String unionKey;
	private static String packageName;
	private static String uuid;
	private static boolean isDownloadImg = true;
	private static boolean isChooseServer;
	private static boolean ndUpload;
	private static boolean supportUpdate = true;
	private static boolean banTel;
	private static boolean isPreinstall;

	public static MyApplication app() {
		return application;
	}

	public static void setApplication(MyApplication app) {
		application = app;
	}

	public static String getServeltUrl(boolean isMall) {
		return "http://" + (isMall ? THE_MALL_SERVLET_IP : THE_STORE_SERVLET_IP) + SERVLET_PATH;
	}

	public static String getServeltUrl() {
		return getServeltUrl(true);
	}

	/** A device id made once and kept in the preferences. */
	public static synchronized String getUUid() {
		if (uuid == null) {
			SharedPreferences sp = application.getSharedPreferences("com.mivilor.version_preferences", Context.MODE_PRIVATE);
			uuid = sp.getString("DEVICE_UUID", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				sp.edit().putString("DEVICE_UUID", uuid).commit();
			}
		}
		return uuid;
	}

	public static String[] getProvinceNameArray() {
		return provinceNameArray;
	}

	public static void setProvinceNameArray(String[] array) {
		provinceNameArray = array;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static void setAppVersion(String version) {
		appVersion = version;
	}

	public static String getUnionKey() {
		return unionKey;
	}

	public static void setUnionKey(String key) {
		unionKey = key;
	}

	public static void setPackageName(String name) {
		packageName = name;
	}

	public static boolean isDownloadImg() {
		return isDownloadImg;
	}

	public static void setIsDownloadImg(boolean b) {
		isDownloadImg = b;
	}

	public static boolean isChooseServer() {
		return isChooseServer;
	}

	public static void setIsChooseServer(boolean b) {
		isChooseServer = b;
	}

	public static boolean ndUpload() {
		return ndUpload;
	}

	public static void setNdUpload(boolean b) {
		ndUpload = b;
	}

	public static boolean supportUpdate() {
		return supportUpdate;
	}

	public static void setSupportUpdate(boolean b) {
		supportUpdate = b;
	}

	public static void setBanTel(boolean b) {
		banTel = b;
	}

	public static void setIsPreinstall(boolean b) {
		isPreinstall = b;
	}
}
