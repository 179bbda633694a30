package com.belredor.gojh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.ldjh.MainActivity;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.haxe.nme.HaxeObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's side in tests: launches MainActivity from a clean start, registers itself through
 * initialCallback as the game does, and records each call it gets as "function arg0 arg1".
 */
class Game extends HaxeObject {
	/**
	 * Each call adds one entry here and one in args at the same index, so a test can read the line
	 * and the raw arguments of the same call.
	 */
	final List<String> calls = new ArrayList<String>();
	final List<Object[]> args = new ArrayList<Object[]>();
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * Static state that is not reset here carries over from the previous test in the same run.
	 */
	static Game launch() throws Exception {
		// Robolectric keeps static fields between tests: start each one as a fresh process would.
		CustomMainActivity.layout = null;
		CustomMainActivity.textInputs = null;
		CustomMainActivity.webView = null;
		CustomMainActivity.webCloseImage = null;
		CustomMainActivity.webGoBackImage = null;
		CustomMainActivity.noticeWebView = null;
		CustomMainActivity.noticeWebViewBg = null;
		CustomMainActivity.noticeWebViewBtn = null;
		CustomMainActivity.isShowNotice = false;
		// These fields are private static, so they are reset by reflection, to the empty string.
		for (String name : new String[] {"userId", "userKey"}) {
			Field field = QQActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "");
		}
		// No account and an unpaid answer are the defaults; a test sets its own after launch.
		WGPlatform.setLoginRecordForTest(null);
		UnipayPlugAPI.setResultCodeForTest(UnipayPlugAPI.RESULT_UNPAID);

		Game game = new Game();
		game.controller = Robolectric.buildActivity(MainActivity.class).setup();
		game.activity = game.controller.get();
		// The callback is registered only after setup, as the game does, so the call lists start
		// empty.
		CustomMainActivity.initialCallback(game);
		return game;
	}

	@Override
	public Object call(String function, Object[] a) {
		StringBuilder line = new StringBuilder(function);
		// Every argument adds a space, so arguments {3410, ""} give "onEvent 3410 ", with a
		// trailing space.
		for (Object o : a)
			line.append(' ').append(o);
		calls.add(line.toString());
		args.add(a);
		return null;
	}

	/** Runs what was posted to the UI thread, then returns every call received so far. */
	List<String> received() {
		// Callbacks posted to the main looper are recorded only once it runs them.
		shadowOf(Looper.getMainLooper()).idle();
		return calls;
	}
}
