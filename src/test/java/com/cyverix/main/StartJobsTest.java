/*
 * Robolectric tests that drive the app's start-up and background work through the shared Host
 * helper. They cover the launch with a refused storage permission, the first-run copy and indexing
 * of the demo assets, saved search state after a restart, the boot receiver, the IndexMonitor
 * service and the IndexService worker. Most tests begin by starting the main list screen, then
 * check results through shadows of activities, dialogs, notifications, alarms and started
 * services. Posted work is awaited by idling the main looper or with Host.settle, while the
 * monitor test polls the index with real sleeps.
 */
package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ListView;

import com.cyverix.service.IndexMonitor;
import com.cyverix.service.IndexService;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Start and background: the launch with a refused permission, the first-run demo index, the
 * saved state, the boot receiver, the index monitor and the index service.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Application object returned by Host.setUp; tests read its preference store, assets and
     * system services through it.
     */
    private TextApp app;

    @Before
    public void setUp() {
        // Runs before every test, so app always refers to the application that Host.setUp prepared
        // for the current test.
        app = Host.setUp();
    }

    // Job 1: refused, the launcher offers to ask again; "again" asks again, "cancel" closes.
    @Test
    public void refusedPermissionOffersToAskAgain() {
        // The permission names the launcher requested are reused for both denial results below, so
        // both screens get the same refusal.
        MainActivity launcher = Host.launcher();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        // Reporting the request as denied is what opens the confirmation dialog checked next.
        launcher.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertTrue(shadowOf(confirm).getMessage().toString()
                .startsWith("The app was not allowed to write to your storage."));
        // The positive button asks again: it finishes this launcher and starts MainActivity anew;
        // idling lets the click's posted work run before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
        Intent again = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());

        // The relaunched MainActivity must request WRITE_EXTERNAL_STORAGE again on setup, which
        // the next assertion checks.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
        second.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_DENIED});
        // Clearing earlier starts first lets the null check at the end prove that the negative
        // button, "cancel", only finishes the screen and starts nothing.
        shadowOf(second).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    // Job 2: the demo documents are copied and content-indexed on the first run. Slip: the run
    // keeps index_complete for IndexMonitor: it changes twice (to false, then to true).
    @Test
    public void firstRunCopiesAndIndexesTheDemo() throws Exception {
        // Records one entry per change of index_complete; the first run is expected to change it
        // exactly twice, to false and then to true, which the count and the stored value check at
        // the end.
        List<String> completeChanges = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener flagListener = (prefs, key) -> {
            if ("index_complete".equals(key)) completeChanges.add(key);
        };
        SharedPreferences store = app.getSharedPreferences("prefer_file", Context.MODE_PRIVATE);
        store.registerOnSharedPreferenceChangeListener(flagListener);

        EngListActivity main = Host.startMain();
        // Unregistering right after start-up keeps later writes to the flag from being counted.
        store.unregisterOnSharedPreferenceChangeListener(flagListener);

        File demo = main.getExternalFilesDir("docsearch_demo");
        // The demo folder must hold a copy of each of the three assets under "docsearch", compared
        // as UTF-8 text.
        String[] assets = app.getAssets().list("docsearch");
        assertEquals(3, assets.length);
        for (String name : assets)
            assertEquals(IOUtils.toString(app.getAssets().open("docsearch/" + name), "UTF-8"),
                    FileUtils.readFileToString(new File(demo, name), "UTF-8"));

        File indexDir = MainActivity.app.prefStore.indexDir;
        // The test expects "library" to occur only in lucene.txt, so the content index returns
        // just that file's canonical path, while "android" matches all three documents.
        assertEquals(List.of(new File(demo, "lucene.txt").getCanonicalPath()), Host.found(indexDir, "contents", "library"));
        assertEquals(3, Host.found(indexDir, "contents", "android").size());
        // The completion line reports Total:3 Error:0; the same result is posted as notification 1
        // with the title checked below.
        assertTrue(Host.texts(main).toString().contains("Index task completed (Total:3 Error:0 "));
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Index task completed", done.extras.getString(Notification.EXTRA_TITLE));

        assertEquals(2, completeChanges.size());
        assertTrue(store.getBoolean("index_complete", false));
    }

    // Job 3: the results, query and selection come back when the app is started again, once.
    @Test
    public void savedStateComesBackAfterRestart() throws Exception {
        EngListActivity main = Host.startMain();
        Host.search(main, "android");
        String shown = main.infoText.getText().toString();
        ListView list = main.listFragment.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Clicking row 1 selects the second result; idling one second and settling lets the
        // selection and any detail load finish before the state is saved.
        shadowOf(list).performItemClick(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.settle();

        // The system saves the state when the app goes to the background, then ends its process.
        main.onSaveInstanceState(new Bundle());
        // The Bundle written above is never handed to this new activity, so query, results and
        // selection have to come back from what the app keeps itself.
        Intent start = new Intent(app, EngListActivity.class);
        EngListActivity restarted = Robolectric.buildActivity(EngListActivity.class, start).setup().get();
        Host.settle();

        assertEquals("android", restarted.searchInput.getText().toString());
        ListView restored = restarted.listFragment.getListView();
        assertEquals(3, restored.getAdapter().getCount());
        assertEquals(shown, restarted.infoText.getText().toString());
        assertEquals(1, restored.getCheckedItemPosition());
        // Each of the three rows must map to the same result file in the old and the restored file
        // index.
        for (int i = 0; i < 3; i++)
            assertEquals(TextApp.getResultFile(i, main.fileIndex), TextApp.getResultFile(i, restarted.fileIndex));

        // A third start with the same intent shows an empty query and list, so the saved state is
        // restored once only.
        EngListActivity third = Robolectric.buildActivity(EngListActivity.class, start).setup().get();
        assertEquals("", third.searchInput.getText().toString());
        assertEquals(0, third.listFragment.getListView().getAdapter().getCount());
    }

    // Job 4: BOOT_COMPLETED starts IndexMonitor, with its hourly alarm, only when boot_index is
    // ticked in the settings.
    @Test
    public void bootStartsTheMonitorOnlyWhenBootIndexIsSet() {
        EngListActivity main = Host.startMain();
        // Services started during start-up are cleared so the first boot broadcast is judged
        // alone; with boot_index unticked it starts nothing.
        shadowOf(app).clearStartedServices();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // Tapping boot_index ticks it; the second broadcast then starts IndexMonitor and schedules
        // a repeating alarm every 60 * 60 * 1000 ms, one hour, whose pending intent targets
        // IndexMonitor again.
        Host.tapPreference(Host.openSettings(main), "boot_index");
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IndexMonitor.class.getName(), started.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(60 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(IndexMonitor.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    // Job 5 and slip: IndexMonitor shows its notification and watches the indexed folders down
    // their trees, so a document put into a subfolder of one is found in the content index.
    @Test
    public void monitorWatchesTheIndexedFolders() throws Exception {
        EngListActivity main = Host.startMain();
        File notes = new File(main.getExternalFilesDir("docsearch_demo"), "2024");
        // The subfolder must not exist yet, or mkdir returns false and the test stops here.
        assertTrue(notes.mkdir());

        // create then startCommand mirrors a system start; destroy in the finally block stops the
        // watching even when an assertion fails.
        ServiceController<IndexMonitor> monitor =
                Robolectric.buildService(IndexMonitor.class).create().startCommand(0, 1);
        try {
            Notification shown = shadowOf(monitor.get()).getLastForegroundNotification();
            assertEquals("Index Monitoring Started", shown.extras.getString(Notification.EXTRA_TITLE));

            // The note is written in the cache folder and then moved in, so it appears complete in
            // the watched subfolder in one step instead of while being written.
            File draft = new File(app.getCacheDir(), "quokka.txt");
            FileUtils.writeStringToFile(draft, "A note about the quokka.", "UTF-8");
            File added = new File(notes, "quokka.txt");
            Files.move(draft.toPath(), added.toPath());
            List<String> hits = Collections.emptyList();
            // Polls every 100 ms for up to 300 rounds, about 30 seconds, stopping at the first
            // hit; exactly the moved file's canonical path must be found.
            for (int i = 0; i < 300 && hits.isEmpty(); i++) {
                Thread.sleep(100);
                hits = Host.found(MainActivity.app.prefStore.indexDir, "contents", "quokka");
            }
            assertEquals(Collections.singletonList(added.getCanonicalPath()), hits);
        } finally {
            monitor.destroy();
        }
    }

    // Job 6: IndexService runs its tasks in order on its worker under the "in progress"
    // notification; a failing task does not stop the worker, and the service stops when done.
    @Test
    public void indexServiceRunsTasksOnItsWorker() {
        EngListActivity main = Host.startMain();
        // The service ended after the first-run task; Android creates it anew for the next start.
        Host.bindIndexService();
        // Clearing earlier starts makes the next started service the one caused by the two task
        // submissions.
        shadowOf(app).clearStartedServices();
        List<Object> ran = new ArrayList<>();
        // The first task records its thread and the foreground notification text and then throws;
        // the second only records "second", so three entries in order prove the worker outlived
        // the exception.
        TextApp.bindIndexService(() -> {
            ran.add(Thread.currentThread());
            ran.add(shadowOf(Host.indexService).getLastForegroundNotification()
                    .extras.getString(Notification.EXTRA_TEXT));
            throw new IllegalStateException("task fails");
        }, main);
        TextApp.bindIndexService(() -> ran.add("second"), main);

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(IndexService.class.getName(), start.getComponent().getClassName());
        // Android delivers the start to the running service before the binding connects.
        Host.indexService.onStartCommand(start, 0, 1);
        // Settling waits for the worker thread to drain both tasks before the list is read.
        Host.settle();

        assertEquals(3, ran.size());
        assertNotEquals(Thread.currentThread(), ran.get(0));
        assertEquals("Index in progress...", ran.get(1));
        assertEquals("second", ran.get(2));
        // A stopped foreground state, a stopSelf call and no remaining notification together show
        // the service ended once its queue was empty.
        assertTrue(shadowOf(Host.indexService).isForegroundStopped());
        assertTrue(shadowOf(Host.indexService).isStoppedBySelf());
        assertNull(shadowOf(Host.indexService).getLastForegroundNotification());
    }
}
