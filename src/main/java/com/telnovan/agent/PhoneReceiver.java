/*
 * Reacts to three broadcast actions by setting the shared Constants.service_status flag and
 * starting the background service. On device boot it also brings up the launcher activity, while
 * the two custom reload and restart actions only start the service.
 */
package com.telnovan.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnovan.agent.common.Constants;

public class PhoneReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

			Constants.service_status = true;
			Intent startSrv = new Intent(context, HankooktirePDAService.class);
			context.startService(startSrv);
			Intent intents = new Intent();
	        intents.setClassName("com.telnovan.agent", "com.telnovan.agent" + ".HankooktireActivity");
	        intents.setAction("android.intent.action.MAIN");
	        intents.addCategory("android.intent.category.LAUNCHER");
	        // A receiver's context has no activity task of its own, so starting an activity from
	        // here needs the NEW_TASK flag.
	        intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intents);
		} else if(intent.getAction().equals("android.intent.relodingservice")){
			Constants.service_status = true;
			Intent startSrv = new Intent(context, HankooktirePDAService.class);
			context.startService(startSrv);
		} else if(intent.getAction().equals("android.intent.restartservice")){
			Constants.service_status = true;
			Intent startSrv = new Intent(context, HankooktirePDAService.class);
			context.startService(startSrv);
		}
	}

}
