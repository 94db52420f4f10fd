package com.cyverix.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyverix.service.IndexService;

import app.receiver.BillingHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The parts of the Android host that Robolectric leaves to the test: the bound IndexService, a
 * background thread for AsyncTasks that can be waited for, and the launcher path a user takes.
 */
public final class Host {
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    public static IndexService indexService;

    private Host() {
    }

    /** Binds IndexService as Android would, and runs AsyncTasks on a thread settle() waits for. */
    public static TextApp setUp() {
        TextApp app = (TextApp) RuntimeEnvironment.getApplication();
        // Each test is a new process: the statics start as the classes declare them.
        MainActivity.app = app;
        MainActivity.billingHelper = null;
        MainActivity.setupDone = false;
        MainActivity.inventoryLoaded = false;
        BillingHelper.setTestPurchase(null);
        ShadowPausedAsyncTask.overrideExecutor(background);
        indexService = Robolectric.buildService(IndexService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IndexService.class), indexService.onBind(null));
        return app;
    }

    /** Waits for the background work and the index worker, and runs what they post to the UI. */
    public static void settle() {
        try {
            for (int i = 0; i < 4; i++) {
                ShadowLooper.idleMainLooper();
                background.submit(() -> { }).get(60, TimeUnit.SECONDS);
                CountDownLatch done = new CountDownLatch(1);
                indexService.runOnWorker(done::countDown, null, null);
                done.await(60, TimeUnit.SECONDS);
                ShadowLooper.idleMainLooper();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher path: MainActivity asks for the storage permission, the user grants it. */
    public static EngListActivity startMain() {
        TextApp app = (TextApp) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(app).grantPermissions(asked);
        launcher.onRequestPermissionsResult(112, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EngListActivity.class.getName(), next.getComponent().getClassName());
        EngListActivity main = Robolectric.buildActivity(EngListActivity.class, next).setup().get();
        settle();
        return main;
    }

    /** The texts a user sees on the screen of an activity. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
