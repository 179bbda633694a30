/*
 * Connects the game to MSDK for QQ and WeiXin login and to the Unipay plugin for purchases.
 * onCreate picks app credentials by package, starts MSDK, registers an observer and turns a
 * drawable into PNG bytes used as the payment icon. Every login result goes through
 * processLoginRet, whether the observer pushes it or autoLogin reads it from the stored record.
 * processLoginRet keeps the session fields in static state and reports an event code with a JSON
 * payload through the inherited callback. pay and recharge reuse that state and the icon bytes
 * with the Unipay connection bound in onStart, and payment outcomes come back through the stub as
 * recharge event codes.
 */
package com.belredor.gojh;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.msdk.api.CallbackRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.tmgp.ldjh.R;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

// MSDK for QQ and WeiXin
 

public class QQActivity extends CustomMainActivity
{	

	/**
	 * Event codes sent as the first element of every callback.call argument array, so the game
	 * side must use the same numbers.
	 */
	public static int EVT_PLATFORM_QQ_INIT_COMPLETE = 3400; //SDK初始化完成
	public static int EVT_PLATFORM_QQ_NOT_LOGIN = 3401; // QQ 回调处理 没有登录
	public static int EVT_PLATFORM_QQ_LOGIN = 3402;	// QQ 回调处理	登录
	public static int EVT_PLATFORM_QQ_BUY_FAIL = 3404;
	public static int EVT_PLATFORM_QQ_BUY_SUCCESS = 3405;
	public static int EVT_PLATFORM_QQ_RECHARGE_FAIL = 3406;
	public static int EVT_PLATFORM_QQ_RECHARGE_CANCEL = 3407;
	public static int EVT_PLATFORM_QQ_RECHARGE_SUCCESS = 3408;
	public static int EVT_PLATFORM_WEIXIN_LOGIN = 3409; // WeiXin 回调处理 登录
	public static int EVT_PLATFORM_WEIXIN_NOT_INSTALL = 3410; // WeiXin 没有安装
	public static int EVT_PLATFORM_QQ_RECHARGE_NEED_LOGIN = 3411;

	/**
	 * Method name passed to callback.call for every event this class raises.
	 */
	private static String EVENT_CALLBACK = "onEvent";

	
	private static String TAG = "=== Test QQ ==";


	private static String APP_PACKAGE = "com.tencent.tmgp.ldjh";

	private static String APPID = "";
	private static String APPKEY = "";
	
	// WeiXin
	private static String WEIXIN_APPID = "";
	private static String WEIXIN_APPKEY = "";
	
	/**
	 * Filled by processLoginRet and read by pay and recharge. Being static, they keep the last
	 * login's values until the next login overwrites them.
	 */
	private  static String userId = "";
	private  static String userKey = "";
	private  static String sessionId = "";
	private  static String sessionType = "";
	private  static String zoneId = ""; 
	private  static String saveValue = "";
	private  static String pf = ""; 
	private  static String pfKey = ""; 
	private  static String acctType = ""; 
    
	private  static String tokenUrl = "";
	private  static int resId = 0;
	
	/**
	 * PNG bytes of the payment icon, built once in doSdkInit and passed to both Unipay calls.
	 */
	private static byte[] appResData = null;

	/**
	 * Created in onStart and unbound in onStop. It is static so the static pay and recharge can
	 * reach it.
	 */
	private static UnipayPlugAPI unipayAPI = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState){
	   super.onCreate(savedInstanceState);
	   
	   // 初始化
	   doSdkInit();   
	   FLStats.initMiniSDK();
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Hands a relaunch intent to MSDK so any platform result it carries can reach the
		// registered observer.
		WGPlatform.handleCallback(intent);
	}
	
	private void doSdkInit() {
		// Credentials are chosen by APP_PACKAGE, and only two branches set WeiXin values. For the
		// other packages WEIXIN_APPID stays empty, so the length check below leaves WeiXin unset
		// in baseInfo.
		if (APP_PACKAGE.equals("com.tencent.tmgp.wmwx"))
		{
			APPID = "YOUR_QQ_APPID_WMWX";
			APPKEY = "YOUR_QQ_APPKEY_WMWX";
		}
		else if (APP_PACKAGE.equals("com.tencent.tmgp.wmwx1"))
		{
			APPID = "YOUR_QQ_APPID_WMWX1";
			APPKEY = "YOUR_QQ_APPKEY_WMWX1";
			
			WEIXIN_APPID = "YOUR_WEIXIN_APPID_WMWX1";
			WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY_WMWX1";			
		}
		else if (APP_PACKAGE.equals("com.tencent.tmgp.qmdjh"))
		{
			APPID = "YOUR_QQ_APPID_QMDJH";
			APPKEY = "YOUR_QQ_APPKEY_QMDJH";
		}
		else if (APP_PACKAGE.equals("com.tencent.tmgp.ldjh"))
		{
			APPID = "YOUR_QQ_APPID_LDJH";
			APPKEY = "YOUR_QQ_APPKEY_LDJH";
			
			WEIXIN_APPID = "YOUR_WEIXIN_APPID_LDJH";
			WEIXIN_APPKEY = "YOUR_WEIXIN_APPKEY_LDJH";			
		}
		 
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();
		baseInfo.qqAppId = APPID;
		baseInfo.qqAppKey = APPKEY;
	if (WEIXIN_APPID.length()>0) {		
		baseInfo.wxAppId = WEIXIN_APPID;
		baseInfo.wxAppKey = WEIXIN_APPKEY;		
	} //　是否保留，由你的产品决定		
		// The Unipay offer id is the QQ app id, matching the setOfferId call in onStart.
		baseInfo.offerId = APPID;				 
		
		WGPlatform.Initialized(this, baseInfo);
		// 请求全部权限
		WGPlatform.WGSetPermission(16777215);
		// The observer is set before the launch intent is handled, so a result carried by that
		// intent has a receiver in MsdkCallback.
		WGPlatform.WGSetObserver(new MsdkCallback());	
		
		WGPlatform.handleCallback(getIntent());

		// 加载支付界面图标
		int resId = R.drawable.sample_yuanbao;
	 	Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);  
	 	ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	 	// PNG is lossless, so the quality value of 100 does not change the output.
	 	bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);  
	 	appResData = baos.toByteArray();  	
	}
	 
	/**
	 * Only login notifications are acted on and the other hooks are empty. The crash hook returns
	 * fixed text to attach to crash reports.
	 */
	class MsdkCallback implements WGPlatformObserver {

		@Override
		public void OnLoginNotify(LoginRet ret) {
			processLoginRet(ret);
		}

		@Override
		public void OnShareNotify(ShareRet ret) {
		}

		@Override
		public void OnWakeupNotify(WakeupRet ret) {
		}

		@Override
		public String OnCrashExtMessageNotify() {
			// 此处游戏可在游戏崩溃时附上游戏自定义的一些信息供开发者参考，减少无意义的workload
			return "Upload extra crashing message";
		}

		@Override
		public void OnRelationNotify(RelationRet relationRet) {
		}

		@Override
		public void OnLocationNotify(RelationRet relationRet) {
		}

		@Override
		public void OnFeedbackNotify(int flag, String desc) {
		}
		
	    private void logCallbackRet(CallbackRet cr)
	    {
	    }
			 	
	}

	/**
	 * Static so autoLogin can call it directly as well as the observer. Flags 0 and 2005 count as
	 * logged in.
	 */
	private static void processLoginRet(LoginRet ret){

		Log.i("trace", "============  processLoginRet:"+ ret.flag);

		 switch (ret.flag)
		 {
		 case 0:           //登录成功
		 case 2005:        // WeiXin token 刷新成功
			 Log.i("trace", "============  WGPlatformObserver eFlag_Succ:"+ ret);
		 String qqAccessToken = "";
		 String qqPayToken = "";
		 String wxAccessToken = "";
	   String wxRefreshToken = "";
		 // Only token types 1, 2, 3 and 5 are kept, and a type that is absent stays an empty
		 // string. If a type repeats, the last value wins.
		 for (TokenRet tr : ret.token)
		 {
		     switch(tr.type)
		     {
		          case 1: // QQ access token
			          qqAccessToken = tr.value;
			          break;
		          case 2: // QQ pay token
			          qqPayToken = tr.value;
			          break;
		          case 3: // WeiXin access token
			          wxAccessToken = tr.value;
			          break;
		          case 5: // WeiXin refresh token
			          wxRefreshToken = tr.value;
			          break;		          			          
		           default:
				     break;
		    }
		 }
		
		 // On WeiXin the access token becomes userKey and is sent as both token and payToken. On
		 // QQ the pay token becomes userKey. For example, a QQ login with access token A and pay
		 // token P sends token "A" and payToken "P".
		 if(ret.platform == EPlatform.ePlatform_Weixin.val()){
    	 	userId = ret.open_id;
    	 	userKey = wxAccessToken;
    	 	// This sessionId and sessionType pair tells Unipay which account kind the userKey
    	 	// belongs to. The QQ branch uses a different pair.
    	 	sessionId = "hy_gameid";
    	 	sessionType = "wc_actoken";
    	 	zoneId = "1";
   	 	    pf = ret.pf; 
   	 	    pfKey = ret.pf_key; 
   	 	    acctType = "common";
    		 
   	 	JSONObject jdata = new JSONObject();
   	 	try {
   			jdata.put("openid", userId);
   			jdata.put("token", wxAccessToken);
   			jdata.put("payToken", wxAccessToken);
   			jdata.put("pf", pf);
   			jdata.put("pfkey", pfKey);
   		} catch (JSONException e) {}
   	 	
   	 	callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_WEIXIN_LOGIN, jdata.toString()});
		 }else{
		 	userId = ret.open_id;
		 	userKey = qqPayToken;	    	
		 	sessionId = "openid";
		 	sessionType = "kp_actoken";
		 	zoneId = "1";
	 	    pf = ret.pf; 
	 	    pfKey = ret.pf_key; 
	 	    acctType = "common";
		 	
	   	 	JSONObject jdata = new JSONObject();
	   	 	try {
	   			jdata.put("openid", userId);
	   			jdata.put("token", qqAccessToken);
	   			jdata.put("payToken", qqPayToken);
	   			jdata.put("pf", pf);
	   			jdata.put("pfkey", pfKey);
	   		} catch (JSONException e) {}
	   	 	
	   	 	callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_LOGIN, jdata.toString()});		 
		 }
	     break;

	   // Flags 2000 and 2001 are both reported as WeiXin not installed, with an empty payload.
	   case 2000:
	   case 2001:   // WeiXin 没有安装或不支持
					callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_WEIXIN_NOT_INSTALL, ""});
					break;

	   case 2007:   // WeiXin access token 失效，需要刷新
	    	// No event is sent here. A successful refresh is flag 2005, which the success branch
	    	// above handles.
	    	WGPlatform.WGRefreshWXToken();
					break;
		 	default:
		 		// Any other flag reports not logged in with an empty payload.
		 		callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_NOT_LOGIN, ""});
		 		break;
		 }
	}
		

	public static void autoLogin() {
		// 自动登录
		LoginRet ret = new LoginRet();
		// The stored record goes through the same handler, so a saved session raises the same
		// login event as an interactive one.
		WGPlatform.WGGetLoginRecord(ret);
		processLoginRet(ret);
	}	
	
	public static void login() {
		// WGLogin returns nothing, and the outcome arrives later through OnLoginNotify.
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
	}
	
	public static void loginWeixin() {
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
	}
	

	public static void logout(){
		WGPlatform.WGLogout();
	}

	
	//支付
	@Override
	protected void onStart() {
		// A new API object is bound on each start and unbound in onStop, so pay and recharge use
		// the connection of the current visible period.
		unipayAPI = new UnipayPlugAPI(this.getContext());
		unipayAPI.setCallBack(unipayStubCallBack);
		unipayAPI.bindUnipayService();
		
		unipayAPI.setOfferId(APPID);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		unipayAPI.unbindUnipayService();
		super.onStop();
	}

	/**
	 * Uses the session fields from the last login. A RemoteException is only printed, so the
	 * caller gets no error, and the purchase result arrives through unipayStubCallBack.
	 */
	public static void pay(String tokenUrl){
		Log.d(TAG, "======= +++++++++++ pay:" + tokenUrl);
		
		String remark = "";
		try {
			unipayAPI.SaveGoods(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, tokenUrl, appResData, remark);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return;
	}
	

	public static void recharge(String addValue){
		Log.d(TAG, "======= +++++++++++ recharge:" + addValue);
		
		try {
			// addValue is passed through as a string, and acctType is the value set at login.
			unipayAPI.SaveGameCoinsWithNum(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType, addValue, false, appResData, "", "");
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return;
	}
	 
	
	/**
	 * Receives Unipay results and maps them to game events. Result code 0 is success, 2 is cancel
	 * and any other code is failure, while the channel, state, count and message arguments are
	 * only received.
	 */
	IUnipayServiceCallBack.Stub unipayStubCallBack = new IUnipayServiceCallBack.Stub(){
		public void UnipayNeedLogin() throws RemoteException {
			Log.i("UnipayPlugAPI", "UnipayNeedLogin");

			callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_RECHARGE_NEED_LOGIN, ""});
		}

		public void UnipayCallBack(int resultCode, int payChannel,
				int payState, int providerState, int saveNum, String resultMsg,
				String extendInfo) throws RemoteException {
			Log.d(TAG, "============  UnipayCallBack:::"+resultCode);

			switch (resultCode) {
			case 0:
				//"充值成功！" 
				 callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_RECHARGE_SUCCESS, ""});
				break;
			case 2:
				//"取消支付！";
				 callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_RECHARGE_CANCEL, ""});
				break;
			default:
				// "充值失败！";
				 callback.call(EVENT_CALLBACK, new Object[]{EVT_PLATFORM_QQ_RECHARGE_FAIL, ""});
				break;
			}
		}
	};
	
	
	
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
