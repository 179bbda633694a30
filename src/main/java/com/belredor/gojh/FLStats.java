/*
 * Wraps the MiniSDKManager statistics SDK: initMiniSDK sets it up with the activity's context, and
 * statUserLogin passes one user's login details through unchanged.
 */
package com.belredor.gojh;

import com.flgame.minisdk.MiniSDKManager;

/**
 * 统计 SDK 接入
 */
public class FLStats {

    // SDK 初始化
    public  static void initMiniSDK() {
        MiniSDKManager mgr = MiniSDKManager.getInstance();
        mgr.initMiniSDK(CustomMainActivity.getContext());
    }

    // 用户登录统计
    public static void statUserLogin(String guid, String playerId, String level, String nickName, String serverId) {
        MiniSDKManager mgr = MiniSDKManager.getInstance();
        mgr.statUserLogin(guid, playerId, level, nickName, serverId);
    }
}
