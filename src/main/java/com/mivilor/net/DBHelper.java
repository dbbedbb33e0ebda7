/*
 * Sends remote method calls to a server as UTF-8 form posts carrying two fields: a method name and
 * the call's arguments serialized to XML by one shared XStream. callInterfaceObj and
 * callInterfaceStr serialize the arguments and hand them to execute, which builds the request with
 * createHttpPost and setMethodParamMap and runs it on a fresh client. The object variant parses
 * the reply with the same XStream and reports failures as ErrorMsg values, while the string
 * variant returns the body text through getResultString. A single shared Trader is filled by the
 * setTrader overloads and read through getTrader. Static helpers classify the active network by
 * name strings for timing logs and speed checks.
 */
package com.mivilor.net;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivilor.main.Config;
import com.mivilor.util.ErrorMsg;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.prinevo.mobile.vo.bussiness.Trader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class DBHelper {
	public static String url;
    public static boolean isUpdata = false;
	private static final String METHODNAME = "methodName";
	private static final String METHODBODY = "methodBody";

	private static final String TRADER_API_VERSION = "1.2.4";
	private static final String TRADER_CLIENT_NAME = "android";
	private static final String TRADER_PROTOCOL = "HTTPXML";
	private static final String TRADER_NAME = "android1MallSystem";
	private static final String TRADER_PASSWORD = "YOUR_TRADER_PASSWORD";

	/**
	 * One XStream is used both to serialize arguments and to parse replies. The static block below
	 * sets its aliases, allowed types and ErrorMsg converter once, so a new reply class must fall
	 * under the wildcard packages to be deserialized.
	 */
	private static final XStream xStream = new XStream(new DomDriver());

	/**
	 * One mutable Trader for the whole class. setTrader copies field values into it instead of
	 * keeping the caller's object, and getTrader returns this same instance.
	 */
	private static final Trader trader = new Trader();

	public static XStream getxStream() {
		return xStream;
	}

	static {
		// 将接口返回的ERROR对象,替换为ERRORMSG对象
		xStream.alias("error", ErrorMsg.class);
		// Only classes under the listed package wildcard and ErrorMsg are allowed; any other type
		// in a reply makes fromXML throw, which callInterfaceObj turns into a null result.
		xStream.allowTypesByWildcard(new String[] { "com.prinevo.mobile.vo.**", "com.mivilor.util.ErrorMsg" });
		// Treats ErrorMsg as a single text value, so the body of an error element becomes an
		// ErrorMsg that carries that text as its message.
		xStream.registerConverter(new SingleValueConverter() {

			@SuppressWarnings("rawtypes")
			@Override
			public boolean canConvert(Class type) {
				return type == ErrorMsg.class;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public String toString(Object value) {
				return value instanceof ErrorMsg ? value.toString() : null;
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Object fromString(String text) {
				ErrorMsg error = new ErrorMsg();
				error.setErrMsg(text);
				// Text containing one known server message gets code 301 and text containing a
				// second one gets 302. Any other text, or null, keeps whatever code a new ErrorMsg
				// starts with.
				if (text != null && text.contains("用户Token过期")) {
					error.setErrCode(301);
				} else if (text != null && text.contains("Trader出错或用户过期")) {
					error.setErrCode(302);
				}
				return error;
			}
		});
	}

	private DBHelper() {
	}

	public static void setTrader(Trader t) {
		trader.setLatitude(t.getLatitude());
		trader.setLongitude(t.getLongitude());
		trader.setUserToken(t.getUserToken());
		trader.setClientTelnetPhone(t.getClientTelnetPhone());
		trader.setProvinceId(t.getProvinceId());

		trader.setTraderName(t.getTraderName());
		trader.setTraderPassword(t.getTraderPassword());
		trader.setClientSystem(t.getClientSystem());
		trader.setClientVersion(t.getClientVersion());
		trader.setProtocol(t.getProtocol());
		trader.setInterfaceVersion(t.getInterfaceVersion());

		trader.setClientAppVersion(t.getClientAppVersion());
		trader.setDeviceCode(t.getDeviceCode());
		trader.setUnionKey(t.getUnionKey());
	}

	/**
	 * Resets the shared Trader to an anonymous identity. Location, user token, phone and province
	 * are cleared; the fixed name, password, client system, protocol and API version constants are
	 * filled in, together with the given OS version and device id and the app version and union
	 * key from Config.
	 */
	public static void setTrader(String systemVersion, String uuid) {
		trader.setLatitude(null);
		trader.setLongitude(null);
		trader.setUserToken(null);
		trader.setClientTelnetPhone(null);
		trader.setProvinceId(null);
		trader.setTraderName(TRADER_NAME);
		trader.setTraderPassword(TRADER_PASSWORD);
		trader.setClientSystem(TRADER_CLIENT_NAME);
		trader.setClientVersion(systemVersion);
		trader.setProtocol(TRADER_PROTOCOL);
		trader.setInterfaceVersion(TRADER_API_VERSION);
		trader.setClientAppVersion(Config.getAppVersion());
		trader.setDeviceCode(uuid);
		trader.setUnionKey(Config.getUnionKey());
	}

	public static Trader getTrader() {
		return trader;
	}

	/**
	 * Both the connect and socket-read timeouts are 120000 ms (two minutes). A read that stalls
	 * longer than that surfaces in execute as a SocketTimeoutException.
	 */
	private static HttpPost createHttpPost(String baseUrl) {
		 HttpPost postMethod = new HttpPost(baseUrl);
		 postMethod.setHeader(HTTP.CONTENT_TYPE,
		 "application/x-www-form-urlencoded; charset=UTF-8");

		 HttpParams httpParams = postMethod.getParams();
		 HttpConnectionParams.setConnectionTimeout(httpParams, 120000);
		 HttpConnectionParams.setSoTimeout(httpParams, 120000);
		return postMethod;
    }

	/**
	 * Each call builds a new client instance, so every request gets its own client object.
	 */
	public static HttpClient createHttpClient() {
		HttpClient client = new TheStoreHttpClient();
        return client;
    }

	/**
	 * Packs the name and XML body into the two form fields methodName and methodBody.
	 */
	private static HttpResponse execute(String baseUrl, String methodName,
			String methodBody) {

		HashMap<String, String> map = new HashMap<String, String>();
		map.put(METHODNAME, methodName);
		map.put(METHODBODY, methodBody);
		return execute(baseUrl, map);
	}

	/**
	 * Runs only when Wi-Fi is unavailable. It reads the preferred APN's proxy column and routes
	 * the client through that host on port 80. A blank or missing proxy leaves the client
	 * unchanged, and any exception is printed and ignored.
	 */
	private static void setProxy(Context context, HttpClient client) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo infoWifi = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!infoWifi.isAvailable()) {
				Uri uri = Uri.parse("content://telephony/carriers/preferapn");
				Cursor mCursor = context.getContentResolver().query(uri, null,
						null, null, null);
				if (mCursor != null && mCursor.moveToFirst()) {
					String proxyStr = mCursor.getString(mCursor
							.getColumnIndex("proxy"));
					if (proxyStr != null && proxyStr.trim().length() > 0) {
						HttpHost proxy = new HttpHost(proxyStr, 80);
						client.getParams().setParameter(
								ConnRoutePNames.DEFAULT_PROXY, proxy);
					}
					mCursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns every map entry into a form pair and sets a UTF-8 url-encoded body, with field order
	 * following HashMap iteration. A null map leaves the POST with no entity.
	 */
	private static void setMethodParamMap(HttpPost postMethod,
			HashMap<String, String> map) {
		try {
			if (map != null) {
				List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
				Iterator<Map.Entry<String, String>> it = map.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					BasicNameValuePair param = new BasicNameValuePair(entry
							.getKey(), entry.getValue());
					paramList.add(param);
				}
				postMethod.setEntity(new UrlEncodedFormEntity(paramList,
						HTTP.UTF_8));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the response, or null when the client throws. In the null case the request has been
	 * aborted and the client's connection manager shut down. Callers treat null as no response.
	 */
	public static HttpResponse execute(String baseUrl,
        HashMap<String, String> map) {
		HttpPost postMethod = createHttpPost(baseUrl);
		setMethodParamMap(postMethod, map);
		HttpClient client = createHttpClient();

		HttpResponse httpResponse = null;
		try {

			httpResponse = client.execute(postMethod);

			// A status other than 200 aborts the request, but the response object is still
			// returned to the caller.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				postMethod.abort();
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException and SocketTimeoutException both extend IOException, so their
			// catch blocks must come before the IOException one or the code will not compile. The
			// three handlers differ only in the logged text.
			Log.w("DBHelper", "Send HttpRequest ClientProtocolException");
			postMethod.abort();
			ClientConnectionManager manager = client.getConnectionManager();
			manager.shutdown();
		} catch (SocketTimeoutException e) {
			Log.w("DBHelper", "Send HttpRequest SocketTimeoutException");
			postMethod.abort();
			ClientConnectionManager manager = client.getConnectionManager();
			manager.shutdown();
		} catch (IOException e) {
			Log.w("DBHelper", "Send HttpRequest IOException");
			postMethod.abort();
			ClientConnectionManager manager = client.getConnectionManager();
			manager.shutdown();
		}
		return httpResponse;
	}

	/**
	 * 调用接口，以String的形式，返回httpResponse实体内容
	 * @param httpResponse
	 * @return
	 */
	public static String getResultString(HttpResponse httpResponse) {
		// Starts as an empty string, so a null response or entity, or any read error, yields ""
		// rather than null. Lines are rejoined with \n, so every line, including the last, ends in
		// a newline. Decoding uses the platform default charset.
		String result = "";
		InputStream is = null;
		try {
			is = httpResponse.getEntity().getContent();
	        BufferedReader bfrReader = new BufferedReader(
				new InputStreamReader(is));
			String tmp = "";
			StringBuffer sb = new StringBuffer();
			while ((tmp = bfrReader.readLine()) != null) {
				sb.append(tmp).append("\n");
			}
			bfrReader.close();
			is.close();
			result = sb.toString();
		} catch (Exception e) {
			Log.w("getResultString", "HttpResponse Exception");
		} finally {
			// Covers the case where reading threw before the close inside the try block.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		if (Config.isChooseServer()) {
			// 打印接口返回结果，因为Android 的 Logcat 对 Log 的长度有限制，所以只能采用循环的方式打印
			String logString = result;
			// Logs in 2000-character slices; for example, a 4500-character result prints as 2000,
			// then 2000, then 500 characters.
			while (logString.length() > 2000) {
				Log.i("getResultString", logString.substring(0, 2000));
				logString = logString.substring(2000);
			}
			Log.i("getResultString", logString);
		}
		return result;
	}
//采集响应时间，time 2013-1-10 after will be interrupt
private static final String COLLECT_RESP_TIME = "2013-01-10";
        /**
         * 调用接口服务并返回一个对象
         * 
         * @param methedName
         *            调用的方法名
         * @param isMall		是否商城app
         * @param objects
         *            参数
         * @return 返回服务端传回数据，错误会在返回实体中包含错误信息
         */
        public static Object callInterfaceObj(String methedName,boolean isMall, Object... objects) {
                // The Varargs are serialized as one XML array, and isMall picks which Config URL
                // is posted to. The method returns the parsed reply or an ErrorMsg: code 100 when
                // there is no response or no readable body, and code 200 when the body cannot be
                // parsed. A reply that is itself an error element comes back as an ErrorMsg from
                // the converter, so callers must check the returned type.
                long startAt = SystemClock.elapsedRealtime();
                // 序列化参数
                String methodBody = xStream.toXML((Object[]) objects);
                // 调用接口，获取返回结果
                HttpResponse httpResponse = execute(Config.getServeltUrl(isMall),methedName, methodBody);
                // Both this check and the missing-stream check below return the same code-100
                // ErrorMsg.
                if (null == httpResponse) {
                        printInterfaceLog(methedName, methodBody,"Server is no respond or Connection timeout");
                        return new ErrorMsg(100,"HttpRequest failed, method="+methedName);
                }

                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream ins = null;
                // Exceptions from getContent are swallowed and leave ins null, so the next check
                // reports code 100.
                if (httpEntity != null) {
                        try {
                                ins = httpEntity.getContent();
                        } catch (IllegalStateException e) {
                        } catch (IOException e) {
                        }
                }
                if (ins == null) {
                        printInterfaceLog(methedName, methodBody,
                                  "Server is no respond or Connection timeout");
             return new ErrorMsg(100, "HttpRequest failed, method="+ methedName);
                }

                // 反序列化方法返回的对象
                Object result = null;
                // Any parse failure, including a type outside the allowed wildcards, is swallowed
                // and leaves result null, which is reported below as code 200.
                try {
                        // 解析接口返回的 xml
                        result = xStream.fromXML(ins);
                } catch (Exception e) {
                } finally {
                        // Releases the entity before the stream is closed; IO errors from either
                        // release are ignored.
                        if (httpEntity != null) {
                                try {
                                       httpEntity.consumeContent();
                                } catch (IOException e) {
                                }
                        }
                        if (ins != null) {
                                try {
                                        ins.close();
                                } catch (IOException e) {
                                }
                        }
                }
			try {
                	// Timing is collected only while isCollectResponeTime is true, and it is
                	// printed only when Config.isChooseServer is set. The time is -1 when parsing
                	// produced nothing. Any exception here is ignored so that timing cannot change
                	// the call's result.
                	if (isCollectResponeTime()) {
                        long time = null == result ? -1 : SystemClock
                                        .elapsedRealtime() - startAt;
                        String netType = getConnectionTypeName();

                        if (Config.isChooseServer()) {
                                Log.d(DBHelper.class.getSimpleName(),
                                                "methodName=" + methedName + ", time="
                                                                + time + ", netType="
                                                                + netType);
                        }

                }
                } catch (Exception e) {
                	
                }
                // The logged and returned ErrorMsg text lists likely causes: an unparseable body,
                // mismatched model classes, or an error element the client does not map.
                if (result == null) {
                        String errStr = "Xsteam解析http响应失败,可能： \n1、返回了不能解析的标签(如纯字符串 、HTTP404).\n2、接口Jar与客户端Jar不一致.\n3、返回了<error/>标签, 但是客户端不关心此标签的内容(如<error>Trader出错或用户过期</error>).";
                        printInterfaceLog(methedName, methodBody, errStr);
                        return new ErrorMsg(200, errStr);
                } else {
                        printInterfaceLog(methedName, methodBody, result);
                        return result;
                }
        }

		/**
		 * 打印接口的方法名、参数和返回结果到 Log
		 * 
		 * @param methedName
		 *            方法名
		 * @param methodBody
		 *            参数的xml字符串
		 * @param methodResult
		 *            接口返回的结果
		 */
		private static void printInterfaceLog(String methedName,
				String methodBody, Object methodResult) {
			// Logs nothing unless Config.isChooseServer is set. Non-string results are
			// re-serialized to XML, so logged objects read like the wire format.
			if (Config.isChooseServer()) {
				String result;
				if (!(methodResult instanceof String)) {
					result = xStream.toXML(methodResult);
				} else {
					result = (String) methodResult;
				}

				StringBuilder logString = new StringBuilder();
				logString.append(" \n★★★★★★★★★★★★★【"
						+ Thread.currentThread().getName() + ", "
						+ Thread.currentThread().getId() + "】★★★★★★★★★★★★★\n");
				logString.append("★METHODNAME★\n").append(methedName
						+ "\n");
				logString.append("★METHODBODY★\n").append(methodBody
						+ "\n");
				logString.append("★METHODRESULT★\n").append(result
						+ "\n");
				logString.append("★★★★★★★★★★★★★【"
						+ Thread.currentThread().getName() + ", "
						+ Thread.currentThread().getId() + "】★★★★★★★★★★★★★\n ");

				// 因为Android 的 Logcat 对 Log 的长度有限制，所以循环打印
				while (logString.length() > 0) {
					// Each pass logs up to 2000 characters and then deletes them. delete(0, 2000)
					// clamps to the builder's length, so the last, shorter chunk empties the
					// builder and ends the loop.
					Log
							.i(
									DBHelper.class.getName(),
									logString
											.substring(
													0,
													logString.length() > 2000 ? 2000
															: logString
																	.length())
											.toString());
					logString.delete(0, 2000);
				}
			}
		}

	/**
	 * 是否采集响应时间
	 * @return
	 */
	public static boolean isCollectResponeTime() {
		// Stays -1 if the constant fails to parse, which makes the method return false. Otherwise
		// it is midnight of that day in the default time zone, and collection runs only while the
		// current time is earlier.
		long deadlineMillis = -1;
		try {
			deadlineMillis = new java.text.SimpleDateFormat("yyyy-MM-dd")
					.parse(COLLECT_RESP_TIME).getTime();
		} catch (java.text.ParseException e) {
		}
		return deadlineMillis > System.currentTimeMillis();
	}

	/**
	 * 当前网络是否较快，否则认为是网络繁忙
	 * @return 是否是快网络
	 */
	public static boolean isConnectFast() {
		// Slow means one of the four names 1xRTT, CDMA, EDGE or GPRS. Every other name, including
		// TYPE_WIFI, TYPE_UNKNOWN and the generic TYPE_MOBILE, counts as fast.
		String connectName = getConnectionTypeName();
		if ("TYPE_1xRTT".equals(connectName) || "TYPE_CDMA".equals(connectName)
				|| "TYPE_EDGE".equals(connectName) || "TYPE_GPRS".equals(connectName)) {
			return false;
		} else {
			return true;
		}
	}
	@SuppressWarnings("deprecation")
	public static String getConnectionTypeName(){
		// Uses the application context from Config. The result stays TYPE_UNKNOWN when there is no
		// active network, when the network is unavailable, or when its type is neither Wi-Fi nor
		// mobile.
		String netType="TYPE_UNKNOWN";
		ConnectivityManager connectivityManager = (ConnectivityManager) Config.app()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isAvailable()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType="TYPE_WIFI";
			} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// A mobile subtype not listed here, such as LTE, falls to default and keeps
				// TYPE_UNKNOWN, whereas NETWORK_TYPE_UNKNOWN maps to TYPE_MOBILE.
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType="TYPE_CDMA";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType="TYPE_EDGE";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType="TYPE_UMTS";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					netType="TYPE_EVDO_0";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netType="TYPE_EVDO_A";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType="TYPE_GPRS";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					netType="TYPE_HSDPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					netType="TYPE_HSPA";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					netType="TYPE_HSUPA";
					break;
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					netType="TYPE_MOBILE";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netType="TYPE_1xRTT";
					break;
				default:
					break;
				}
			} 
		}
		return netType;
	}

	public static boolean is2G3G(){
		String connectName = getConnectionTypeName();
		// True for anything other than Wi-Fi, including having no network at all (TYPE_UNKNOWN).
		return ("TYPE_WIFI".equals(connectName)) ? false : true;
	}
        /**
         * 调用接口服务并以字符串形式返回结果
         * 
         * @param methedName
         *            调用的方法名
         * @param objects
         *            参数
         * @return 服务端返回的内容，请求失败时为null
         */
        public static String callInterfaceStr(String methedName, Object... objects) {
                // Posts to Config's default URL with no choice of server. The reply is never
                // parsed, so an error element comes back as raw XML text.
                String methodBody = xStream.toXML((Object[]) objects);
                HttpResponse httpResponse = execute(Config.getServeltUrl(), methedName, methodBody);
    		if (null == httpResponse) {
    			return null;
    		}
    		// The result is null when no response arrived; otherwise it is the body text, which is
    		// "" if reading failed.
    		return getResultString(httpResponse);

    	}

}
