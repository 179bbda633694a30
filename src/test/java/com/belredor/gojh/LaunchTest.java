/*
 * Checks that one launch connects the game to each service it needs: the overlay layout, the
 * sign-in service's ids, permission and observer, the stats SDK's context, and the payment
 * binding. It also checks that stopping the activity releases that binding.
 */
package com.belredor.gojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.flgame.minisdk.MiniSDKManager;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchSetsUpOverlaySdksAndPayment() throws Exception {
		Game game = Game.launch();

		ViewGroup content = (ViewGroup) game.activity.findViewById(android.R.id.content);
		// The overlay layout, to which later views are added, hangs directly under the activity's
		// content view.
		assertSame(content, CustomMainActivity.layout.getParent());

		MsdkBaseInfo info = WGPlatform.getBaseInfo();
		assertEquals("YOUR_QQ_APPID_LDJH", info.qqAppId);
		assertEquals("YOUR_QQ_APPKEY_LDJH", info.qqAppKey);
		assertEquals("YOUR_WEIXIN_APPID_LDJH", info.wxAppId);
		assertEquals("YOUR_WEIXIN_APPKEY_LDJH", info.wxAppKey);
		assertEquals(info.qqAppId, info.offerId);
		assertEquals(16777215, WGPlatform.getPermission());
		assertNotNull(WGPlatform.getObserver());
		assertSame(game.activity.getIntent(), WGPlatform.getLastIntent());
		assertSame(game.activity, MiniSDKManager.getInstance().getContext());

		assertTrue(UnipayPlugAPI.isBound());
		// Pausing and then stopping the activity is what unbinds the payment service here.
		game.controller.pause().stop();
		assertFalse(UnipayPlugAPI.isBound());
	}
}
