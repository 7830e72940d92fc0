package com.so.fast.dark.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Plays the host's part: installs the packages, creates the service, waits for its chat apps
     * and hands its binder to bindService.
     */
    static DAppFastService startService(String... packageNames) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        DAppFastService service = Robolectric.buildService(DAppFastService.class).create().get();
        for (int i = 0; i < 500 && service.getChatApps().size() < packageNames.length; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, DAppFastService.class),
                new ComponentName(app, DAppFastService.class), service.onBind(null));
        return service;
    }

    @Test
    public void startsOnSmsPageAndOpensStatistics() throws Exception {
        startService("com.whatsapp", "org.telegram.messenger");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SmsFragment);

        activity.findViewById(R.id.btn_statistics).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StatisticsFragment);
        RecyclerView list = activity.findViewById(R.id.rv_click_apps);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_click_count)).getText().toString());
    }
}
