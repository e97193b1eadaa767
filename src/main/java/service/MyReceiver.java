/*
 * Starts MyService every time this receiver gets a broadcast, whatever the intent's action or
 * extras.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context,  Intent intent) {
		context.startService(new Intent(context, MyService.class));
	}
}
