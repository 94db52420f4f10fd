/*
 * When the device finishes booting and boot_index is true, starts IndexMonitor and sets an alarm
 * that starts it again every hour, beginning one hour after boot. Any other action is only
 * printed.
 */
package com.cyverix.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class IndexMonitorBooter extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
        
		 if( (intent.getAction()).equals("android.intent.action.BOOT_COMPLETED")){
			 SharedPreferences prefs = context.getSharedPreferences("prefer_file", 
					 Context.MODE_PRIVATE);
	 		 if( prefs == null ){
	 			 return;
	 		 }

	 		 boolean isOn = prefs.getBoolean( "boot_index", false );
	 		 if( isOn ){
		 		 Intent bootIntent = new Intent( context, IndexMonitor.class);
		 		 context.startService( bootIntent );

		 		 PendingIntent pi = PendingIntent.getService( context, 0, bootIntent, 0 );
		 		 AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
		 		 // 60 * 60 * 1000 is 3,600,000 ms, one hour. ELAPSED_REALTIME does not wake the
		 		 // device, so an alarm due while asleep fires on the next wake. Starting a service
		 		 // that is already running just calls its onStartCommand again.
		 		 am.setRepeating( AlarmManager.ELAPSED_REALTIME, 
		 				 SystemClock.elapsedRealtime() + 60 * 60 * 1000, 
		 				 60 * 60 * 1000, pi );
	 		 }

		 }else{
			 System.out.println("Recieved unexpected intent");
		 }
	}
}
