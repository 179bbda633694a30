package com.tencent.tmgp.ldjh;

import com.belredor.gojh.CustomMainActivity;

import org.haxe.nme.GameActivity;
import org.haxe.nme.HaxeObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity under Robolectric, registers the game's callback as the game
 * does, and prints the running activity and its device info.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// A plain HaxeObject is registered as the callback. Nothing is asserted; the test only
		// prints.
		Robolectric.buildActivity(MainActivity.class).setup();
		CustomMainActivity.initialCallback(new HaxeObject());
		System.out.println("Running: " + GameActivity.getInstance());
		System.out.println("Device info: " + CustomMainActivity.getDeviceInfo());
	}
}
