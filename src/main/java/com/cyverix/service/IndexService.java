/*
 * Bound service that runs tasks one at a time on its own looper thread. Clients reach it through
 * LocalBinder and call runOnWorker, which wraps each task in a GuardedTask. GuardedTask runs the
 * task, reports an OutOfMemoryError with a dialog or a toast, and logs any other throwable. It
 * then takes the service out of the foreground and stops it. onStartCommand puts the service in
 * the foreground with a progress notification, and onCreate starts the worker, whose handler
 * exists only once its looper is ready.
 */
package com.cyverix.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyverix.R;
import com.cyverix.main.MainActivity;
import com.cyverix.main.TextApp;

public class IndexService extends Service {
	private LocalBinder binder = new LocalBinder();
	private LooperThread worker = new LooperThread();

	class GuardedTask implements Runnable {
		final Runnable runnable;
		final Activity activity;
		final IndexService service;
		
		GuardedTask( LooperThread thread, Runnable task, 
				Activity activity, IndexService service ){
			this.runnable = task;
			this.activity = activity;
			this.service = service;
		}
		
		@Override
		public void run(){
			SharedPreferences.Editor edit = MainActivity.app.prefStore.prefs.edit();
			try {

				try{
					runnable.run();
				}catch( OutOfMemoryError e ){
					// With an activity, shows a dialog whose OK button finishes that activity;
					// without one, shows a toast instead.
					if( activity != null ){
						AlertDialog.Builder builder = new AlertDialog.Builder( activity );
						builder.setMessage( "Out of Memory!" );
						builder.setIcon(R.drawable.ic_noti_dict);
						builder.setPositiveButton(TextApp.getAppContext().getResources().
								getString(R.string.strOk),	new DismissListener(this));
						AlertDialog alertDialog = builder.create();

						// The dialog gets a system alert window type only when the activity's
						// direct superclass is named Context, ignoring case.
						if( activity.getClass().getSuperclass().getSimpleName().equalsIgnoreCase("context") ){
							alertDialog.getWindow().setType(
									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						}	
						alertDialog.show();
					}else{
						Toast.makeText( MainActivity.app, "Out of Memory!", Toast.LENGTH_LONG).show(); 
					}
				}catch( Throwable throwable ){
					throwable.printStackTrace();
				}

			}finally {
				// This runs after every task, whether it succeeded or failed, so the service
				// leaves the foreground, dropping its notification, and asks to stop. A stopped
				// service keeps running while clients are still bound to it.
				if( service != null ){
					service.stopForeground( true );
					service.stopSelf();
				}
			} 	
		}

		class DismissListener implements android.content.DialogInterface.OnClickListener {
			final GuardedTask task;

			DismissListener (GuardedTask task){
				this.task = task;
			}

			@Override
			public void onClick(DialogInterface dialog, int which){
				// This listener is used only on the branch where activity is non-null.
				task.activity.finish();
			}
		}
	}

	public final class LooperThread extends Thread {
		public void run() {
			try {
				// prepare must come before new Handler() so that the handler binds to this
				// thread's looper. loop() then blocks and runs posted tasks in order.
				Looper.prepare();
				handler = new Handler();
				Looper.loop();	
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		public synchronized void postTask( Runnable task, Activity activity, 
				IndexService service ) {
			// If the worker has not yet made its handler, the caller waits one second once before
			// posting.
			if (handler == null) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.out.println("null handler:");
			}

			handler.post( new GuardedTask( this, 
					task, activity, service ) );
		}
		/**
		 * The worker thread writes this field and the callers of postTask read it.
		 */
		public Handler handler;
	}

	public class LocalBinder extends Binder {
		public IndexService getService(){
			return IndexService.this;
		}
	}

	public void runOnWorker(final Runnable r, final Activity activity, ServiceConnection sc) {
		// Every caller posts to the one worker thread, so tasks from all clients run one after
		// another in the order they were posted.
		worker.postTask( r, activity, this );
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}	

	@Override
	public void onCreate(){
		worker.start();
	}

	@Override
	public void onDestroy(){

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Notification.Builder builder;

		if ( Build.VERSION.SDK_INT >= 26 ) {
			// IMPORTANCE_LOW shows the notification without sound.
			NotificationChannel chan1 = new NotificationChannel("channel_2", "channel_name_2", NotificationManager.IMPORTANCE_LOW);
			chan1.enableLights(true);
			chan1.setLightColor(Color.RED);
			chan1.setShowBadge(true);
			chan1.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan1);
		}

		if ( Build.VERSION.SDK_INT >= 26 ) {
			builder = new Notification.Builder( MainActivity.app).setChannelId("channel_2");
		} else {
			builder = new Notification.Builder( TextApp.getAppContext() );
		}

		builder.setContentTitle("Index Service")
		.setContentText("Index in progress...")
		.setAutoCancel(true)
		.setSmallIcon( R.drawable.ic_noti );
		Notification n = builder.build();
		
		// Id 2 differs from the 3 that IndexMonitor uses, so both notifications can be shown at
		// the same time.
		startForeground( 2, n );

		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent){
		return super.onUnbind( intent );
	}


}
