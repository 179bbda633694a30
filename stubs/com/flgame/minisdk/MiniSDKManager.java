/*
 * Stand-in for the stats SDK's MiniSDKManager. No stats server is reached: the context is kept
 * and each stat is written to Android's log.
 */
package com.flgame.minisdk;

import android.content.Context;
import android.util.Log;

public class MiniSDKManager {
	private static final String TAG = "MiniSDK";
	private static MiniSDKManager instance;
	private Context context;

	public static synchronized MiniSDKManager getInstance() {
		if (instance == null)
			instance = new MiniSDKManager();
		return instance;
	}

	public void initMiniSDK(Context context) {
		this.context = context;
		Log.i(TAG, "initMiniSDK " + context);
	}

	public Context getContext() {
		return context;
	}

	public void statUserLogin(String guid, String playerId, String level, String nickName, String serverId) {
		Log.i(TAG, "statUserLogin guid=" + guid + " playerId=" + playerId + " level=" + level
				+ " nickName=" + nickName + " serverId=" + serverId);
	}
}
