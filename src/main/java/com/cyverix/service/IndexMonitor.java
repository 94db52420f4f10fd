/*
 * Foreground service that keeps the indexed folders watched and brings indexing back if the app
 * process dies. onCreate loads IndexConfig into the app, copies the analyzer flags into
 * EngListActivity's static fields, sets show_diag, gives every folder under each saved index
 * directory a FileWatcher, and starts the monitor thread. Every 30 seconds the thread reads
 * index_complete. When that is false and no process is named com.cyverix, it launches
 * EngListActivity with a sync extra. onStartCommand posts the notification, and onDestroy stops
 * the thread and every watcher.
 */
package com.cyverix.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import com.cyverix.R;
import com.cyverix.index.FileWatcher;
import com.cyverix.main.EngListActivity;
import com.cyverix.main.MainActivity;
import com.cyverix.main.PopupDetailActivity;
import com.cyverix.main.TextApp;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndexMonitor extends Service {
	/**
	 * A Thread can be started only once, so each service instance makes its own and starts it in
	 * onCreate.
	 */
	private MonitorThread monitor = new MonitorThread();
	private FileWatcher [] indexers;
	private TextApp app;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){		
		app = (TextApp)TextApp.getAppContext();
		app.prefStore = new IndexConfig( app );

		// With no saved preference the standard analyzer is off and stemming is on.
		EngListActivity.standardAnalyzer = app.prefStore.prefs.getBoolean( "standard", false );
        EngListActivity.stemmingEnabled = app.prefStore.prefs.getBoolean( "stemming", true );

        SharedPreferences.Editor edit = app.prefStore.prefs.edit();
		// commit writes at once, on this thread, before the watchers are created.
		edit.putBoolean( "show_diag", true ).commit();

		// A watcher sees only the files directly in its folder, so every folder of each indexed tree,
		// as it is now, gets one to keep the indexes in step with the whole tree.
		String[] dirs = app.getExistingPrefList( "index_dir" );
		List<FileWatcher> watchers = new ArrayList<>();
		for( int i = 0; dirs != null && i < dirs.length; i++ ){
			// The file filter accepts nothing and directories are recursed into, so the result is
			// the root and all its subfolders but no files. For example, /a holding /a/b and
			// /a/b/c gives three watchers.
			for( File dir : FileUtils.listFilesAndDirs( new File( dirs[i] ),
					new NotFileFilter( TrueFileFilter.INSTANCE ), DirectoryFileFilter.DIRECTORY ) ){
				FileWatcher watcher = new FileWatcher( dir.getPath() );
				watcher.startWatching();
				watchers.add( watcher );
			}
		}
		// A zero-length array lets toArray size the result to the list.
		indexers = watchers.toArray( new FileWatcher[0] );

		monitor.start();
	}

	@Override
	public void onDestroy(){
		monitor.stopMonitor();
		if( indexers != null && indexers.length > 0 ){
			for( FileWatcher w : indexers ){
				w.stopWatching();
			}
		}

		// false keeps the notification on screen after the service stops being foreground.
		this.stopForeground( false );
		TextApp.showToast( TextApp.getAppContext(), 
				"service IndexMonitor stopped...", "long");
	}

	// Restarts the search activity to resume indexing when the app process is gone
	private class MonitorThread extends Thread{
		private boolean running = true;

		public MonitorThread(){
			super("IndexMonitor");
		}

		public void stopMonitor(){
			running = false;
			// The interrupt wakes the thread from its 30-second sleep, so the loop ends soon after
			// running turns false.
			interrupt();
		}
		
        public void run(){
        	while(running){
        		try{
        			// The preferences are reopened on every pass with MODE_MULTI_PROCESS, so
        			// values written by another process are seen.
        			SharedPreferences store = app.getSharedPreferences("prefer_file", 
							Context.MODE_MULTI_PROCESS);
        			// A missing key counts as complete, so nothing is relaunched until some code
        			// writes false.
        			boolean complete = store.getBoolean( "index_complete", true );
        			if( !complete ){
        				boolean hasRunning = false;
        				List<ActivityManager.RunningAppProcessInfo> processes= 
        						( (ActivityManager) getSystemService( Service.ACTIVITY_SERVICE) ).
        						getRunningAppProcesses();
        				for( ActivityManager.RunningAppProcessInfo p : processes ){
        					// Only a process named exactly com.cyverix counts as running.
        					if( p.processName.equals("com.cyverix") ){
        						hasRunning = true;
        						break;
        					}
        				}

        				if( hasRunning == false ){
        					Intent main = new Intent( app, EngListActivity.class );
    	        			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context
    	        			// that is not an activity.
    	        			main.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
    	        			main.putExtra( "sync", true );
							app.startActivity( main );
        				}
        			}
        			Thread.sleep( 30 * 1000 );
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        	}
        }
	}

	@Override
	public void onLowMemory(){
		super.onLowMemory();
		System.out.println("low memory...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Notification.Builder builder;

		// Notification channels exist only from API 26. Creating a channel with an id that already
		// exists updates that channel instead of adding a second one.
		if ( Build.VERSION.SDK_INT >= 26 ) {
			NotificationChannel chan1 = new NotificationChannel("channel_1", "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
			chan1.enableLights(true);
			chan1.setLightColor(Color.RED);
			chan1.setShowBadge(true);
			chan1.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan1);
		}
		if ( Build.VERSION.SDK_INT >= 26 ) {
			builder = new Notification.Builder( MainActivity.app).setChannelId("channel_1");
		} else {
			builder = new Notification.Builder( TextApp.getAppContext() );
		}

        Intent i = new Intent( this, PopupDetailActivity.class );
        i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        i.putExtra( "fragsel",0 );
        // Tapping the notification opens PopupDetailActivity with fragsel set to 0, clearing any
        // activities above an existing instance of it.
        PendingIntent pi = PendingIntent.getActivity( this, 0, i, 0 );			

		String str="Complete unfinished indexing automatically"+
				" if tasks are interrupted by system.";
		builder.setSmallIcon( R.drawable.ic_noti ) ;
		builder.setContentTitle("Index Monitoring Started");
		builder.setStyle(new Notification.BigTextStyle().bigText(str));
		builder.setContentText(str);
		builder.setContentInfo("click to stop");
		builder.setContentIntent(pi);
		builder.setAutoCancel(false);
		Notification n = builder.build();
		
		// Id 3 differs from the 2 that IndexService uses, so the two notifications do not replace
		// each other.
		startForeground(3, n);

		// START_STICKY has the system recreate the service after it is killed, and may pass a null
		// intent, which this method does not read.
		return START_STICKY;
	}

	@Override
	public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_COMPLETE) {
        	System.out.println("TRIM_MEMORY_COMPLETE");
        }
	}
}
