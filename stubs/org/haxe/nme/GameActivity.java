/*
 * Stand-in for NME's org.haxe.nme.GameActivity (the game engine's host activity). It draws no
 * game: it keeps the running instance and serves asset bytes, which is all the shell calls.
 */
package org.haxe.nme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameActivity extends Activity {
	private static GameActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	public static GameActivity getInstance() {
		return activity;
	}

	public static Context getContext() {
		return activity;
	}

	/**
	 * Returns the bytes of the named file in the app's assets, or null when it cannot be read.
	 */
	public static byte[] getResource(String name) {
		try {
			InputStream in = activity.getAssets().open(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
