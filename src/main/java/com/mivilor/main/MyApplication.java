/*
 * Installs the crash handler for the application context, then fills the static Config from
 * resources, the app's version, a private preferences file and the raw db properties resource.
 * saveToken writes the static User credentials and the current version name back into that same
 * preferences file. Config is filled once, in onCreate, before any activity starts.
 */
package com.mivilor.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mivilor.util.CrashHandler;
import com.mivilor.util.User;
import com.prinevo.thelib.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * Default Application
 */
public class MyApplication extends Application {
	@Override
    public void onCreate() {
    	super.onCreate();
    	
    	CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        
        initConfig();
    }
    
    public void saveToken() {
		// Same file that initConfig reads. A null User field is stored as an empty string, and
		// commit writes synchronously.
		SharedPreferences preferences = getSharedPreferences("com.mivilor.version_preferences", Context.MODE_PRIVATE);
		preferences.edit().
				putString("STORE_LOGIN_TOKEN", null == User.token ? "" : User.token).
				putString("STORE_LOGIN_USERNAME", null == User.username ? "" : User.username).
				putString("STORE_LOGIN_PASSWORD", null == User.password ? "" : User.password).
				putString("APP_LOCAL_DATA_VERSION", getAppVersionName()).
				commit();
	}
    
    
    private void initConfig() {
        //配置Application
    	Config.setApplication(this);
	   
    	String[] provinceArray = getResources().getStringArray(R.array.provinceServer);
        Config.setProvinceNameArray(provinceArray);
        //版本
        Config.setAppVersion(getAppVersionName());
        
        SharedPreferences settings = getSharedPreferences("com.mivilor.version_preferences", Context.MODE_PRIVATE);
        // Defaults to true when the key has never been stored.
        boolean isDownloadImg = settings.getBoolean("STORE_IS_DOWNLOAD_IMG", true);
		Config.setIsDownloadImg(isDownloadImg);
        //db.properties
        try{
	        Properties properties = new Properties();
	        InputStream in = getResources().openRawResource(R.raw.db);
	        try {
	        	properties.load(in);
	        } finally {
	        	// Runs even when load throws, so the stream is closed on both paths.
	        	in.close();
	        }
	        String chooseServer = properties.getProperty("ChooseServer");
	        Config.setIsChooseServer("true".equalsIgnoreCase(chooseServer));
	        String ndUpload = properties.getProperty("NDUpload");
	        Config.setNdUpload("true".equalsIgnoreCase(ndUpload));
	        String supportUpdate = properties.getProperty("SupportUpdate");
	        // Unlike the other flags, this one is on unless the value is "false" ignoring case. A
	        // missing key gives null, which compares unequal, so updates stay enabled.
	        Config.setSupportUpdate("false".equalsIgnoreCase(supportUpdate) ? false : true);
	        String banTel = properties.getProperty("BanTel");
	        Config.setBanTel("true".equalsIgnoreCase(banTel));
	        String unionKey = properties.getProperty("UnionKey");
	        Config.setUnionKey(unionKey);
	        String isPreinstall = properties.getProperty("isPreinstall");
	        Config.setIsPreinstall("true".equalsIgnoreCase(isPreinstall));
        }catch (Exception e) {
		}
        Config.setPackageName(getPackageName());
    }
    
    private String getAppVersionName() {
		String versionName = "";
		try{
			PackageManager pm =getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			// A null or empty versionName keeps "", as does any lookup failure, so callers never
			// get null.
			if (!TextUtils.isEmpty(pi.versionName)) {
				versionName = pi.versionName;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
   
}
