/*
 * Runs one named remote interface method off the UI thread, with a cache in front of it and one
 * retry after an automatic re-login. doInBackground builds a cache key from the arguments, returns
 * fresh cached content at once, or publishes stale content through onProgressUpdate and then calls
 * DBHelper.callInterfaceObj. It turns ErrorMsg replies into null results, toasts or a recall, and
 * caches every other non-null reply. onPostExecute clears the session-cart cache after cart
 * methods, may show a toast, and passes the result to a Handler if one was given, otherwise to an
 * AsyncTaskCallback. recall is static and synchronized, and it shares User.token and replacedToken
 * across all tasks, so concurrent tasks whose token has expired log in only once.
 */
package com.mivilor.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mivilor.main.Config;
import com.mivilor.util.CacheMgr;
import com.mivilor.util.Cart;
import com.mivilor.util.ErrorMsg;
import com.mivilor.util.TheLogger;
import com.mivilor.util.User;
import com.thoughtworks.xstream.XStream;
import com.prinevo.mobile.vo.bussiness.Trader;
import com.prinevo.mobile.vo.user.LoginResult;
import com.prinevo.thelib.R;

/**
 * The String constants are the method names accepted by the constructors. Some share a value, for
 * example SEARCH_GETPRODUCTBYBARCODE and PRODUCT_GETPRODUCTBYBARCODE, CART_DELETEOPTIONAL and
 * PROMOTION_DELOPTIONAL, and BRAND_PROMOTION_LIST and PROMOTION_GETADVERTISINGPROMOTIONVOBYTYPE,
 * so each such pair reaches the same cache rule and the same remote call. The Integer progress
 * values are never read.
 */
public class MainAsyncTask extends AsyncTask<Object, Integer, Object> {
    public static final String SYSTEM_GETSERVERTIMESTAMP = "getServerTimeStamp";
    public static final String SYSTEM_REGISTERLAUNCHINFO = "registerLaunchInfo";
    public static final String SYSTEM_GETCLIENTAPPLICATIONDOWNLOADURL = "getClientApplicationDownloadUrl";
    public static final String SYSTEM_GETPRODUCTQRCODE = "getProductQRcode";
    public static final String HOME_GETHOMESELECTION = "getHomeSelection";
    public static final String HOME_GETQUALITYAPPLIST = "getQualityAppList";
    public static final String HOME_GETHOMEMODULELIST = "getHomeModuleList";
    public static final String HOME_GETHOMEHOTELEMENT = "getHomeHotElement";
    public static final String HOME_GETCMSADVERTISINGPROMOTION = "getCmsAdvertisingPromotion";
    public static final String USER_LOGIN = "login";
    public static final String USER_LOGINV2 = "loginV2";
    public static final String USER_LOGINV3 = "loginV3";
    public static final String USER_UNIONLOGIN = "unionLogin";
    public static final String USER_REGISTER = "register";
    public static final String USER_REGISTERV2 = "registerV2";
    public static final String USER_REGISTERV3 = "registerV3";
    public static final String USER_LOGOUT = "logout";
    public static final String USER_SENDVALIDATECODEFORBINDMOBILE = "sendValidateCodeForBindMobile";
    public static final String USER_BINDMOBILEVALIDATE = "bindMobileValidate";
    public static final String USER_ISBINDMOBILE = "isBindMobile";
    public static final String USER_CHECKVALIDCODEFORPHONEREGISTER = "checkValidCodeForPhoneRegister";
    public static final String USER_SENDVALIDCODEFORPHONEREGISTER = "sendValidCodeForPhoneRegister";
    public static final String USER_MODIFYPASSWORD = "modifyPassword";
    public static final String USER_FINDPASSWORDBYEMAIL = "findPasswordByEmail";
    public static final String USER_CHECKUSERNAME = "checkUserName";
    public static final String USER_GETSESSIONUSER = "getSessionUser";
    public static final String USER_GETMYYIHAODIANSESSIONUSER = "getMyPrinevoSessionUser";
    public static final String USER_GETVERIFYCODEURL = "getVerifyCodeUrl";
    public static final String USER_INSERTAPPERRORLOG = "insertAppErrorLog";
    public static final String USER_GETUSERSITETYPEANDAUTH = "getUserSitetypeAndAuth";
    public static final String USER_AUTHORIZE = "updateUserAgreeAuth";
    public static final String USER_UPDATECARTPRODUCTUNLOGIN = "updateCartProductUnlogin";
    public static final String USER_CHANGEPROVINCE = "changeProvince";
    public static final String ADDRESS_GETALLPROVINCE = "getAllProvince";
    public static final String ADDRESS_GETCITYBYPROVINCEID = "getCityByProvinceId";
    public static final String ADDRESS_GETCOUNTYBYCITYID = "getCountyByCityId";
    public static final String ADDRESS_DELETEGOODRECEIVERBYTOKEN = "deleteGoodReceiverByToken";
    public static final String ADDRESS_GETGOODRECEIVERLISTBYTOKEN = "getGoodReceiverListByToken";
    public static final String ADDRESS_INSERTGOODRECEIVERBYTOKEN = "insertGoodReceiverByToken";
    public static final String ADDRESS_UPDATEGOODRECEIVERBYTOKEN = "updateGoodReceiverByToken";
    public static final String SEARCH_GETSEARCHKEYWORD = "getSearchKeyword";
    public static final String SEARCH_GETHOTSEARCHKEYWORDS = "getHotSearchKeywords";
    public static final String SEARCH_SEARCHCATEGORY_ONLY = "searchCategorysOnly";
    public static final String SEARCH_SEARCHATTRI_ONLY = "searchAttributesOnly";
    public static final String SEARCH_SEARCHPRODUCT_ONLY = "searchProductsOnly";
    public static final String SEARCH_SEARCHBYNETNOTE = "searchByNetNote";
    public static final String SEARCH_GETPRODUCTBYBARCODE = "getProductByBarcode";
    public static final String SEARCH_GETRELATEPRODUCTBYBARCODE = "getRelateProductByBarcode";
    public static final String SEARCH_GETMALLCATEGORYBYROOTCATEGORYID = "getMallCategoryByRootCategoryId";
    public static final String PRODUCT_GETPRODUCTDETAIL = "getProductDetail";
    public static final String PRODUCT_GETMOREINTERESTEDPRODUCTS = "getMoreInterestedProducts";
    public static final String PRODUCT_GETPRODUCTDETAILS= "getProductDetails";
    public static final String PRODUCT_GETHOTRANDOMPRODUCTS = "getHotRandomProducts";
    public static final String PRODUCT_GETHOMEHOTPOINTLIST = "getHomeHotPointList";
    public static final String PRODUCT_GETHOMEHOTPRODUCTTOP5LIST = "getHomeHotProductTop5List";
    public static final String PRODUCT_GETBRANDBYCATEGORYID = "getBrandByCategoryId";
    public static final String PRODUCT_GETCATEGORYBYROOTCATEGORYID = "getCategoryByRootCategoryId";
    public static final String PRODUCT_GETHOTPRODUCTPAGEBYCATEGORYID = "getHotProductPageByCategoryId";
    public static final String PRODUCT_GETHOTPRODUCTCOUNTBYCATEGORYID = "getHotProductCountByCategoryId";
    public static final String PRODUCT_GETPRODUCTDETAILCOMMENT = "getProductDetailComment";
    public static final String PRODUCT_GETPRODUCTBYBARCODE = "getProductByBarcode";
    public static final String PRODUCT_GETPRODUCTDETAILDESCRIPTION = "getProductDetailDescription";
    public static final String PRODUCT_GETHOTPRODUCTBYACTIVITYID = "getHotProductByActivityID";
    public static final String PRODUCT_GETADVERTISEMENTLIST = "getAdvertisementList";
    public static final String PRODUCT_GETUSERINTERESTEDPRODUCTS = "getUserInterestedProducts";
    public static final String PRODUCT_GETUSERINTERESTEDPRODUCTSCATEGORYS = "getUserInterestedProductsCategorys";
    public static final String PRODUCT_GETUSERBEHAVIOR = "getUserBehavior";
    public static final String PRODUCT_GETPACKAGEPRODUCTS = "getPackageProducts";
    public static final String PRODUCT_GETPROMOTIONGIFTLIST = "getPromotionGiftList";
    public static final String PRODUCT_GETMOBILEPROMOTION = "getMobilePromotion";
    public static final String PRODUCT_GETPROMOTIONPRODUCTPAGE = "getPromotionProductPage";
    /**
     * doInBackground matches this value as a literal string to add the province to the key, and
     * onPostExecute removes this method's cache after any cart-changing call.
     */
    public static final String CART_GETSESSIONCART = "getSessionCart";
    public static final String CART_ADDNORMALPRODUCT = "addNormalProduct";
    public static final String CART_UPDATENORMALPRODUCTQUANTITY = "updateNormalProductQuantity";
    public static final String CART_DELETENORMALPRODUCT = "deleteNormalProduct";
    public static final String CART_DELETEPROMOTIONPRODUCT = "deletePromotionProduct";
    public static final String CART_ADDPROMOTIONPRODUCT = "addPromotionProduct";
    public static final String CART_DELETEOPTIONALPRODUCT = "deleteOptionalProduct";
    public static final String CART_UPDATELANDINGPAGEPRODUCTQUANTITY = "updateLandingpageProductQuantity";
    public static final String CART_DELETELANDINGPAGEPRODUCT = "deleteLandingpageProduct";
    public static final String CART_ADDLANDINGPAGEPRODUCT = "addLandingpageProduct";
    public static final String CART_ADDOPTIONALPRODUCT = "addOptionalProduct";
    public static final String CART_ADDLANDINGPAGEPRODUCTS = "addLandingpageProducts";
    public static final String CART_ADDNORMALPRODUCTS = "addNormalProducts";
    public static final String CART_COUNTSESSIONCART = "countSessionCart";
    public static final String CART_DELALLPRODUCT = "delAllProduct";
    public static final String CART_GETDELIVERYDESCRIPTIONVO = "getDeliveryDescriptionVO";
    public static final String CART_GETCASHLIST = "getCashList";
    public static final String CART_GETGIFTLIST = "getGiftList";
    public static final String CART_GETREDEMPTIONLIST = "getRedemptionList";
    public static final String CART_DELETEPRODUCTS = "deleteProducts";
    public static final String CART_ISEXISTOPTIONALINCART = "isExistOptionalInCart";
    public static final String CART_DELETEOPTIONAL ="deleteOptional";
    public static final String CART_UPDATEOPTIONAL ="updateOptional";
    public static final String ORDER_CREATESESSIONORDER = "createSessionOrder";
    public static final String ORDER_CREATESESSIONORDERV2 = "createSessionOrderV2";
    public static final String ORDER_GETMYORDERLISTBYTOKEN = "getMyOrderListByToken";
    public static final String ORDER_GETMYORDERLISTBYTOKENEX = "getMyOrderListByTokenEx";
    public static final String ORDER_GETORDERDETAILBYORDERID = "getOrderDetailByOrderId";
    public static final String ORDER_GETORDERDETAILBYORDERIDEX = "getOrderDetailByOrderIdEx";
    public static final String ORDER_GETORDERSTATUSTRACK = "getOrderStatusTrack";
    public static final String ORDER_GETSESSIONORDER = "getSessionOrder";
    public static final String ORDER_DELETECOUPONFROMSESSIONORDER = "deleteCouponFromSessionOrder";
    public static final String ORDER_REBUYORDER = "rebuyOrder";
    public static final String ORDER_SAVEGOODRECEIVERTOSESSIONORDER = "saveGoodReceiverToSessionOrder";
    public static final String ORDER_SAVEGOODRECEIVERTOSESSIONORDERV2 = "saveGoodReceiverToSessionOrderV2";
    public static final String ORDER_SAVECOUPONTOSESSIONORDERV2 = "saveCouponToSessionOrderV2";
    public static final String ORDER_REMOVESESSIONORDER = "removeSessionOrder";
    public static final String ORDER_SAVECOUPONTOSESSIONORDER = "saveCouponToSessionOrder";
    public static final String ORDER_GETCOUPONLISTFORSESSIONORDER = "getCouponListForSessionOrder";
    public static final String ORDER_CANCELORDER = "cancelOrder";
    public static final String ORDER_GETMYORDERCOUNT = "getMyOrderCount";
    public static final String ORDER_GETORDERSTATUSHEADER = "getOrderStatusHeader";
    public static final String ORDER_SAVEINVOICETOSESSIONORDER = "saveInvoiceToSessionOrder";
    public static final String ORDER_SAVEPAYMENTTOSESSIONORDER = "savePaymentToSessionOrder";
    public static final String ORDER_GETPAYMENTMETHODSFORSESSIONORDER = "getPaymentMethodsForSessionOrder";
    public static final String ORDER_SAVEGATEWAYTOORDER = "saveGateWayToOrder";
    public static final String ORDER_GETCOUPONCHECKCODE = "getCouponCheckCode";
    public static final String ORDER_VERIFYCOUPONCHECKCODE = "verifyCouponCheckCode";
    public static final String ORDER_CHECKSMS="checkSms";
    public static final String ORDER_UPDATEORDERFINISH="updateOrderFinish";
    public static final String ORDER_SENDVALIDCODETOUSERBINDMOBILE = "sendValidCodeToUserBindMobile";
    public static final String ORDER_SAVEPAYBYACCOUNT = "savePayByAccount";
    public static final String ORDER_SUBMITORDER = "submitOrder";
    public static final String ORDER_SUBMITORDERV2 = "submitOrderV2";
    public static final String ORDER_NEEDSMSCHECK = "needSmsCheck";
    public static final String ORDER_SUBMITORDEREX = "submitOrderEx";
    public static final String PAY_GETPAYMENTMETHODSFORSESSIONORDERV2 = "getPaymentMethodsForSessionOrderV2";
    public static final String PAY_GETBANKVOBYID = "getBankVOByID";
    public static final String PAY_GETBANKVOLIST = "getBankVOList";
    public static final String BALANCE_GETUSERACOUNTLOGLIST = "getUserAcountLogList";
    public static final String FEEDBACK_ADDFEEDBACK = "addFeedback";
    public static final String BRAND_PROMOTION_LIST = "getAdvertisingPromotionVOByType";
    public static final String GROUPON_GETGROUPONAREALIST = "getGrouponAreaList";
    public static final String GROUPON_GETGROUPONCATEGORYLIST = "getGrouponCategoryList";
    public static final String GROUPON_GETGROUPONAREAIDBYPROVINCEID = "getGrouponAreaIdByProvinceId";
    public static final String GROUPON_GETCURRENTGROUPONLIST = "getCurrentGrouponList";
    public static final String GROUPON_GETGROUPONDETAIL = "getGrouponDetail";

    public static final String GROUPON_CREATEGROUPONORDER = "createGrouponOrder";
    public static final String GROUPON_SAVEGATEWAYTOGROUPONORDER = "saveGateWayToGrouponOrder";
    public static final String GROUPON_GETMYGROUPONLIST = "getMyGrouponList";
    public static final String GROUPON_GETMYGROUPONORDER = "getMyGrouponOrder";
    public static final String GROUPON_SUBMITGROUPONORDER = "submitGrouponOrder";

    public static final String PROMOTION_GETHOMEHOTPOINTLISTNEW = "getHomeHotPointListNew";
    public static final String PROMOTION_GETADVERTISINGPROMOTIONVOBYTYPE= "getAdvertisingPromotionVOByType";
    public static final String PROMOTION_GETPROMOTIONBYTOPICID= "getPromotionByTopicID";
    public static final String PROMOTION_GETPROMOTIONDETAILPAGEVO= "getPromotionDetailPageVO";
    public static final String PROMITION_ADDOPTIONAL = "addOptional";
    public static final String PROMOTION_DELOPTIONAL = "deleteOptional";
    public static final String PROMOTION_ISEXISTOPTIONALINCART ="isExistOptionalInCart";
    public static final String PROMOTION_UPDATEOPTIONAL ="updateOptional";
    public static final String PROMOTION_CREATEROCKGAME ="createRockGame";
    public static final String PROMOTION_CREATEROCKGAMEFLOW ="createRockGameFlow";
    public static final String PROMOTION_GETPRESENTSBYTOKEN = "getPresentsByToken";
    public static final String PROMOTION_ROCKROCK="rockRock";
    public static final String PROMOTION_CHECKROCKRESULT="checkRockResult";
    public static final String PROMOTION_GETROCKPRODUCTLIST = "getRockProductList";
    public static final String PROMOTION_GETROCKGAMEBYTOKEN = "getRockGameByToken";
    public static final String PROMOTION_GETROCKRESULT = "getRockResult";
    public static final String PROMOTION_GETROCKRESULTV2 = "getRockResultV2";
    public static final String PROMOTION_ISCANINVITEEUSER = "isCanInviteeUser";
    public static final String PROMOTION_ADDSTORAGEBOX = "addStorageBox";
    public static final String PROMOTION_GETMYSTORAGEBOXLIST = "getMyStorageBoxList";
    public static final String PROMOTION_ADDCOUPONBYACTIVITYID = "addCouponByActivityId";
    public static final String PROMOTION_GETCMSCOLUMNLIST = "getCmsColumnList";
    public static final String PROMOTION_GETCMSPAGELIST = "getCmsPageList";
    public static final String COUPON_GETMYCOUPONLIST = "getMyCouponList";

    public static final String MESSAGE_GETMESSAGELIST = "getMessageList";
    public static final String MESSAGE_GETMESSAGEDETAILBYID = "getMessageDetailById";
    public static final String MESSAGE_DELETEMESSAGEBYID = "deleteMessageById";
    public static final String MESSAGE_GETUNREADMESSAGECOUNT = "getUnreadMessageCount";

    public static final String ALIPAY_SIGNATURE = "aliPaySignature";
    public static final String ALIPAY_SIGNATUREV2 = "aliPaySignatureV2";

    public static final String ORDER_CUPSIGNATURE="CUPSignature";

    public static final String FAVORITE_GETMYFAVORITELIST = "getMyFavoriteList";
    public static final String FAVORITE_ADDFAVORITE= "addFavorite";
    public static final String FAVORITE_DELFAVORITE = "delFavorite";

    /**
     * When a Handler is set it always takes precedence over callback. With neither set, the result
     * is still computed and cached but is delivered nowhere.
     */
    private Handler handler;
    private AsyncTaskCallback callback;

    /**
     * 默认错误信息
     */
    private int toast_msg = 0;

    /**
     * Becomes Message.what for both the stale and the final delivery. The auto-login failure
     * message uses the string resource id as what instead.
     */
    private int handlerId;

    /**
     * Stored in each outgoing Message's data Bundle under the methodName key. Only the
     * four-argument Handler-and-token constructor sets it, so it is null otherwise.
     */
    private String requestToken = null;

    /**
     * Chooses the remote call, the cache namespace and rule, and whether onPostExecute clears the
     * session-cart cache.
     */
    private String methodName;

    /**
     * Passed to the main call, the retries and the error-log call. The re-login inside recall
     * always passes false instead.
     */
    private boolean isMall = true;

    /**
     * Leaves both receivers null, so the task only fills or refreshes the cache.
     */
    public MainAsyncTask(String methodName) {
        this(methodName, true);
    }

    public MainAsyncTask(String methodName, AsyncTaskCallback callback) {
        this(methodName, callback, true);
    }

    /**
     * this(methodName) sets isMall to true first, and the value is then overwritten here.
     */
    public MainAsyncTask(String methodName, AsyncTaskCallback callback, boolean isMall) {
        this(methodName);
        this.callback = callback;
        this.isMall = isMall;
    }

    public MainAsyncTask(String methodName, Handler handler, int handlerId) {
        this(methodName, handler, handlerId, true);
    }

    /**
     * Same chaining as the callback constructor, but stores a Handler and a message id.
     */
    public MainAsyncTask(String methodName, Handler handler, int handlerId, boolean isMall) {
        this(methodName);
        this.handler = handler;
        this.handlerId = handlerId;
        this.isMall = isMall;
    }

    public MainAsyncTask(String methodName, boolean isMall) {
        this.methodName = methodName;
        this.isMall = isMall;
    }

    /**
     * isMall stays at its default of true in this chain.
     */
    public MainAsyncTask(String methodName, Handler handler, int handlerId, String requestToken) {
        this(methodName, handler, handlerId);
        this.requestToken = requestToken;
    }

    /**
     * Written in doInBackground when a cache hit is found and read on the UI thread by
     * onProgressUpdate. It holds the cached content that is delivered ahead of the network result.
     */
    private Object cacheresult = null;

    /**
     * callBack can receive null or an unhandled ErrorMsg. interceptCallBack is consulted only on
     * auto-login failure, and onPostExecute returns without calling callBack whichever value it
     * returns.
     */
    public abstract static class AsyncTaskCallback {

        public abstract void callBack(Object obj);

        public boolean interceptCallBack() {

            return false;
        }
    }

    /**
     * Delivers the stale cached content before the network call finishes, so a receiver of an
     * expired entry gets two deliveries with the same id: first the cached value, then the fresh
     * result or null.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (!isCancelled()) {
            super.onProgressUpdate(values);
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = handlerId;
                message.obj = cacheresult;
                message.getData().putString(methodName, requestToken);
                handler.sendMessage(message);
            } else if (callback != null) {
                callback.callBack(cacheresult);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // 获取要缓存的key
        String key;
        // The copy keeps every position but blanks the Trader and the current token, so a
        // refreshed token leaves the key unchanged. For example, (trader, "t1", 5) and (trader,
        // "t2", 5) give the same key once "t2" is current. Null arguments stay null.
        Object[] parray = new Object[params.length];
        //过滤掉token和trader
        for (int i = 0; i < parray.length; i++) {
            if (params[i] == null) {
                continue;
            }
            // A null User.token never equals a non-null argument, so with no token every
            // non-Trader argument goes into the key.
            if (!(params[i] instanceof Trader) && !params[i].equals(User.token)) {
                parray[i] = params[i];
            }
        }
        key = CacheMgr.GSON.toJson(parray);
        //获取省份
        if ("getSessionCart".equals(methodName)) {
            // The session cart is cached per province, so switching provinces cannot serve another
            // province's cart.
            key += "_" + User.provinceId;
        }
        //在cacheMgr里面查缓存
        CacheMgr.CacheResult<Object> cacheResult = CacheMgr.getCache(methodName, key, "interface.m.1mall.com");
        Object ret = null;
        String rulekey = methodName + "_interface.m.1mall.com";
        // The rule is looked up only by method name plus the same server suffix. The arguments do
        // not affect which rule applies.
        CacheMgr.Rule rule = CacheMgr.cacheRule.get(rulekey);
        if (cacheResult != null) {
            // A hit whose rule has not expired ends the task here, without a network call or a
            // cache write. onPostExecute still delivers this content and still runs the cart
            // invalidation.
            if (!rule.isExpires()) {
                cacheresult = cacheResult.getContent();
                ret = cacheResult.getContent();
                return ret;
            }
            cacheresult = cacheResult.getContent();
            // Triggers onProgressUpdate on the UI thread with the expired content. The request
            // then goes to the network anyway.
            publishProgress();
        }
        // The call gets the original params, token and Trader included. Only the cache key uses
        // the filtered copy.
        ret = DBHelper.callInterfaceObj(methodName, isMall, params);
        //统一的错误处理
        if (ret instanceof ErrorMsg) {
            ErrorMsg errorMsg = (ErrorMsg) ret;
            // Codes not listed here leave ret as the ErrorMsg itself. It is not cached, but it is
            // returned and delivered to the Handler or callback.
            switch (errorMsg.getErrCode()) {
                case 0:
                    // Codes 0, 200 and 302 all log the failure remotely and give a null result.
                    // toast_msg stays 0, so no toast appears.
                    uploadErrorLog(params, ret);
                    ret = null;
                    break;
                case 100:
                    // This code shows the net_retry toast and returns null, without logging the
                    // error.
                    toast_msg = R.string.net_retry;
                    ret = null;
                    break;
                case 200:
                    uploadErrorLog(params, ret);
                    ret = null;
                    break;
                case 301:
                    //token过期，重新登录后再请求
                    Object[] values = recall(params, isMall, methodName);
                    ret = values[0];
                    // Unboxes the toast id. recall always stores an int there, either a string
                    // resource id or 0.
                    toast_msg = (Integer) values[1];
                    break;
                case 302:
                    uploadErrorLog(params,ret);
                    ret = null;
                    break;
            }
        }
        // Stores only real replies under the filtered key. Nulls and ErrorMsg values leave any
        // older entry in place.
        if (ret != null && !(ret instanceof ErrorMsg)) {
            // 缓存此此请求
            CacheMgr.saveCache(methodName, key, "interface.m.1mall.com", ret);
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Any call listed in Cart.cartMethods drops the cached session cart, so the next
        // getSessionCart goes to the network. This runs before the cancellation check.
        if (Cart.cartMethods.contains(methodName)){
            CacheMgr.removeCache(CART_GETSESSIONCART,"interface.m.1mall.com");
            Log.e("cartChanged=====","true");
        }


        if (!isCancelled()) {
            // A toast appears only when the result is null and one of the error paths above set an
            // id.
            if (result == null && toast_msg != 0) {
                Toast.makeText(Config.app(), toast_msg, Toast.LENGTH_SHORT).show();
                // On auto-login failure the normal delivery is skipped. A Handler gets a message
                // whose what and obj are both the auto_login_fail resource id rather than
                // handlerId, and a callback never gets callBack.
                if (toast_msg == R.string.auto_login_fail) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = R.string.auto_login_fail;
                        message.obj = R.string.auto_login_fail;
                        handler.sendMessage(message);
                    } else if (callback != null) {
                        boolean flag = callback.interceptCallBack();
                        if (flag) {
                            return;
                        }
                    }
                    return;
                }
                if (toast_msg == R.string.net_retry) {

                }
            }
            // Normal delivery, including null results after a toast. The Bundle entry lets a
            // receiver match requestToken to the method name.
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = handlerId;
                message.obj = result;
                message.getData().putString(methodName, requestToken);
                handler.sendMessage(message);
            } else if (callback != null) {
                callback.callBack(result);
            }
        }
    }

    /**
     * Runs only when Config.isChooseServer() is false. It joins the method name, the XStream XML
     * of every argument and the response text with <br/>, then sends them synchronously on the
     * background thread as another remote call whose result is ignored.
     */
    private void uploadErrorLog(Object[] params, Object ret) {
        if (!Config.isChooseServer()) {
            XStream xStream = DBHelper.getxStream();
            String request = xStream.toXML(params);
            String response = ret == null ? "null" : ret.toString();
            String msginfo = "";
            String errorlog = methodName + "<br/>" + request + "<br/>" + response;
            // The log call takes the Trader, the joined text, an empty message and the current
            // User.token. It uses the task's isMall flag.
            DBHelper.callInterfaceObj(USER_INSERTAPPERRORLOG, isMall, DBHelper.getTrader(), errorlog, msginfo, User.token);
        }
    }

    /**
     * Holds the token that the last successful re-login replaced. Later recalls use it to spot
     * arguments that still carry that old token.
     */
    private static Object replacedToken = null;

    /**
     * Synchronized on the class, so tasks that hit an expired token run one at a time. For
     * example, tasks A and B both send "t1". A logs in, receives "t2" and sets replacedToken to
     * "t1". B then swaps "t1" for "t2" and retries without logging in again.
     */
    public static synchronized Object[] recall(Object[] params, boolean isMall, String methodName) {
        TheLogger.log("u="+User.username);
        // The failure toast is the default. It is cleared only by a swapped retry that returns, by
        // a successful login, or when there are no credentials and no token.
        int toast_msg = R.string.auto_login_fail;
        Object value = null;
        // A token already replaced by an earlier recall is swapped for the current one and the
        // call is retried before any new login.
        boolean swapped = false;
        // The swap needs a known replaced token and a different, non-null current token. Each
        // argument equal to the old token is overwritten in place.
        if (replacedToken != null && User.token != null && !replacedToken.equals(User.token)) {
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null && params[i].equals(replacedToken)) {
                    params[i] = User.token;
                    swapped = true;
                }
            }
        }
        if (swapped) {
            value = DBHelper.callInterfaceObj(methodName, isMall, params);
            // Any reply other than another expiry code ends recall. An ErrorMsg becomes null, and
            // the toast id 0 means no toast.
            if (!(value instanceof ErrorMsg) || ((ErrorMsg) value).getErrCode() != 301) {
                return new Object[]{value instanceof ErrorMsg ? null : value, 0};
            }
            // The swapped token has also expired, so recall goes on to a fresh login with the
            // failure toast still pending.
            value = null;
        }
        // Without both a stored username and password no login is tried. The result is null, with
        // the failure toast unless User.token is null.
        if (!TextUtils.isEmpty(User.username) && !TextUtils.isEmpty(User.password)) {
            //重新登录得到新的token
            Object loginValue = DBHelper.callInterfaceObj(USER_LOGINV3, false, DBHelper.getTrader(), User.provinceId, User.username, User.password, 1, "", "", "");
            if (loginValue instanceof LoginResult) {
                LoginResult result = (LoginResult) loginValue;
                // Only a result code of 1 counts as success. Any other code or reply type keeps
                // value null and the failure toast.
                if (result.getResultCode() == 1) {
                    toast_msg = 0;
                    // Runs before User.token changes, so arguments are matched against the old
                    // token.
                    for (int i = 0; i < params.length; i++) {
                        if (params[i] != null) {
                            if (params[i].equals(User.token)) {
                                params[i] = result.getToken();
                            }
                        }
                    }
                    // The old token is recorded before User.token is replaced. Waiting tasks that
                    // still carry it can then swap instead of logging in again. saveToken keeps
                    // the new token.
                    replacedToken = User.token;
                    User.token = result.getToken();
                    Config.app().saveToken();
                    value = DBHelper.callInterfaceObj(methodName, isMall, params);
                    // Any ErrorMsg from the retry becomes null. Only the expiry code is logged,
                    // and toast_msg is already 0, so no toast is shown.
                    if(value instanceof  ErrorMsg){
                        ErrorMsg errorMsgAgain = (ErrorMsg) value;
                        switch (errorMsgAgain.getErrCode()){
                            case 301:
                                TheLogger.log("Wow!! We called recall but Token 再次过期.");
                                break;
                        }
                        value =null;
                    }
                } else {
                    TheLogger.log("LoginV3登录失败[1]");
                }
            } else {
                TheLogger.log("LoginV3登录失败[2]");
            }
        }else if(User.token==null){
            //token为null时不提示自动登录失败
            toast_msg=0;

        }
        // Index 0 is the result or null, and index 1 is the toast resource id or 0, which
        // doInBackground casts to Integer.
        return new Object[]{value, toast_msg};

    }
}
