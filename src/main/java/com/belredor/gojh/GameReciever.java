/*
 * Forwards each received broadcast's action to GameNotification.handleBroadcast, which acts only
 * on the alarm, boot and power-connected actions.
 */
package com.belredor.gojh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GameNotification.handleBroadcast(context, intent.getAction());
	} 
}
