/*
 * Drives sign-in and payment through QQActivity against the login record held by WGPlatform, and
 * reads what reaches the game from Game's recorded calls. The first argument of each call is an
 * event code; on a successful login, the second is a JSON string describing the account. A held
 * record answers a login only for its own platform, so account() must name the platform that the
 * following login asks for.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginPayTest {
	/** Has the sign-in service hold an account for the platform, with the given tokens. */
	private static void account(EPlatform platform, int flag, TokenRet... tokens) {
		LoginRet ret = new LoginRet();
		ret.flag = flag;
		ret.platform = platform.val();
		// The open id is built from the enum name, so ePlatform_QQ gives "open-ePlatform_QQ", the
		// string the assertions expect.
		ret.open_id = "open-" + platform;
		ret.pf = "pf-1";
		ret.pf_key = "pfkey-1";
		ret.token = Arrays.asList(tokens);
		WGPlatform.setLoginRecordForTest(ret);
	}

	/**
	 * Element 0 of a call's arguments is the event code and element 1 the account JSON, so this
	 * helper only suits calls that carried an account.
	 */
	private static JSONObject json(Game game, int i) throws Exception {
		return new JSONObject((String) game.args.get(i)[1]);
	}

	@Test
	public void qqLoginSendsTokens() throws Exception {
		Game game = Game.launch();
		// In the JSON sent with event 3402, the type 1 token becomes "token" and the type 2 token
		// becomes "payToken".
		account(EPlatform.ePlatform_QQ, 0, new TokenRet(1, "qq-access"), new TokenRet(2, "qq-pay"));
		QQActivity.login();
		assertEquals(3402, game.args.get(0)[0]);
		JSONObject data = json(game, 0);
		assertEquals("open-ePlatform_QQ", data.getString("openid"));
		assertEquals("qq-access", data.getString("token"));
		assertEquals("qq-pay", data.getString("payToken"));
		assertEquals("pf-1", data.getString("pf"));
		assertEquals("pfkey-1", data.getString("pfkey"));

		account(EPlatform.ePlatform_QQ, 0, new TokenRet(1, "qq-access"));
		QQActivity.login();
		// With no type 2 token, payToken is still sent, as an empty string.
		assertEquals("", json(game, 1).getString("payToken"));
	}

	@Test
	public void weixinLoginSendsAccessTokenTwice() throws Exception {
		Game game = Game.launch();
		account(EPlatform.ePlatform_Weixin, 0, new TokenRet(3, "wx-access"), new TokenRet(5, "wx-refresh"));
		QQActivity.loginWeixin();
		assertEquals(3409, game.args.get(0)[0]);
		JSONObject data = json(game, 0);
		assertEquals("open-ePlatform_Weixin", data.getString("openid"));
		assertEquals("wx-access", data.getString("token"));
		// On ePlatform_Weixin the type 3 access token fills both token and payToken, and the type
		// 5 token appears in neither.
		assertEquals("wx-access", data.getString("payToken"));
	}

	@Test
	public void loginFlagsOtherThanSuccess() throws Exception {
		Game game = Game.launch();
		account(EPlatform.ePlatform_Weixin, 2000);
		QQActivity.loginWeixin();
		account(EPlatform.ePlatform_Weixin, 2001);
		QQActivity.loginWeixin();
		account(EPlatform.ePlatform_Weixin, 2007, new TokenRet(3, "wx-access"));
		QQActivity.loginWeixin();
		account(EPlatform.ePlatform_QQ, 1001);
		QQActivity.login();
		WGPlatform.setLoginRecordForTest(null);
		// A null record makes WGLogin answer with flag -1, which produces the same 3401 as the
		// ePlatform_QQ flag 1001.
		QQActivity.login();
		// These calls carried an empty second argument, and Game puts a space before each
		// argument, hence the trailing space. Flags 2000 and 2001 give 3410, while flag 2007 with
		// a token is answered with 3409 and that token.
		assertEquals(Arrays.asList("onEvent 3410 ", "onEvent 3410 "), game.calls.subList(0, 2));
		assertEquals(3409, game.args.get(2)[0]);
		assertEquals("wx-access", json(game, 2).getString("token"));
		assertEquals(Arrays.asList("onEvent 3401 ", "onEvent 3401 "), game.calls.subList(3, 5));
	}

	@Test
	public void autoLoginUsesTheRecordUntilLogout() throws Exception {
		Game game = Game.launch();
		account(EPlatform.ePlatform_QQ, 0, new TokenRet(1, "qq-access"), new TokenRet(2, "qq-pay"));
		QQActivity.autoLogin();
		assertEquals(3402, game.args.get(0)[0]);
		QQActivity.logout();
		// Logout clears the held record, so the second autoLogin reads flag -1 and the game gets
		// 3401.
		QQActivity.autoLogin();
		assertEquals("onEvent 3401 ", game.calls.get(1));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A new intent to the running activity is passed to WGPlatform.handleCallback, which keeps
		// it.
		game.controller.newIntent(intent);
		assertSame(intent, WGPlatform.getLastIntent());
	}

	@Test
	public void payAndRechargeSendTheLoginsOrder() throws Exception {
		Game game = Game.launch();
		account(EPlatform.ePlatform_QQ, 0, new TokenRet(1, "qq-access"), new TokenRet(2, "qq-pay"));
		QQActivity.login();
		QQActivity.pay("http://localhost/token");
		UnipayPlugAPI.Order order = UnipayPlugAPI.getLastOrder();
		// For ePlatform_QQ, the order uses the open id as userId and the type 2 token as userKey,
		// with fixed session values.
		assertEquals(Arrays.asList("open-ePlatform_QQ", "qq-pay", "openid", "kp_actoken", "1", "pf-1", "pfkey-1", "http://localhost/token"),
				Arrays.asList(order.userId, order.userKey, order.sessionId, order.sessionType, order.zoneId, order.pf, order.pfKey, order.tokenUrl));
		// resData must decode as a bitmap, so the image placed in the order has to be a readable
		// picture.
		assertNotNull(BitmapFactory.decodeByteArray(order.resData, 0, order.resData.length));

		account(EPlatform.ePlatform_Weixin, 0, new TokenRet(3, "wx-access"));
		QQActivity.loginWeixin();
		QQActivity.recharge("60");
		order = UnipayPlugAPI.getLastOrder();
		// For ePlatform_Weixin, userKey is the access token and the session values differ; the
		// amount given to recharge arrives as saveValue.
		assertEquals(Arrays.asList("open-ePlatform_Weixin", "wx-access", "hy_gameid", "wc_actoken", "common", "60"),
				Arrays.asList(order.userId, order.userKey, order.sessionId, order.sessionType, order.acctType, order.saveValue));
	}

	@Test
	public void paymentAnswersReachTheGame() throws Exception {
		Game game = Game.launch();
		// A pay before any login produces 3411 at index 0; the login at index 1 is skipped by the
		// check below.
		QQActivity.pay("http://localhost/token");
		account(EPlatform.ePlatform_QQ, 0, new TokenRet(1, "qq-access"), new TokenRet(2, "qq-pay"));
		QQActivity.login();
		QQActivity.pay("http://localhost/token");
		// After that, UnipayPlugAPI's result code picks the event: the default unpaid code gives
		// 3406, 0 gives 3408 and 2 gives 3407.
		UnipayPlugAPI.setResultCodeForTest(0);
		QQActivity.recharge("10");
		UnipayPlugAPI.setResultCodeForTest(2);
		QQActivity.pay("http://localhost/token");
		List<String> events = game.calls;
		assertEquals(Arrays.asList("onEvent 3411 ", "onEvent 3406 ", "onEvent 3408 ", "onEvent 3407 "),
				Arrays.asList(events.get(0), events.get(2), events.get(3), events.get(4)));
	}

	@Test
	public void statUserLoginHandsAllValuesToTheSdk() throws Exception {
		Game.launch();
		FLStats.statUserLogin("g1", "p2", "30", "Nick", "s4");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MiniSDK");
		// Only the last MiniSDK log line is checked, and it must contain all five values.
		String stat = logs.get(logs.size() - 1).msg;
		for (String value : new String[] {"g1", "p2", "30", "Nick", "s4"})
			assertTrue(stat, stat.contains(value));
	}
}
