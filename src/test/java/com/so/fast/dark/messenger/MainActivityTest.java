/*
 * Robolectric tests of the main screen, plus helpers that the other test classes import. install
 * fakes a launchable package in the shadow package manager. idleUntil pumps the main looper while
 * background work finishes. startService creates DAppFastService and wires its binder so that a
 * later bindService from the statistics page receives it. The tests check the first page, the
 * switch to statistics, and the 30-second rule for refilling the native ad slot on resume.
 */
package com.so.fast.dark.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.so.fast.dark.messenger.fragment.SmsFragment;
import com.so.fast.dark.messenger.fragment.StatisticsFragment;
import com.so.fast.dark.messenger.service.DAppFastService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Installs a package with its label and a launcher activity.
     */
    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // getApplicationLabel returns nonLocalizedLabel when it is set, so ChatAppBean.create
        // reads this as the app's name.
        info.applicationInfo.nonLocalizedLabel = label;
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // Matches the package-scoped MAIN/LAUNCHER intent that getLaunchIntentForPackage resolves,
        // so tapping a statistics row can start the app.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    public static String rowText(RecyclerView list, int position, int id) {
        // position is the index among attached child views. It equals the adapter position only
        // while the list is scrolled to the top and every row is laid out.
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds, for at most five seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms give five seconds. On timeout it returns quietly, so the
        // caller's own assertions report the failure. The sleep gives background threads time
        // before the looper runs what they posted.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Plays the host's part: creates the service, waits for its chat apps and hands its binder to
     * bindService.
     */
    public static DAppFastService startService(final int appCount) throws Exception {
        // create() runs onCreate, which starts loading the chat apps.
        final DAppFastService service = Robolectric.buildService(DAppFastService.class).create().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list stays empty until the loader's result is posted to the main looper.
                // Each poll also refreshes clicks and queries usage stats.
                return service.getChatApps().size() == appCount;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Without this, bindService under Robolectric would not connect. With it, the statistics
        // page gets this same instance's LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DAppFastService.class),
                new ComponentName(app, DAppFastService.class), service.onBind(null));
        return service;
    }

    @Test
    public void startsOnSmsPageAndOpensStatistics() throws Exception {
        install("com.whatsapp", "Chat A");
        install("org.telegram.messenger", "Chat B");
        // Waits for both chat apps before the activity exists, so the statistics page sees the
        // full list as soon as it binds.
        startService(2);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SmsFragment);

        activity.findViewById(R.id.btn_statistics).performClick();
        // Runs the transaction committed by the click and the service-connected callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StatisticsFragment);
        RecyclerView list = activity.findViewById(R.id.rv_click_apps);
        // Both installed apps are listed, and the total is 0 because no click was recorded in this
        // test.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_click_count)).getText().toString());
    }

    /**
     * With the service unbindable the statistics page never sets up its list, so only the resume
     * rule fills its ad slot.
     */
    @Test
    public void refillsNativeAdSlotOnResumeOnlyAfterInterval() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes bindService fail, so the statistics page never gets the service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DAppFastService.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The same rule is checked on the SMS page and again on the statistics page after the
        // switch.
        assertAdRule(controller);
        controller.get().findViewById(R.id.btn_statistics).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertAdRule(controller);
    }

    private static void assertAdRule(ActivityController<MainActivity> controller) {
        SharedPreferences ads = RuntimeEnvironment.getApplication().getSharedPreferences("native_ad", Context.MODE_PRIVATE);
        // Cleared each round so that the first resume finds no stored show time.
        ads.edit().clear().commit();
        controller.pause().resume();
        // With no stored show time, resume leaves the slot alone; filling it would have written
        // the key.
        assertFalse(ads.contains("show_native_ad_time"));

        // 31 seconds ago is past AdConfig's 30-second interval, so resume refills the slot and
        // stores a newer time.
        long old = System.currentTimeMillis() - 31000;
        ads.edit().putLong("show_native_ad_time", old).commit();
        controller.pause().resume();
        // Compared with > because the stored value is the clock reading at show time.
        assertTrue(ads.getLong("show_native_ad_time", 0) > old);

        // 29 seconds ago is inside the interval, so the stored time must stay exactly as written.
        long recent = System.currentTimeMillis() - 29000;
        ads.edit().putLong("show_native_ad_time", recent).commit();
        controller.pause().resume();
        assertEquals(recent, ads.getLong("show_native_ad_time", 0));
    }
}
