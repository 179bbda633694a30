/*
 * Stand-in for Tencent MSDK's WGPlatform (the QQ/WeChat sign-in service), which can't be had
 * here. It signs nobody in: it keeps the base info, permission and observer it is given, and one
 * login record that only a test's own call sets, and answers logins from that record.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayList;

public class WGPlatform {
	/** The flag of a login record that means nobody is signed in. */
	public static final int FLAG_NOT_LOGGED_IN = -1;
	/** The flag with which a refreshed WeChat token comes back. */
	public static final int FLAG_WX_REFRESH_SUCC = 2005;

	private static MsdkBaseInfo baseInfo;
	private static int permission;
	private static WGPlatformObserver observer;
	private static LoginRet record;
	private static Intent lastIntent;

	public static void Initialized(Activity activity, MsdkBaseInfo info) {
		baseInfo = info;
	}

	public static void WGSetPermission(int value) {
		permission = value;
	}

	public static void WGSetObserver(WGPlatformObserver value) {
		observer = value;
	}

	/** No sign-in app runs here, so no intent carries a login: nothing is handed on. */
	public static void handleCallback(Intent intent) {
		lastIntent = intent;
	}

	/** Hands the observer the stored record when it is for this platform, else a not-signed-in one. */
	public static void WGLogin(EPlatform platform) {
		LoginRet ret = new LoginRet();
		if (record != null && record.platform == platform.val()) {
			copy(record, ret);
		} else {
			ret.flag = FLAG_NOT_LOGGED_IN;
			ret.platform = platform.val();
		}
		observer.OnLoginNotify(ret);
	}

	public static void WGGetLoginRecord(LoginRet ret) {
		if (record != null)
			copy(record, ret);
		else
			ret.flag = FLAG_NOT_LOGGED_IN;
	}

	public static void WGLogout() {
		record = null;
	}

	/** Hands the observer the WeChat record with a refreshed token, or not-signed-in without one. */
	public static void WGRefreshWXToken() {
		LoginRet ret = new LoginRet();
		ret.platform = EPlatform.ePlatform_Weixin.val();
		if (record != null && record.platform == ret.platform) {
			copy(record, ret);
			ret.flag = FLAG_WX_REFRESH_SUCC;
		} else {
			ret.flag = FLAG_NOT_LOGGED_IN;
		}
		observer.OnLoginNotify(ret);
	}

	/** A test's own call: the account that the sign-in service holds, or null for none. */
	public static void setLoginRecordForTest(LoginRet ret) {
		record = ret;
	}

	public static MsdkBaseInfo getBaseInfo() {
		return baseInfo;
	}

	public static int getPermission() {
		return permission;
	}

	public static WGPlatformObserver getObserver() {
		return observer;
	}

	public static Intent getLastIntent() {
		return lastIntent;
	}

	private static void copy(LoginRet from, LoginRet to) {
		to.flag = from.flag;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.token = new ArrayList<TokenRet>(from.token);
	}
}
