/*
 * Checks the views and dialogs the game opens over its own screen through CustomMainActivity's
 * static calls. Each view is placed by absolute coordinates in the shared layout, and user actions
 * come back to the game as Game calls. Callbacks posted to the UI thread are seen only after
 * Game.received idles the main looper; others arrive at once and are read from game.calls.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	private static void assertAt(View view, int x, int y, int width, int height) {
		// Only views added to CustomMainActivity.layout carry AbsoluteLayout params, so the cast
		// fails for any other view.
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		assertSame(CustomMainActivity.layout, view.getParent());
		assertEquals(Arrays.asList(x, y, width, height), Arrays.asList(p.x, p.y, p.width, p.height));
	}

	@Test
	public void deviceInfoIsJson() throws Exception {
		Game.launch();
		JSONObject info = new JSONObject(CustomMainActivity.getDeviceInfo());
		assertEquals(Build.SERIAL, info.getString("deviceId"));
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, info.getString("deviceName"));
		assertEquals(Build.VERSION.RELEASE, info.getString("deviceOS"));
	}

	@Test
	public void dialogSendsWhichButtonClosedIt() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.showDialog("Title", "Message", "Yes", "");
		AlertDialog one = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// An empty label for the second button hides that button rather than showing a blank one.
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		one.onBackPressed();
		// Back does not dismiss the dialog, so it stays open until a button is pressed.
		assertTrue(one.isShowing());
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button sends 0 as event 3's second argument; the call is posted, so it is
		// read through received() rather than calls.
		assertEquals(Collections.singletonList("onEvent 3 0"), game.received());

		CustomMainActivity.showDialog("Title", "Message", "Yes", "No");
		AlertDialog two = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		two.onBackPressed();
		assertTrue(two.isShowing());
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// received returns the same growing list, so the earlier answer stays first; the negative
		// button sends 1.
		assertEquals(Arrays.asList("onEvent 3 0", "onEvent 3 1"), game.received());
		assertFalse(two.isShowing());
	}

	@Test
	public void textInputShowsKeepsTextAndHides() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.showInput("name", 10, 20, 300, 40);
		EditText text = CustomMainActivity.textInputs.get("name");
		assertAt(text, 10, 20, 300, 40);

		// Two marker strings tell the cases apart: an input that exists but is empty reads as
		// __ZERO_INPUT_TEXT__, and an unknown name reads as __NO_INPUT_TEXT__.
		assertEquals("__ZERO_INPUT_TEXT__", CustomMainActivity.getInputText("name"));
		assertEquals("__NO_INPUT_TEXT__", CustomMainActivity.getInputText("other"));
		CustomMainActivity.setInputText("name", "hello");
		assertEquals("hello", CustomMainActivity.getInputText("name"));
		// Setting text puts the cursor after its last character: 5 for "hello".
		assertEquals(5, text.getSelectionStart());

		CustomMainActivity.focusInput("name");
		assertTrue(text.hasFocus());
		InputMethodManager imm = (InputMethodManager) game.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focusing an input also raises the soft keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());

		CustomMainActivity.showInput("name", 30, 40, 200, 50);
		assertSame(text, CustomMainActivity.textInputs.get("name"));
		assertAt(text, 30, 40, 200, 50);
		// Showing a name that already exists moves and resizes the same EditText instead of adding
		// a second one.
		assertEquals(1, CustomMainActivity.layout.getChildCount());

		CustomMainActivity.hideInput("name");
		assertNull(text.getParent());
		// Hiding detaches the field and forgets its name, so its text then reads like an unknown
		// input.
		assertEquals("__NO_INPUT_TEXT__", CustomMainActivity.getInputText("name"));
	}

	@Test
	public void textAttributesApply() throws Exception {
		Game.launch();
		CustomMainActivity.showInput("a", 0, 0, 100, 30);
		EditText text = CustomMainActivity.textInputs.get("a");

		CustomMainActivity.setTextAttr("a", "textColor", "16711680");
		// textColor is a decimal RGB number without alpha: 16711680 is 0xFF0000, and full alpha is
		// added to give 0xFFFF0000.
		assertEquals(0xFFFF0000, text.getCurrentTextColor());

		CustomMainActivity.setTextAttr("a", "textAlignment", "1");
		assertEquals(Gravity.CENTER, text.getGravity());
		CustomMainActivity.setTextAttr("a", "textAlignment", "2");
		// Alignment 1 centres the text and 2 puts it on the right, while 7 falls back to left.
		// Only the horizontal bits are compared for the last two.
		assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		CustomMainActivity.setTextAttr("a", "textAlignment", "7");
		assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		CustomMainActivity.setTextAttr("a", "isEnabled", "f");
		assertFalse(text.isEnabled());
		CustomMainActivity.setTextAttr("a", "isEnabled", "x");
		// Neither "f" nor "x" enables the field; only the following "t" does.
		assertFalse(text.isEnabled());
		CustomMainActivity.setTextAttr("a", "isEnabled", "t");
		assertTrue(text.isEnabled());

		CustomMainActivity.setTextAttr("a", "keyboardType", "2");
		// keyboardType 2 gives a plain number field and 1 gives an email text field.
		assertEquals(InputType.TYPE_CLASS_NUMBER, text.getInputType());
		CustomMainActivity.setTextAttr("a", "keyboardType", "1");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, text.getInputType());

		CustomMainActivity.setTextAttr("a", "placeHolder", "type here");
		assertEquals("type here", text.getHint().toString());
		// A hint is not text, so the empty-input marker still comes back.
		assertEquals("__ZERO_INPUT_TEXT__", CustomMainActivity.getInputText("a"));
		CustomMainActivity.setTextAttr("a", "textSize", "20");
		// textSize is in scaled pixels: the pixel size divided by scaledDensity gives back 20.
		assertEquals(20f, text.getTextSize() / text.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void passwordFieldMasksItsText() throws Exception {
		Game.launch();
		CustomMainActivity.showInput("pw", 0, 0, 100, 30);
		EditText text = CustomMainActivity.textInputs.get("pw");
		CustomMainActivity.setTextAttr("pw", "isPassword", "1");
		CustomMainActivity.setTextAttr("pw", "textfield", "secret");
		// isPassword sets both the input type and the masking transformation, yet getInputText
		// still returns the real text.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, text.getInputType());
		assertTrue(text.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("secret", CustomMainActivity.getInputText("pw"));
	}

	@Test
	public void browserNavigatesAndCloses() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.webViewNavigate("http://localhost/a", 100, 50, 400, 300, 2);
		WebView web = CustomMainActivity.webView;
		assertAt(web, 100, 50, 400, 300);
		// The close image sits in the top right corner: for a 170-wide image its x is 100 + 400 -
		// 170 = 330. The go-back image sits at the top left and starts hidden.
		assertAt(CustomMainActivity.webCloseImage, 100 + 400 - 170, 50, 170, 178);
		assertAt(CustomMainActivity.webGoBackImage, 100, 50, 170, 178);
		assertEquals(View.INVISIBLE, CustomMainActivity.webGoBackImage.getVisibility());
		assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());

		CustomMainActivity.webViewNavigate("http://localhost/b", 0, 0, 10, 10, 1);
		assertSame(web, CustomMainActivity.webView);
		// A second navigate reuses the open view and keeps its first position and size, only
		// loading the new address.
		assertAt(web, 100, 50, 400, 300);
		assertEquals("http://localhost/b", shadowOf(web).getLastLoadedUrl());

		CustomMainActivity.webCloseImage.performClick();
		assertNull(CustomMainActivity.webView);
		assertEquals(0, CustomMainActivity.layout.getChildCount());
		// Closing removes the view and both images without telling the game.
		assertTrue(game.received().isEmpty());
	}

	@Test
	public void browserLinksAndBackButton() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.webViewNavigate("http://localhost/a", 0, 0, 320, 480, 1);
		WebView web = CustomMainActivity.webView;
		WebViewClient client = shadowOf(web).getWebViewClient();

		// Links with the gojh scheme go straight to the game's onJavaScript and are not loaded;
		// other links load in the same view.
		assertTrue(client.shouldOverrideUrlLoading(web, "gojh://buy?id=1"));
		assertEquals(Collections.singletonList("onJavaScript gojh://buy?id=1"), game.calls);
		assertEquals("http://localhost/a", shadowOf(web).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost/c"));
		assertEquals("http://localhost/c", shadowOf(web).getLastLoadedUrl());

		client.onPageFinished(web, "http://localhost/c");
		assertEquals(View.INVISIBLE, CustomMainActivity.webGoBackImage.getVisibility());
		shadowOf(web).setCanGoBack(true);
		client.onPageFinished(web, "http://localhost/c");
		// The go-back image shows only when the page can go back, which is checked each time a
		// page finishes.
		assertEquals(View.VISIBLE, CustomMainActivity.webGoBackImage.getVisibility());
		CustomMainActivity.webGoBackImage.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void noticeBoardShowsLaterAndItsButtonClosesIt() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.webViewNavigate2("http://localhost/notice", 20, 100, 599, 500, 1);
		assertEquals(1, CustomMainActivity.isShowNoticeView());
		// The notice board is marked as shown at once, but its views appear only after a delay,
		// within 600 ms.
		assertNull(CustomMainActivity.noticeWebView);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The background starts 60 above the page (100 - 60 = 40) and is 722 tall. The button sits
		// 207 to the right of and 581 below the page's corner, at 227, 681.
		assertAt(CustomMainActivity.noticeWebViewBg, 20, 40, 599, 722);
		assertAt(CustomMainActivity.noticeWebView, 20, 100, 599, 500);
		assertAt(CustomMainActivity.noticeWebViewBtn, 20 + 207, 100 + 581, 184, 81);
		assertEquals("http://localhost/notice", shadowOf(CustomMainActivity.noticeWebView).getLastLoadedUrl());

		CustomMainActivity.noticeWebViewBtn.performClick();
		assertEquals(0, CustomMainActivity.isShowNoticeView());
		assertEquals(0, CustomMainActivity.layout.getChildCount());
		// The close button clears the flag, removes the three views and sends event 11 with 0.
		assertEquals(Collections.singletonList("onEvent 11 0"), game.received());
	}

	@Test
	public void backKeyGoesToTheGame() throws Exception {
		Game game = Game.launch();
		// Back returns false and sends event 24 with an empty argument, hence the trailing space.
		assertFalse(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Collections.singletonList("onEvent 24 "), game.received());
		game.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Other keys send nothing to the game, and the activity is not finished.
		assertEquals(1, game.received().size());
		assertFalse(game.activity.isFinishing());
	}

	@Test
	public void traceGoesToOnLogOnceRegistered() throws Exception {
		Game game = Game.launch();
		CustomMainActivity.traceToNME("hello");
		assertEquals(Collections.singletonList("onLog hello"), game.calls);
		// Registering null drops the callback, so later traces reach no one.
		CustomMainActivity.initialCallback(null);
		CustomMainActivity.traceToNME("lost");
		assertEquals(1, game.calls.size());
	}

	@Test
	public void reloadRelaunchesAndExitKills() throws Exception {
		Game game = Game.launch();
		long before = System.currentTimeMillis();
		CustomMainActivity.reloadGame();
		long after = System.currentTimeMillis();
		assertTrue(game.activity.isFinishing());
		AlarmManager alarms = (AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// Reload sets an RTC alarm about 300 ms ahead that starts the package's launch activity,
		// then finishes the activity and kills the process.
		assertTrue(alarm.triggerAtTime >= before + 300 && alarm.triggerAtTime <= after + 300);
		assertEquals(game.activity.getPackageManager().getLaunchIntentForPackage(game.activity.getPackageName()).getComponent(),
				shadowOf(alarm.operation).getSavedIntent().getComponent());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The killed list is cleared so that the exit check cannot pass on the kill left by the
		// reload.
		ShadowProcess.clearKilledProcesses();
		game = Game.launch();
		CustomMainActivity.exitGame();
		assertTrue(game.activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
