/*
 * Base activity that the app's screens extend: it wraps each screen's layout in a shared frame
 * with an optional title bar and bottom navigation bar, restores login and server settings after
 * the process is recreated, and keeps the cart badge in step with the cart. onCreate builds the
 * helpers and preference stores, then runs the data version check, the restore from preferences
 * and the restore from saved state, in that order. Cart changes go to the server through
 * MainAsyncTask when User.token is set; otherwise they go to a JSON list under "localCart" in the
 * cache preferences, which loginSuccess later uploads. Session values live in the static fields of
 * User, Cart, Config and DBHelper, so every screen sees the same values. List screens page through
 * startQuery, their own loadData and refreshListView, with a loading footer and scroll listeners
 * that read the shared paging counters.
 */
package com.torromex.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torromex.adapter.ListAdapterBase;
import com.torromex.provider.LocalKeyWordUtil;
import com.torromex.provider.LocalShakeProduct;
import com.mivilor.main.Config;
import com.mivilor.main.view.PullToRefreshAdapterViewBase;
import com.mivilor.net.DBHelper;
import com.mivilor.net.ImageLoaderUtil;
import com.mivilor.net.MainAsyncTask;
import com.mivilor.scan.camera.CameraManager;
import com.mivilor.util.CacheMgr;
import com.mivilor.util.Cart;
import com.mivilor.util.LocationUtil;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.prinevo.mobile.vo.bussiness.Trader;
import com.prinevo.mobile.vo.cart.AddProductResult;
import com.prinevo.mobile.vo.cart.CartVO;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.order.OrderVO;
import com.prinevo.mobile.vo.product.ProductVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Results posted to the handler reach handleResult through handleMessage. The activity is also the
 * click listener that the title, navigation and search setters below attach, so all of those
 * clicks arrive in onClick.
 */
public abstract class MainActivity extends Activity implements
		Handler.Callback, View.OnClickListener {

	/**
	 * 显示客服热线弹出框
	 */
	public static final int DIALOG_CUSTOMER_SERVICE_ID = 999;

	public int pageSize = 10; // 每页显示商品数
	/**
	 * Total item count reported by the last Page in refreshListView. It stays zero until a first
	 * page arrives, and the scroll listeners only ask for more while the adapter count is below
	 * it, so scrolling alone never starts the first request.
	 */
	public int totalSize = 0; // 单请求返回的商品总数
	/**
	 * Last page number the server returned. startQuery asks for currentPage + 1, and it resets
	 * this to 0 when the adapter is empty, so a fresh list always requests page 1.
	 */
	public int currentPage = 0; // 当前页
	/**
	 * Layouts that setContentView inflates into the title and bottom stubs. A value of -1 skips
	 * that stub, and both values are read only inside setContentView, so setTitleView and
	 * setBottomView must be called before it.
	 */
	private int titleResId = R.layout.common_title;
	private int bottomResId = R.layout.common_bottom;
	/**
	 * Shared Gson used to write the trader into the saved instance state and read it back.
	 */
	public static final Gson gson = new Gson();

	/**
	 * Loading footer, inflated once by setUpListView. refreshListView adds it on page 1 and
	 * removes it once every item is loaded.
	 */
	private LinearLayout footLoadingView;
	/**
	 * Set by startQuery and cleared by refreshListView. Both scroll listeners check it so that
	 * reaching the bottom again does not send a second request while one is pending.
	 */
	private boolean isLoading = false;

	/**
	 * Root view inflated from the layout passed to setContentView, returned by getBody.
	 */
	private View body;
	public InputMethodManager imm;
	public LocationUtil locationUtil;
	public Util util;
	public ImageLoaderUtil imageLoader;
	public LocalShakeProduct localShakeProduct;
	public LocalKeyWordUtil localKeyWordUtil;
	/**
	 * Handler on the main thread with this activity as its callback. The logged-out branch of
	 * addProduct posts from a worker thread through it, so the badge is updated on the UI thread.
	 */
	protected Handler handler;
	/**
	 * Holds the login fields, the province and the stored data version, and survives app updates.
	 * spCache holds the logged-out cart and is wiped whenever the app version changes.
	 */
	public SharedPreferences sp;
	public SharedPreferences spCache;
	/**
	 * Minimum raw-Y movement, in pixels, between two move events before the touch listener in
	 * setUpListView switches the condition panel.
	 */
	private final int touchSlop = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content is set, and content is only
		// set later, when the subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		util = new Util(this);
		imageLoader = new ImageLoaderUtil();
		imm = ((InputMethodManager) getSystemService("input_method"));
		sp = getSharedPreferences("com.mivilor.version_preferences", MODE_PRIVATE);
		spCache = getSharedPreferences("com.mivilor.version_preferences_cache",
				MODE_PRIVATE);
		localShakeProduct = new LocalShakeProduct(this);
		localKeyWordUtil = new LocalKeyWordUtil(this);
		locationUtil = new LocationUtil(this);
		handler = new Handler(this);
		// The version check runs first because it may clear spCache, including the local cart,
		// before anything reads it. The preference restore then fills User, and the saved-state
		// restore runs last so that values saved before the process was killed override both.
		checkLocalDataVersion();
		restoreUserFromSp();
		restoreIfKilled(savedInstanceState);
	}

	/**
	 * 针对视图进行封装
	 */
	@Override
	public final void setContentView(int layoutResID) {
		// Every screen gets the common frame, and the requested layout goes into its body stub.
		// The method is final so a subclass cannot skip the frame.
		super.setContentView(R.layout.common_frame);

		if (titleResId != -1) {
			ViewStub title = (ViewStub) findViewById(R.id.title_stub);
			title.setLayoutResource(titleResId);
			title.inflate();
			// The title is inflated before this call so that setTitle can find the title text
			// view. The app name is only a default that a screen can overwrite after
			// setContentView returns.
			setTitle(R.string.app_name);
		}

		ViewStub bodyStub = (ViewStub) findViewById(R.id.body_stub);
		bodyStub.setLayoutResource(layoutResID);
		body = bodyStub.inflate();

		if (bottomResId != -1) {
			ViewStub bottom = (ViewStub) findViewById(R.id.bottom_stub);
			bottom.setLayoutResource(bottomResId);
			bottom.inflate();
			// This runs only after the bottom layout is inflated, because setNavigationButton
			// looks up the navigation buttons by id.
			setNavigationButton();
		}
	}

	/**
	 * 检查本地数据版本信息，如果版本不同，则清除缓存，并对本地数据进行更新
	 * 
	 * @return 当前的版本是否发生改变，true：是（有新的APP版本，需要更新本地数据），false：否
	 */
	private boolean checkLocalDataVersion() {
		boolean changed = false;
		// On first install no version is stored, so oldVer is null and the equals check fails. A
		// fresh install is therefore treated as a version change, and the hook receives a null old
		// version.
		String oldVer = sp.getString("APP_LOCAL_DATA_VERSION", null);
		if (!Config.getAppVersion().equals(oldVer)) {
			changed = true;
		}
		if (changed) {
			sp.edit().putString("APP_LOCAL_DATA_VERSION", Config.getAppVersion())
					.commit(); // 更新本地数据版本
			// Clearing spCache also drops any cart built while logged out. CacheMgr is then
			// emptied, and subclasses get a chance to migrate through onAppVersionChanged.
			spCache.edit().clear().commit(); // 清除本地缓存数据
			CacheMgr.removeAllCache(); // 清除缓存
			onAppVersionChanged(oldVer, Config.getAppVersion());
		}
		return changed;
	}

	/**
	 * 退出程序，关闭相机并结束当前进程
	 */
	private void exitApp() {
		// Ends the whole app: it asks ActivityManager to restart this package, closes the camera
		// driver only if a CameraManager instance exists, and exits the VM with status 0.
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.restartPackage(getPackageName());
		if (CameraManager.get() != null)
			CameraManager.get().closeDriver();
		System.gc();// 回收资源
		System.exit(0);// 正常退出程序
		finish();
	}

	/**
	 * 当APP版本发生更新时（APP第一次安装和APP版本有更新时，都会发生更新），调用该函数
	 * 
	 * @param oldVer
	 *            旧的版本版本信息
	 * @param newVer
	 *            新的APP版本信息
	 */
	public void onAppVersionChanged(String oldVer, String newVer) {
	}

	@Override
	public void finish() {
		// Each time this activity finishes, the keyboard is hidden first, then location updates
		// are stopped and the image memory cache is cleared.
		if (imm.isActive()) {
			View focusView = getCurrentFocus();
			if (focusView != null) {
				imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
			}
		}
		locationUtil.stopLocation();
		imageLoader.clearMemoryCache();
		super.finish();
	}

	public void addTitleView(View v) {
		// Needs a title layout that contains common_title_add_linear. The container stays hidden
		// until a view is added here.
		LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.common_title_add_linear);
		mLinearLayout.setVisibility(View.VISIBLE);
		mLinearLayout.addView(v);
	}

	/**
	 * 在Activity中，如果设置了下层View的OnClick事件，此方法可以用于处理OnClick()回调。
	 * 如果 Activity中未设置OnClick事件，那么View 交由该方法处理
	 */
	public void onClick(View v) {
		// Handles the bottom navigation buttons and the back button in the title. A subclass that
		// overrides this can pass ids it does not handle to super to keep this navigation.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.navigation_home_btn:
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			break;
		case R.id.navigation_type_btn:
			intent.setClass(this, TypeFirstActivity.class);
			startActivity(intent);
			break;
		case R.id.navigation_cart_btn:
			intent.setClass(this, CartActivity.class);
			startActivity(intent);
			break;
		case R.id.navigation_more_btn:
			intent.setClass(this, MoreActivity.class);
			startActivity(intent);
			break;
		case R.id.navigation_user_btn:
			intent.setClass(this, MyStoreActivity.class);
			// The personal page goes through startActivityForLogin, so a user without a token
			// lands on the login screen first.
			startActivityForLogin(intent);
			break;
		case R.id.common_title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 统一处理消息，子类通过重写handleResult处理具体的消息
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		// Any exception thrown by handleResult is swallowed. It is only logged when
		// Config.isChooseServer() is true. Returning false lets Handler call its own
		// handleMessage, which does nothing for a plain Handler.
		try {
			handleResult(msg);
		} catch (Exception e) {
			// 调试模式下，记录log，便于进行问题的定位
			if (Config.isChooseServer()) {
				Log.e(MainActivity.class.getSimpleName(), "HandleMessage Exception");
				Log.e(MainActivity.class.getSimpleName(), Log.getStackTraceString(e));
			}
		}
		return false;
	}

	/**
	 * A subclass that overrides this should pass add_cart_success to super, or the logged-out
	 * add-to-cart flow will never update the badge or close its progress dialog.
	 */
	public void handleResult(Message msg) {
		switch (msg.what) {
		case R.id.add_cart_success:// 添加到购物车成功
			// msg.obj is the full size of the local cart list, posted by addProduct. It replaces
			// the badge total instead of adding to it.
			Cart.cartTotal = (Integer) msg.obj;
			setCartImage();
			showToast(R.string.search_buy_succes);
			cancelProgress();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// The receiver is registered here and unregistered in onPause, so only the activity in the
		// foreground reacts to cart broadcasts.
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_GETCARTCOUNT_SUCCESS");
		filter.addAction("MALL_CART_GETSESSIONCART_SUCCESS");
		registerReceiver(this.loginSuccessReceiver, filter);
		// Cart.cartTotal is static and may have changed while another screen was in front.
		setCartImage();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		setCartImage();
	}

	@Override
	protected void onPause() {
		// The managed progress dialog is removed so it does not outlive the visible screen.
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is ignored.
		cancelProgress();
		try {
			unregisterReceiver(this.loginSuccessReceiver);
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Receives the plain count broadcast by getCartCount and the full CartVO broadcast by
	 * getSessionCart. Both update the badge.
	 */
	private BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if ("BROADCAST_GETCARTCOUNT_SUCCESS".equals(intent.getAction())) {
				int cartCount = intent.getIntExtra(
						"CART_GETCARTCOUNT.cartCount", 0);
				// If the count extra is missing, the default of 0 hides the badge.
				setCartImage(Long.valueOf(cartCount));
			} else if ("MALL_CART_GETSESSIONCART_SUCCESS".equals(intent
					.getAction())) {
				TheLogger.log("login Success Receiver");
				CartVO cartVO = (CartVO) intent
						.getSerializableExtra("CART_GETSESSIONCART.cartVO");
				if (cartVO != null) {
					MainActivity.this.setCartImage(cartVO.getTotalquantityMall());
					
					// The cart screen also receives the whole CartVO so it can redraw its list,
					// not just the badge.
					if (MainActivity.this instanceof CartActivity) {
						((CartActivity)MainActivity.this).setCart(cartVO);
					}
				}

			}
		}
	};

	/**
	 * 更改省份请求服务器
	 */
	public void changeProvince(long provinceID, Handler handler,
			int handlerCallbackId) {
		// When logged in, the server is asked to change the province. The result is posted to the
		// given handler under R.id.user_changeprovince, not under handlerCallbackId.
		if (User.token != null) {
			TheLogger.log("登录状态切换省份");
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"changeProvince", handler, R.id.user_changeprovince,
					String.valueOf(provinceID));
			mainAsyncTask.execute(new Object[] { User.token,
					Long.valueOf(provinceID) });
		} else {
			TheLogger.log("未登录时切换省份");
			// Gson returns null for the empty-string default, so a missing cart falls through to
			// the branch that switches directly.
			List<ProductVO> productVOList = new Gson().fromJson(spCache
					.getString("localCart", ""),
					new TypeToken<List<ProductVO>>() {
					}.getType());
			// The two id lists stay parallel by index. The local cart stores one entry per unit,
			// so a product added three times appears three times.
			List<Long> productIds = new ArrayList<Long>();
			List<Long> merchantIds = new ArrayList<Long>();
			if (productVOList != null && productVOList.size() > 0) {
				for (ProductVO productVO : productVOList) {
					productIds.add(productVO.getProductId());
					merchantIds.add(productVO.getMerchantId());
				}
				TheLogger.log("未登录时切换省份，判断购物车有无数据");
				MainAsyncTask mainAsyncTask = new MainAsyncTask(
						"updateCartProductUnlogin", handler,
						R.id.user_updatecartproductunlogin, String.valueOf(provinceID));
				mainAsyncTask.execute(new Object[] { DBHelper.getTrader(),
						productIds, merchantIds, provinceID });
			} else {
				TheLogger.log("购物车无数据, 直接切换");
				// With an empty local cart no request is made. The caller's callback id is posted
				// at once, carrying the province id in msg.obj.
				Message msg = handler.obtainMessage(handlerCallbackId);
				msg.obj = provinceID;
				msg.sendToTarget();
			}
		}
	}

	public void saveNewProvice(long provinceId) {
		// Updates the in-memory province and persists it under "province", then confirms with a
		// toast.
		User.provinceId = provinceId;
		TheLogger.log("saveNewProvice provinceId="+provinceId);
		sp.edit().putLong("province", provinceId).commit();
		showToast(R.string.homepersonal_changeprovince_success);
	}

	/**
	 * Builds the managed dialogs opened through showDialog. The exit dialog and the progress
	 * dialog are dropped with removeDialog, so they are built again the next time they are shown.
	 */
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The call button sends ACTION_CALL, which dials at once and needs the CALL_PHONE
		// permission.
		case MainActivity.DIALOG_CUSTOMER_SERVICE_ID : {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("客服热线")
				   .setMessage("每日9:00-21:00\n400-000-0000")
				   .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
						   MainActivity.this.startActivity(intent);
					   }
				   })
				   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int which) {
						   dialog.cancel();
					   }
				   });
			dialog = builder.create();
			break;
		}
		case R.id.exit_application_dialog:
			int exit_message = 0;
			// The message is chosen when the dialog is built, so it reflects whether the user was
			// logged in at that moment.
			if (User.token != null) {
				exit_message = R.string.exit_content_login;
			} else {
				exit_message = R.string.exit_content;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setMessage(exit_message);
			builder.setNegativeButton(R.string.exit_no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// removeDialog is used rather than dismiss so that the next exit
							// dialog is rebuilt with the current login state.
							MainActivity.this
									.removeDialog(R.id.exit_application_dialog);
						}
					});
			builder.setPositiveButton(R.string.exit_yes,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							exitApp();
						}
					});
			dialog = builder.create();
			break;
		case R.id.show_process:
			ProgressDialog p = new ProgressDialog(this); 
			p.setMessage(getResources().getString(R.string.loading_net));
			dialog = p;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	// ---------------------------------------数据重载----------------------------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the static session fields that are lost when the system kills the process.
		// restoreIfKilled reads them back under the same keys, so the key names in both methods
		// must match.
		if (outState != null) {
			outState.putString("user.token", User.token);
			String trader = gson.toJson(DBHelper.getTrader());
			outState.putString("user.trader", trader);
			outState.putLong("user.provinceId", User.provinceId);
			outState.putString("user.serverip", Config.THE_MALL_SERVLET_IP);
			outState.putString("user.wapserverip",
					Config.THE_MALL_WAPSERVLET_IP);
			outState.putString("user.logincocode", User.logincocode);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method, so a tap on empty space
		// hides the keyboard.
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);// 隐藏键盘
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 杀死进程后的恢复方案
	 */
	private void restoreIfKilled(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String token = savedInstanceState.getString("user.token");
			String trader = savedInstanceState.getString("user.trader");
			long province = savedInstanceState.getLong("user.provinceId");
			String serverIP = savedInstanceState.getString("user.serverip");
			String wapServerIp = savedInstanceState
					.getString("user.wapserverip");
			String logincocode = savedInstanceState.getString("user.logincocode");

			// Each saved value overwrites the static state only when it is present. A trader JSON
			// that fails to parse is ignored, and the current trader is kept.
			if (token != null) {
				User.token = token;
			}
			if (trader != null) {
				try {
					DBHelper.setTrader(gson.fromJson(trader, Trader.class));
				} catch (Exception e) {
				}
			}
			if (serverIP != null) {
				Config.THE_MALL_SERVLET_IP = serverIP;
			}
			if (wapServerIp != null) {
				Config.THE_MALL_WAPSERVLET_IP = wapServerIp;
			}
			// A missing key reads as 0, and 0 falls back to province 1.
			if (province != 0) {
				User.provinceId = province;
			} else {
				User.provinceId = 1;
			}
			if (logincocode != null) {
				User.logincocode = logincocode;
			}
		}
		// This runs even without saved state. It fills in the trader's client version and UUID
		// whenever the app version is unset, which relies on DBHelper.getTrader() never returning
		// null.
		if (DBHelper.getTrader().getClientAppVersion() == null) {
			DBHelper.setTrader(Util.getAndroidSystemVersion(),
					Config.getUUid());
		}
	}

	// 从SP中恢复登录信息
	private void restoreUserFromSp() {
		// 如果User.token为null，则表示为未登录状态，此时，在SP中获取User相关信息，判断User是否已经登录，如果登录了则对相关数据进行赋值
		if (User.token == null) {
			// The empty default means that a missing stored token leaves the user logged out. The
			// other login fields are copied only when a token exists.
			String tokenFromSp = sp.getString(
					"STORE_LOGIN_TOKEN", "");
			if (!TextUtils.isEmpty(tokenFromSp)) {
				User.token = tokenFromSp;
				User.cocode = sp.getString(
						"STORE_LOGIN_COCODE", "");
				// The login company code starts out equal to the stored company code.
				User.logincocode = User.cocode;
				User.userIcon = sp.getString(
						"STORE_LOGIN_ICON", "");
				User.username = sp.getString(
						"STORE_LOGIN_USERNAME", "");
				User.password = sp.getString(
						"STORE_LOGIN_PASSWORD", "");
			}
		}
		// The province is always reset from LocationUtil, even when logged in. restoreIfKilled may
		// then replace it with the saved value.
		User.provinceId = LocationUtil.getProvinceId();
	}

	public View getBody() {
		return body;
	}

	// ---------------------------------------设置页面属性----------------------------------------------------------------------------------------------

	/**
	 * 需要登陆的业务统一使用该函数
	 */
	public void startActivityForLogin(Intent intent) {
		// Without a token, the intent is retargeted to the login screen and the original component
		// goes in as the USER_ACTION extra. Other extras on the intent are kept. If the intent had
		// no component, the extra is null and only a log line notes it.
		if (TextUtils.isEmpty(User.token)) {
			ComponentName orignalCN = intent.getComponent();
			if (orignalCN == null) {
				Log.e("debug", "ComponentName is Null!");
			}
			intent.setClass(this, UserLandActivity.class);
			intent.putExtra("USER_ACTION", orignalCN);
		}
		startActivity(intent);
	}

	/** 判断是否有网络连接 */
	public boolean isConnectNet() {
		// True only when an active network exists and reports itself available.
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/** 判断 wifi 是否打开 */
	public boolean isConnectWifi() {
		// Looks only at the Wi-Fi network type. Available means a connection is possible, which is
		// not the same as being connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi != null && wifi.isAvailable()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the clear button only while the field has text, according to Util.isEmpty.
	 */
	public void cleanEditText(final EditText editText, final Button button) {

		// The state is set right away so the button matches any text already in the field. The
		// watcher repeats the same check on each edit.
		if (!Util.isEmpty(editText)) {
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					editText.setText("");
				}
			});

		} else {
			button.setVisibility(View.GONE);

		}

		// 为文本框添加文本改变事件处理器
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Util.isEmpty(editText)) {
					button.setVisibility(View.VISIBLE);
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							editText.setText("");
						}
					});

				} else {
					button.setVisibility(View.GONE);

				}

			}
		};
		editText.addTextChangedListener(textWatcher);

	}

	/**
	 * 跳转到首页
	 */
	public void intentHome() {
		// Opens the home screen and closes this one.
		this.startActivity(new Intent(this, HomeActivity.class));
		this.finish();// 跳转结束后，马上关闭当前Activity
	}

	public void showProgress() {
			// Uses the managed dialog with id show_process, built in onCreateDialog.
			// cancelProgress removes it again.
			showDialog(R.id.show_process);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_LONG).show();
	}

	public void cancelProgress() {
		// removeDialog simply returns when no dialog with this id exists, so callbacks and onPause
		// can call this freely.
		removeDialog(R.id.show_process);
	}

	public void addProduct(ProductVO productVO) {
		Integer buyCount = 1;
		// The product's shopping count is used only when it is above 1. For example, a count of 3
		// buys 3, while null or 0 buys 1.
		if (productVO.getShoppingCount() != null && productVO.getShoppingCount() > 1) {
			buyCount = productVO.getShoppingCount();
		}
		addProduct(productVO, buyCount);
	}

	public void addProduct(ProductVO productVO, Integer buyQuantity) {
		addProduct(productVO, buyQuantity, null);
	}
	
	/**
	 * 添加购物车
	 * 
	 * @param productVO
	 */
	public void addProduct(final ProductVO productVO, final Integer buyQuantity,
			final AddProductCallback callbcak) {// 添加购物车
		// When logged in there are three server paths: a promotion id containing "landingpage"
		// (checked case-insensitively), any other promotion id, and no promotion id. All three
		// share the same result handling.
		if (User.token != null) {
			showProgress();
			// 如果商品的promotionId不为空，则走活动下单流程，否则走普通下单流程
			if (!TextUtils.isEmpty(productVO.getPromotionId())) {
				String promotionId = productVO.getPromotionId();
				if (promotionId.toLowerCase().contains("landingpage")) {
					MainAsyncTask mainAsyncTask = new MainAsyncTask(
							"addLandingpageProduct",
							new MainAsyncTask.AsyncTaskCallback() {
								// A null result only closes the progress dialog. Result code 1
								// adds buyQuantity to the badge and runs the callback. Any other
								// code shows the server's error text.
								public void callBack(Object obj) {
									cancelProgress();
									if (obj != null) {
										AddProductResult result = (AddProductResult) obj;
										if (result.getResultCode() == 1) {
											showToast(R.string.search_buy_succes);
											setCartImage(Long.valueOf(buyQuantity), true);
											// 回调方法
											if (callbcak != null) {
												callbcak.success();
											}
										} else {
											showToast(result.getErrorInfo());
										}
									}
								}

								// Called when the request is rejected for the session: the user is
								// logged out and the login screen is opened through its action
								// string.
								public boolean interceptCallBack() {
									logoutSuccess();
									cancelProgress();
									startActivity(new Intent(
											"com.torromex.main.UserLandActivity"));
									return false;
								}
							});
					mainAsyncTask.execute(new Object[] { User.token,
							productVO.getProductId(),
							productVO.getMerchantId(), Long.valueOf(buyQuantity),
							productVO.getPromotionId() });
				} else {
					MainAsyncTask mainAsyncTask = new MainAsyncTask(
							"addPromotionProduct",
							new MainAsyncTask.AsyncTaskCallback() {
								public void callBack(Object obj) {
									cancelProgress();
									if (obj != null) {
										AddProductResult result = (AddProductResult) obj;
										if (result.getResultCode() == 1) {
											showToast(R.string.search_buy_succes);
											setCartImage(Long.valueOf(buyQuantity), true);
											// 回调方法
											if (callbcak != null) {
												callbcak.success();
											}
										} else {
											showToast(result.getErrorInfo());
										}
									}
								}

								public boolean interceptCallBack() {
									logoutSuccess();
									cancelProgress();
									startActivity(new Intent(
											"com.torromex.main.UserLandActivity"));
									return false;
								}
							});
					mainAsyncTask.execute(new Object[] { User.token,
							productVO.getProductId(),
							productVO.getMerchantId(), Long.valueOf(buyQuantity),
							productVO.getPromotionId() });
				}
			} else {
				MainAsyncTask mainAsyncTask = new MainAsyncTask(
						"addNormalProduct",
						new MainAsyncTask.AsyncTaskCallback() {
							public void callBack(Object obj) {
								cancelProgress();
								if (obj != null) {
									AddProductResult result = (AddProductResult) obj;
									if (result.getResultCode() == 1) {
										showToast(R.string.search_buy_succes);
										setCartImage(Long.valueOf(buyQuantity), true);
										// 回调方法
										if (callbcak != null) {
											callbcak.success();
										}
									} else {
										showToast(result.getErrorInfo());
									}
								}
							}

							public boolean interceptCallBack() {
								logoutSuccess();
								cancelProgress();
								startActivity(new Intent(
										"com.torromex.main.UserLandActivity"));
								return false;
							}
						});
				mainAsyncTask.execute(new Object[] { User.token,
						productVO.getProductId(), productVO.getMerchantId(),
						Long.valueOf(buyQuantity) });
			}
		} else {// 未登陆
			// When logged out, the JSON cart is rewritten on a worker thread. The lock on
			// MainActivity.class keeps two adds, even from different screens, from overwriting
			// each other's list.
			showProgress();
			new Thread(new Runnable() {

				public void run() {
					synchronized (MainActivity.class) {
					List<ProductVO> productVOList = null;
					try {
						productVOList = new Gson().fromJson(spCache
								.getString("localCart", ""),
								new TypeToken<List<ProductVO>>() {
								}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (productVOList == null) {
						productVOList = new ArrayList<ProductVO>();
					}
					// One copy is appended per unit. For example, a quantity of 3 adds three
					// identical entries, and the badge counts entries.
					for (int i = 0; i < buyQuantity; i++) {
						productVOList.add(productVO);
					}
					// commit writes synchronously, which is acceptable here because this runs off
					// the main thread.
					spCache.edit()
							.putString("localCart",
									new Gson().toJson(productVOList)).commit();

					// The new total goes back through the handler to handleResult on the main
					// thread, which also closes the progress dialog. The optional callback is not
					// called on this path.
					Message message = handler.obtainMessage();
					message.what = R.id.add_cart_success;
					message.obj = productVO == null ? 0 : productVOList.size();
					handler.sendMessage(message);
					}
				}
			}).start();

		}
	}

	/**
	 * 购物车状态初始化
	 */
	public void setCartImage() {
		// Views without the navigation bar have no badge, and then nothing happens.
		TextView cartTextView = (TextView) findViewById(R.id.navigation_cart_num);
		if (cartTextView != null) {
			// Totals above 99 show "N", totals from 10 to 99 use the wide background, and totals
			// from 1 to 9 use the small one. Zero or below hides the badge. For example, 150 shows
			// "N" and 42 shows "42" on cart_num_big.
			if (Cart.cartTotal > 99) {
				cartTextView.setVisibility(View.VISIBLE);
				cartTextView.setBackgroundResource(R.drawable.cart_num);
				cartTextView.setText("N");
			} else if (Cart.cartTotal > 9) {
				cartTextView.setVisibility(View.VISIBLE);
				cartTextView.setBackgroundResource(R.drawable.cart_num_big);
				cartTextView.setText(String.valueOf(Cart.cartTotal));
			} else if (Cart.cartTotal > 0) {
				cartTextView.setVisibility(View.VISIBLE);
				cartTextView.setBackgroundResource(R.drawable.cart_num);
				cartTextView.setText(String.valueOf(Cart.cartTotal));
			} else {
				cartTextView.setVisibility(View.GONE);
			}
			cartTextView.postInvalidate(); // 刷新
		}
	}

	public void setCartImage(Long cartTotal) {
		// Replaces the shared total, for values that come from the server or from the local list
		// size.
		Cart.cartTotal = cartTotal;
		setCartImage();
	}

	/**
	 * 设置购物车状态
	 * 
	 * @param cartTotal
	 *            设置购物车数量
	 * @param isAdd
	 *            是否添加进购物车
	 */
	public void setCartImage(Long cartTotal, boolean isAdd) {
		// Adds to the current total when isAdd is true. For example, a badge of 5 plus a purchase
		// of 2 shows 7.
		if (isAdd) {
			Cart.cartTotal = Cart.cartTotal
					+ cartTotal;
		} else {
			Cart.cartTotal = cartTotal;
		}
		setCartImage();
	}


	// ---------------------------------------设置页面元素，包括"头部, 页脚"----------------------------------------------------------------------------------------------
	public void setImageButton(int id) {
		Button mButton = (Button) findViewById(R.id.common_title_image_btn);
		if (mButton != null)
			if (id == -1) {
				mButton.setVisibility(View.GONE);
			} else {
				mButton.setBackgroundResource(id);
				mButton.setVisibility(View.VISIBLE);
				mButton.setOnClickListener(this);
			}
	}

	public void setBottomView(int resId) {
		// Only takes effect if called before setContentView. A value of -1 drops the bottom bar.
		this.bottomResId = resId;
	}

	public void setTitleView(int resId) {
		// Only takes effect if called before setContentView. A value of -1 drops the title bar.
		this.titleResId = resId;
	}

	public void setLeftButton() {
		setLeftButton(R.drawable.common_left_btn_selector);
	}
	
	public void setLeftButton(int id) {
		Button mButton = (Button) findViewById(R.id.common_title_left_btn);
		if (mButton != null) {
			mButton.setBackgroundResource(id);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}
	
	public void clearLeftSquareButton(){
		// The clear methods blank the text and hide the button. The set methods show it and send
		// its clicks to this activity's onClick.
		Button mButton = (Button) findViewById(R.id.common_title_left_square_btn);
		if(mButton != null){
			mButton.setText("");
			mButton.setVisibility(View.GONE);
		}
	}

	public void setLeftSquareButton(int id) {
		Button mButton = (Button) findViewById(R.id.common_title_left_square_btn);
		if (mButton != null) {
			mButton.setText(id);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}

	public void setLeftSquareButton(String text) {
		Button mButton = (Button) findViewById(R.id.common_title_left_square_btn);
		if (mButton != null) {
			mButton.setText(text);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}
	
	public void clearRightSquareButton(){
		Button mButton = (Button) findViewById(R.id.common_title_right_square_btn);
		if(mButton != null){
			mButton.setText("");
			mButton.setVisibility(View.GONE);
		}
	}

	public void setRightSquareButton(int id) {
		Button mButton = (Button) findViewById(R.id.common_title_right_square_btn);
		if (mButton != null) {
			mButton.setText(id);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}

	public void setRightSquareButton(String text) {
		Button mButton = (Button) findViewById(R.id.common_title_right_square_btn);
		if (mButton != null) {
			mButton.setText(text);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}
	
	public void clearRightLongButton(){
		Button mButton = (Button) findViewById(R.id.common_title_right_long_btn);
		if(mButton != null){
			mButton.setText("");
			mButton.setVisibility(View.GONE);
		}
	}

	public void setRightLongButton(int id) {
		Button mButton = (Button) findViewById(R.id.common_title_right_long_btn);
		if (mButton != null) {
			mButton.setText(id);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}

	public void setRightLongButton(String text) {
		Button mButton = (Button) findViewById(R.id.common_title_right_long_btn);
		if (mButton != null) {
			mButton.setText(text);
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
	}

	public void setLogo() {
		ImageView logoImageView = (ImageView) findViewById(R.id.common_logo);
		if (logoImageView != null) {
			logoImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int resStrId) {
		TextView mTextView = (TextView) findViewById(R.id.common_title_tv);
		if (mTextView != null) {
			mTextView.setText(resStrId);
		}
	}

	public void setTitle(String resStr) {
		TextView mTextView = (TextView) findViewById(R.id.common_title_tv);
		if (mTextView != null) {
			mTextView.setText(resStr);
		}
	}

	/**
	 * 设置页底菜单，并添加点击监听
	 */
	public void setNavigationButton() {
		// Navigation is wired only for the default bottom layout. A custom bottom layout gets no
		// listeners and no highlight.
		if (bottomResId == R.layout.common_bottom) {
			RelativeLayout homeButton = (RelativeLayout) findViewById(R.id.navigation_home_btn);
			RelativeLayout typeButton = (RelativeLayout) findViewById(R.id.navigation_type_btn);
			RelativeLayout cartButton = (RelativeLayout) findViewById(R.id.navigation_cart_btn);
			RelativeLayout scanButton = (RelativeLayout) findViewById(R.id.navigation_user_btn);
			RelativeLayout moreButton = (RelativeLayout) findViewById(R.id.navigation_more_btn);

			TextView homeTextView = (TextView) findViewById(R.id.navigation_home_tv);
			TextView typeTextView = (TextView) findViewById(R.id.navigation_type_tv);
			TextView cartTextView = (TextView) findViewById(R.id.navigation_cart_tv);
			TextView scanTextView = (TextView) findViewById(R.id.navigation_user_tv);
			TextView moreTextView = (TextView) findViewById(R.id.navigation_more_tv);

			homeButton.setOnClickListener(this);
			typeButton.setOnClickListener(this);
			scanButton.setOnClickListener(this);
			cartButton.setOnClickListener(this);
			moreButton.setOnClickListener(this);

			// 根据当前页面高亮对应的菜单项
			if (MainActivity.this instanceof HomeActivity) {
				homeButton.setBackgroundResource(R.drawable.navigation_homebutton_press);
				homeTextView.setTextColor(MainActivity.this.getResources()
						.getColor(R.color.navigation_press));
			} else if (MainActivity.this instanceof TypeFirstActivity
					|| MainActivity.this instanceof TypeSecondActivity) {
				typeButton.setBackgroundResource(R.drawable.navigation_typebutton_press);
				typeTextView.setTextColor(MainActivity.this.getResources()
						.getColor(R.color.navigation_press));
			} else if (MainActivity.this instanceof CartActivity) {
				cartButton.setBackgroundResource(R.drawable.navigation_cartbutton_press);
				cartTextView.setTextColor(MainActivity.this.getResources()
						.getColor(R.color.navigation_press));
			} else if (MainActivity.this instanceof MyStoreActivity) {
				scanButton.setBackgroundResource(R.drawable.navigation_userbutton_press);
				scanTextView.setTextColor(MainActivity.this.getResources()
						.getColor(R.color.navigation_press));
			} else if (MainActivity.this instanceof MoreActivity) {
				moreButton.setBackgroundResource(R.drawable.navigation_morebutton_press);
				moreTextView.setTextColor(MainActivity.this.getResources()
						.getColor(R.color.navigation_press));
			}
			// The badge is refreshed because it has only just been inflated.
			setCartImage();
		}
	}

	public void setSearchView() {
		ViewStub title = (ViewStub) findViewById(R.id.common_title_search);
		// A ViewStub can be inflated only once, because afterwards it is replaced in the layout. A
		// second call would find no stub.
		View inflate = title.inflate();
		EditText et = (EditText) inflate
				.findViewById(R.id.type_keyword_search_edittext);
		// The search field cannot be edited or focused, so a tap goes to onClick and the keyboard
		// never opens.
		et.setInputType(InputType.TYPE_NULL);
		et.setMovementMethod(null);
		et.setOnClickListener(this);
		et.setFocusable(false);
	}

	public TextView setProviceBtn() {
		return setProviceBtn(null);
	}

	public TextView setProviceBtn(String proviceStr) {
		TextView provinceTextView = null;
		View linearlayout = this.findViewById(R.id.common_title_province_btn);
		if (linearlayout != null) {
			linearlayout.setVisibility(View.VISIBLE);
			linearlayout.setOnClickListener(this);
			provinceTextView = (TextView) linearlayout
					.findViewById(R.id.common_title_province_tv);
			String proviceName = null;
			// A null argument shows the name of the current User.provinceId.
			if (proviceStr == null) {
				proviceName = LocationUtil.getProvinceName(User.provinceId);
			} else {
				proviceName = proviceStr;
			}
			provinceTextView.setText(proviceName);

			// Right padding is 5 unless this is the home screen and the name has at least 3
			// characters. For example, on the home screen a 2-character name gets 5 and a
			// 3-character name gets 0.
			if (proviceName == null || (proviceName.length() < 3)
					|| !(this instanceof HomeActivity)) {
				linearlayout.setPadding(0, 0, 5, 0);
			} else {
				linearlayout.setPadding(0, 0, 0, 0);
			}
		}
		// Returns null when the title layout has no province button.
		return provinceTextView;
	}

	public void setFavoirateButton(boolean showShare) {
		Button mButton = (Button) findViewById(R.id.common_title_favoirate);
		if (mButton != null) {
			mButton.setVisibility(View.VISIBLE);
			mButton.setOnClickListener(this);
		}
		// The share button appears only on request, but the favourite button and the container are
		// shown in every case.
		if (showShare) {
			Button mButton1 = (Button) findViewById(R.id.common_title_share);
			if (mButton1 != null) {
				mButton1.setVisibility(View.VISIBLE);
				mButton1.setOnClickListener(this);
			}
		}
		View view = findViewById(R.id.common_title_cart_and_favoirate);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取待支付订单数量
	 */
	public void getUnPayMallOrder() {
		// The count starts from 0 on every call. When logged in, the count is rebuilt starting
		// with page 1.
		if (User.token == null) {
			Cart.mall_order_count = 0L;
		} else {
			Cart.mall_order_count = 0L;
			getUnPayMallOrder(1);
		}
	}

	/**
	 * 递归获取待支付订单数量
	 * 
	 * @param page
	 */
	private void getUnPayMallOrder(final int page) {
		// Each page is requested separately, and its result decides whether the next page is
		// requested, so the pages are walked one after another.
		MainAsyncTask mainAsyncTask = new MainAsyncTask(
				"getMyOrderListByToken",
				new MainAsyncTask.AsyncTaskCallback() {
					public void callBack(Object obj) {
						getUnPayMallOrderResult(obj, page);
					}

					public boolean interceptCallBack() {
						logoutSuccess();
						cancelProgress();
						startActivity(new Intent(MainActivity.this,
								UserLandActivity.class));
						return false;
					}
				});
		// The page argument advances with each step. The result handler only continues when a page
		// comes back with exactly 5 orders.
		mainAsyncTask.execute(new Object[] { User.token, 4,
				0, 2, page, 5 });
	}

	/**
	 * 未支付订单总数
	 * 
	 * @param result
	 * @param page
	 */
	private void getUnPayMallOrderResult(Object result, int page) {
		// 过滤一天以内的订单，如果存在一天以内的未支付订单，则继续向下一页进行查询；如果都是一天以前的订单，则停止查询，返回结果
		long intervalTime = 24 * 60 * 60 * 1000;
		@SuppressWarnings("unchecked")
		Page<OrderVO> orderVOPage = (Page<OrderVO>) result;
		// A null page or a null order list ends the walk without notifying the personal page.
		if (orderVOPage != null) {
			boolean allMatches = true;
			List<OrderVO> orderList = orderVOPage.getObjList();
			if (orderList != null) {
				for (int i = 0; i < orderList.size(); i++) {
					OrderVO ov = orderList.get(i);
					Date createTime = ov.getOrderCreateTime();
					Date date = new Date();
					// The first order older than a day stops the scan, which relies on the newest
					// orders coming first. Younger orders add one to the count when their status
					// string matches the pending-settlement label.
					long interval = date.getTime() - createTime.getTime();
					if (interval >= intervalTime) {// 超过一天，说明接下来的订单创建时间都超过一天，所以就不继续向下进行遍历
						allMatches = false;
						break;
					} else {
						if ("待结算".equals(ov.getOrderStatusForString())) {
							Cart.mall_order_count += 1L;
						}
					}
				}
				int totalSize = orderVOPage.getTotalSize();
				int pageSize = orderVOPage.getPageSize();
				boolean isFinal;
				// This is the last page once page × pageSize reaches the total. For example, page
				// 2 with a page size of 5 and a total of 12 gives 10, which is below 12, so the
				// walk continues if every order was recent and 5 were returned.
				if (page * pageSize >= totalSize) {
					isFinal = true;
				} else {
					isFinal = false;
				}
				if (!isFinal && allMatches && orderList.size() == 5) {
					getUnPayMallOrder(page + 1);
				} else if (this instanceof MyStoreActivity) {
					MyStoreActivity myStore = (MyStoreActivity) this;
					myStore.setMallNumber();
				}
			}
		}
	}

	/**
	 * Implemented by each screen to look up and set up its views.
	 */
	public abstract void initViews();

	/**
	 * 登录成功，同步购物车
	 */
	public void loginSuccess() {
		// Kept so that a local cart the store did not take is put back, to be merged again at the
		// next login or cart load.
		final String localCart = spCache.getString("localCart", "");
		// Entries without a promotion id are uploaded as normal products, and the rest as
		// promotion products. Each entry counts as quantity 1, because the local cart already
		// holds one entry per unit.
		List<ProductVO> productVOList = new Gson().fromJson(
				localCart,
				new TypeToken<List<ProductVO>>() {
				}.getType());
		if (productVOList != null && productVOList.size() > 0) {// 如果本地购物车有数据
			List<Long> productIdsNormal = new ArrayList<Long>();
			List<Long> merchantIdsNormal = new ArrayList<Long>();
			List<Long> quantitysNormal = new ArrayList<Long>();

			final List<Long> productIdsPromotion = new ArrayList<Long>();
			final List<Long> merchantIdsPromotion = new ArrayList<Long>();
			final List<Long> quantitysPromotion = new ArrayList<Long>();
			final List<String> promotionsPromotion = new ArrayList<String>();
			for (int i = 0, size = productVOList.size(); i < size; i++) {
				if (TextUtils.isEmpty(productVOList.get(i).getPromotionId())) {
					productIdsNormal.add(productVOList.get(i).getProductId());
					merchantIdsNormal.add(productVOList.get(i).getMerchantId());
					quantitysNormal.add(1L);
				} else {
					productIdsPromotion.add(productVOList.get(i).getProductId());
					merchantIdsPromotion.add(productVOList.get(i).getMerchantId());
					quantitysPromotion.add(1L);
					promotionsPromotion.add(productVOList.get(i).getPromotionId());
				}
			}
			// Normal products are uploaded first. The promotion upload starts from inside that
			// request's callback, so the two requests run in order, and getSessionCart refreshes
			// the badge after the last one.
			if (productIdsNormal.size() != 0) {// 有正常下单商品
				MainAsyncTask mainAsyncTask = new MainAsyncTask("addNormalProducts",
						new MainAsyncTask.AsyncTaskCallback() {
							public void callBack(Object obj) {
								if (obj == null) {
									// A null result puts back the full original JSON, promotion
									// items included, so the whole local cart is uploaded again
									// later.
									spCache.edit().putString("localCart", localCart).commit();
								}
								if (productIdsPromotion
										.size() != 0) {// 有活动下单商品
									MainAsyncTask mainAsyncTask = new MainAsyncTask(
											"addLandingpageProducts",
											new MainAsyncTask.AsyncTaskCallback() {
												public void callBack(Object obj) {
													if (obj == null) {
														spCache.edit().putString("localCart", localCart).commit();
													}
													getSessionCart();
												}
											});
									mainAsyncTask.execute(new Object[] { User.token,
											productIdsPromotion,
											merchantIdsPromotion, quantitysPromotion,
											promotionsPromotion });
								} else {// 无活动下单商品
									getSessionCart();
								}
							}

							public boolean interceptCallBack() {
								spCache.edit().putString("localCart", localCart).commit();
								logoutSuccess();
								cancelProgress();
								startActivity(new Intent(
										"com.torromex.main.UserLandActivity"));
								return false;
							}
						});
				mainAsyncTask.execute(new Object[] { User.token,
						productIdsNormal, merchantIdsNormal, quantitysNormal });
				// The local cart is removed as soon as the request starts. Only the callbacks
				// write it back, on a null result or a rejected session.
				spCache.edit().remove("localCart").commit();
			} else if (productIdsPromotion.size() != 0) {// 无正常下单商品，有活动下单商品
				MainAsyncTask mainAsyncTask = new MainAsyncTask(
						"addLandingpageProducts",
						new MainAsyncTask.AsyncTaskCallback() {
							public void callBack(Object obj) {
								if (obj == null) {
									spCache.edit().putString("localCart", localCart).commit();
								}
								getSessionCart();
							}

							public boolean interceptCallBack() {
								spCache.edit().putString("localCart", localCart).commit();
								logoutSuccess();
								cancelProgress();
								startActivity(new Intent(
										"com.torromex.main.UserLandActivity"));
								return false;
							}
						});
				mainAsyncTask.execute(new Object[] { User.token, productIdsPromotion,
						merchantIdsPromotion, quantitysPromotion, promotionsPromotion });
				spCache.edit().remove("localCart").commit();
			}
		} else {// 本地购物车没有数据
			// With nothing stored locally, the cart is just fetched from the server.
			getSessionCart();
		}
	}
	
	/**
	 * LoadMore数据
	 * 
	 * @param pageNumberToQuery
	 *            请求的页码
	 */
	public void loadData(int pageNumberToQuery) {
		// List screens override this to request the given page. Their result path must then call
		// refreshListView, which clears isLoading.
		Log.w("Main", "loadData should be overrided");
	}
	
	/**
	 * 发起LoadMore请求
	 * 
	 * @param listview
	 * @param baseAdapter
	 */
	public void startQuery(ListView listview, BaseAdapter baseAdapter) {
		// An empty adapter means a fresh query: the counters and the footer are reset, so the next
		// request is page 1.
		if (baseAdapter.getCount() == 0) {
			currentPage = 0;
			totalSize = 0;
			listview.removeFooterView(footLoadingView);
		}
		int nextPage = currentPage + 1;
		// The flag is set before loadData is called, so a scroll event during the call cannot
		// start a second request.
		isLoading = true;
		loadData(nextPage);// 请求nextPage页的数据
	}

	/**
	 * 刷新ListView数据
	 * 
	 * @param listview
	 * @param baseAdapter
	 * @param page
	 */
	public void refreshListView(final ListView listview, final BaseAdapter baseAdapter, Page page) {
		// This runs for every result. A null page only ends the loading state and leaves the
		// counters as they were.
		isLoading = false; // 表示loading结束
		cancelProgress();
		if (page != null) {// 请求正常返回
			totalSize = page.getTotalSize();
			currentPage = page.getCurrentPage();

			// The footer is added back on the first page, when the list has none.
			if (currentPage == 1 && listview.getFooterViewsCount() == 0) {
				listview.addFooterView(footLoadingView, null, false);
			}

			// 列表类型为2时，每个item包含两条数据，数量需乘以2
			int currentSize = baseAdapter.getCount();
			// In grid mode each row holds two items, so the row count is doubled before it is
			// compared with the total. For example, 6 rows against a total of 12 removes the
			// footer.
			if (baseAdapter instanceof ListAdapterBase 
					&& ((ListAdapterBase)baseAdapter).getListType() == ListAdapterBase.TYPE_GRID_VIEW) {
				currentSize = 2 * currentSize;
			}
			
			if (currentSize >= totalSize || totalSize == 0) {
				listview.removeFooterView(footLoadingView); // 移除底部加载视图
			}
			
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置下拉刷新列表，处理滑动逻辑
	 * 1. 滑动时通知页面切换筛选条状态
	 * 2. 滑动到底部时加载更多
	 * @param pullBase 下拉刷新的ListView
	 * @param baseAdapter 对应的Adapter
	 */
	public void setUpListView(final PullToRefreshAdapterViewBase<ListView> pullBase, final BaseAdapter baseAdapter) {
		if (footLoadingView == null) {
			footLoadingView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.groupon_progressbar, null);
		}

		//1. 向ListView添加FootLoadingView，使其作为页脚出现
		final ListView listView = pullBase.getRefreshableView();
		// The footer is added before setAdapter and then removed. On older Android versions a
		// footer can only be added to a list that had one when its adapter was set, and
		// refreshListView adds this footer again later.
		listView.addFooterView(footLoadingView, null, false);
		
		//2. 添加Adapter
		listView.setAdapter(baseAdapter);

		//3. 滑动时使筛选条悬浮
		listView.removeFooterView(footLoadingView);
		// Only runs on screens that implement ChangeConditionPanel, and not while a refresh is in
		// progress. It compares the raw Y of consecutive move events.
		listView.setOnTouchListener(new View.OnTouchListener() {
			private float lastY = -1;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE 
					&& MainActivity.this instanceof ChangeConditionPanel 
					&& pullBase != null && !pullBase.isRefreshing()) {
					if (lastY < 0) {
						lastY = event.getRawY();
					} else {
						// For example, a move from 300 to 292 gives -8, an upward swipe: panel 1
						// if the list is scrolled past its top, panel 2 at the top. A downward
						// move of more than 5 gives panel 0, but only when scrolled past the top.
						float dis = event.getRawY() - lastY;
						if (dis > touchSlop && listView.getFirstVisiblePosition() > 0) {
							((ChangeConditionPanel) MainActivity.this).changeConditionPanel(0);
						} else if (dis < -touchSlop) {
							if (listView.getFirstVisiblePosition() > 0) {
								((ChangeConditionPanel) MainActivity.this).changeConditionPanel(1);
							} else if (listView.getFirstVisiblePosition() == 0) {
								((ChangeConditionPanel) MainActivity.this).changeConditionPanel(2);
							}
						}
						lastY = event.getRawY();
					}
				}
				
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Resetting on finger-up makes the next gesture measure from its own first
					// move.
					lastY = -1.0f;
				}

				// Returning false leaves the event to the list, so it keeps scrolling.
				return false;
			}
		});

		//4. 添加滑动监听器
		seListOnScrollListener(pullBase, baseAdapter);
	}
	
	/** 添加滑动监听器 */
	public void seListOnScrollListener(
			final PullToRefreshAdapterViewBase<ListView> listView,
			final BaseAdapter baseAdapter) {
		// OnScrollListener，用于设置ListView底部项加载
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Becomes true after the first scroll state that is not idle. From then on, going idle
			// or nearing the end ends the pull-to-refresh state.
			private boolean isCancelRefresh;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (isCancelRefresh) {
						listView.onRefreshComplete();
					}
					break;
				default:
					isCancelRefresh = true;
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible. For example, 5 first plus 5 visible equals
				// a total of 10. The next page is requested only if items remain and no load is
				// pending.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 列表类型为2时，每个item包含两条数据，数量需乘以2
					int currentSize = baseAdapter.getCount();
					if (baseAdapter instanceof ListAdapterBase
							&& ((ListAdapterBase) baseAdapter).getListType() == ListAdapterBase.TYPE_GRID_VIEW) {
						currentSize = 2 * currentSize;
					}
					if (currentSize < totalSize && !isLoading) {
						startQuery((ListView) listView.getRefreshableView(),baseAdapter);
					}
				}

				// Within one item of the end is enough to close the refresh indicator.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
					if (isCancelRefresh) {
						listView.onRefreshComplete();
					}
				}
			}
		});
	}

	/**
	 * 设置ListView底部项加载
	 * 
	 * @param listView
	 * @param baseAdapter
	 */
	public void setUpListView(final ListView listView, final BaseAdapter baseAdapter) {
		// Same setup without pull-to-refresh: the footer is added before the adapter and then
		// removed, and only bottom-of-list loading is attached.
		if (footLoadingView == null) {
			footLoadingView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.groupon_progressbar, null);
		}
		listView.addFooterView(footLoadingView, null, false);
		listView.setAdapter(baseAdapter);

		// 针对页脚视图进行处理，此处由于后期会通过Footer视图作为载入更多的视图内容，所以先进行移除，后期待数据加载完成时，再进行增加操作
		listView.removeFooterView(footLoadingView);
		seListOnScrollListener(listView, baseAdapter);
	}
	
	private void seListOnScrollListener(final ListView listView,
			final BaseAdapter baseAdapter) {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			/** 滚动状态改变时调用 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			/** 滚动时调用，滑动到底部时加载更多 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list test as the pull-to-refresh listener, including the doubled
				// count for grid adapters.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					// 列表类型为2时，每个item包含两条数据，数量需乘以2
					int currentSize = baseAdapter.getCount();
					if (baseAdapter instanceof ListAdapterBase 
							&& ((ListAdapterBase) baseAdapter).getListType() == ListAdapterBase.TYPE_GRID_VIEW) {
						currentSize = 2 * currentSize;
					}

					if (currentSize < totalSize 
							&& !isLoading) {
						startQuery(listView,baseAdapter);
					}
				}
			}
		});
	}

	/** 登录成功后，会将cart同步到服务器，然后从服务器进行同步操作，这个流程也适用于切换省时交互操作 */
	protected void getSessionCart() {
		// When logged in, the server cart sets the badge and is broadcast whole, so a resumed
		// CartActivity redraws through the receiver.
		if (User.token != null) {
			MainAsyncTask mainAsyncTask = new MainAsyncTask(
					"getSessionCart",
					new MainAsyncTask.AsyncTaskCallback() {
						public void callBack(Object obj) {
							if (obj != null) {
								CartVO cartVO = (CartVO) obj;
								setCartImage(cartVO.getTotalquantityMall());
								Intent intent = new Intent();
								intent.setAction("MALL_CART_GETSESSIONCART_SUCCESS");
								intent.putExtra("CART_GETSESSIONCART.cartVO", cartVO);
								sendBroadcast(intent);
							}
						}

						public boolean interceptCallBack() {
							logoutSuccess();
							cancelProgress();
							startActivity(new Intent(
									"com.torromex.main.UserLandActivity"));
							return false;
						}
					});
			mainAsyncTask.execute(new Object[] { User.token });
		} else {
			// When logged out, the badge shows the number of local entries, which is units rather
			// than distinct products.
			List<ProductVO> productVOList = new Gson().fromJson(
					spCache.getString("localCart", ""),
					new TypeToken<List<ProductVO>>() {
					}.getType());
			if (productVOList != null && productVOList.size() > 0) {
				setCartImage(Long.valueOf(productVOList.size()));
			} else {
				setCartImage(Long.valueOf(0));
			}
		}
	}

	/**
	 * 登出，清除用户登录信息并将购物车数量置零
	 */
	public void logoutSuccess() {
		// Clears the in-memory credentials and the access token keeper, then has Config save its
		// token state and blanks the stored password, company code and icon.
		User.token = null;
		User.logincocode = null;
		User.cocode = null;
		User.password = null;

		AccessTokenKeeper.clear(getApplicationContext());
		Config.app().saveToken();
		sp.edit()
				.putString(
						"STORE_LOGIN_PASSWORD", "")
				.putString("STORE_LOGIN_COCODE", "")
				.putString("STORE_LOGIN_ICON", "")
				.commit(); // 登出，免密码设为空。

		Cart.order_count = 0L;
		// The badge drops to 0 together with the order count.
		setCartImage(Long.valueOf(0));
	}
	
	/**
	 * 设置上一页下一页的按钮操作
	 * 
	 * @param listener
	 */
	public void showPrevNextButton(View.OnClickListener listener) {
		// Needs a title layout that has both buttons. They share one listener, which tells them
		// apart by id.
		Button prevButton = (Button) findViewById(R.id.common_title_prev_button);
		prevButton.setVisibility(View.VISIBLE);
		prevButton.setOnClickListener(listener);
		
		Button nextButton = (Button) findViewById(R.id.common_title_next_button);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(listener);
	}
	
	/**
	 * Implemented by screens with a filter bar. The touch listener in setUpListView passes 0, 1 or
	 * 2, depending on the swipe direction and whether the list is at its top.
	 */
	public interface ChangeConditionPanel {
		void changeConditionPanel(int panel);
	}
	
	public void refreshPrevNextButton(int currentPage, int totalPage) {
		boolean isPreBtnEnable = false;
		boolean isNextBtnEnable = false;

		// For example, page 1 of 3 disables previous and enables next. A total of one page
		// disables both.
		if (totalPage > 1 && currentPage > 1) {
			isPreBtnEnable = true;
		}
		if (totalPage > 1 && currentPage < totalPage) {
			isNextBtnEnable = true;
		}
		refreshPrevNextButton(isPreBtnEnable, isNextBtnEnable);
	}
	
	/**
	 * 刷新上一页下一页的按钮状态
	 */
	public void refreshPrevNextButton(boolean isPrevBtnEnable, boolean isNextBtnEnble) {
		Button prevButton = (Button) findViewById(R.id.common_title_prev_button);
		// Each button gets its enabled state and a matching background, so disabled buttons look
		// inactive.
		if (isPrevBtnEnable) {
			prevButton.setBackgroundResource(R.drawable.common_title_sub_left_selector);
			prevButton.setEnabled(true);
		} else {
			prevButton.setBackgroundResource(R.drawable.common_title_sub_left_disable);
			prevButton.setEnabled(false);
		}

		Button nextButton = (Button) findViewById(R.id.common_title_next_button);
		if (isNextBtnEnble) {
			nextButton.setBackgroundResource(R.drawable.common_title_sub_right_selector);
			nextButton.setEnabled(true);
		} else {
			nextButton.setBackgroundResource(R.drawable.common_title_sub_right_disable);
			nextButton.setEnabled(false);
		}
	}

	public void getCartCount() {
		// When logged in, the count under "1MALL_COUNT" sets the badge and is broadcast, so the
		// resumed screen's receiver sets the same value again.
		if (User.token != null) {
			MainAsyncTask cartCountTask = new MainAsyncTask(
					"countSessionCart", new MainAsyncTask.AsyncTaskCallback() {
						public void callBack(Object obj) {
							@SuppressWarnings("unchecked")
							Map<String, Integer> cartCountMap = (Map<String, Integer>) obj;
							if (cartCountMap != null) {
								Integer cartCount = cartCountMap
										.get("1MALL_COUNT");
								setCartImage(cartCount.longValue());
								Intent intent = new Intent();
								intent.setAction("BROADCAST_GETCARTCOUNT_SUCCESS");
								intent.putExtra("CART_GETCARTCOUNT.cartCount", cartCount);
								sendBroadcast(intent);
							}
						}

						public boolean interceptCallBack() {
							logoutSuccess();
							cancelProgress();
							startActivity(new Intent("com.torromex.main.UserLandActivity"));
							return false;
						}
					});
			cartCountTask.execute(new Object[] { User.token, 2 });
		} else {
			// When logged out, the count is the number of local entries, with 0 when the stored
			// list is missing or empty.
			List<ProductVO> productVOList = new Gson().fromJson(
					spCache.getString("localCart", ""),
					new TypeToken<List<ProductVO>>() {
					}.getType());
			if (productVOList != null && productVOList.size() > 0) {
				setCartImage(Long.valueOf(productVOList.size()));
			} else {
				setCartImage(Long.valueOf(0));
			}
		}
	}
	
	/**
	 * Called only from the server paths of addProduct, after the result code is 1. The logged-out
	 * path never calls it.
	 */
	public interface AddProductCallback {
		void success();
	}

}
