/*
 * Tests the helpers DAppFastService builds on. InstalledAppLoader must deliver only recognised
 * chat apps, in a fixed order, on the main thread. ChatAppSorter must count clicks in the
 * click_app preferences and keep a list of the clicked apps, sorted by count, that refresh
 * re-sorts in place.
 */
package com.so.fast.dark.messenger.data;

import static com.so.fast.dark.messenger.MainActivityTest.idleUntil;
import static com.so.fast.dark.messenger.MainActivityTest.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.so.fast.dark.messenger.util.ChatAppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ChatAppsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The loaded package names and labels, checking that the listener runs on the main thread.
     */
    private List<String> load() throws Exception {
        final List<String> loaded = new ArrayList<>();
        // The callback may come later through the main looper, so its results are collected here
        // and polled with idleUntil.
        final List<LinkedList<ChatAppBean>> results = new ArrayList<>();
        new InstalledAppLoader().loadInstalledApps(context, new ChatAppCallbacks.OnAppsLoadedListener() {
            @Override
            public void onAppsLoaded(LinkedList<ChatAppBean> apps) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                results.add(apps);
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Only the first delivery is read. If none came within five seconds, get(0) throws and the
        // test fails.
        for (ChatAppBean app : results.get(0)) {
            loaded.add(app.getPackageName() + "=" + app.getName());
        }
        return loaded;
    }

    @Test
    public void loadsInstalledChatAppsInListOrder() throws Exception {
        // With nothing installed the loader still calls back, with an empty list.
        assertEquals(Arrays.asList(), load());

        // Installed in the order B, Notes, A but delivered as A then B without Notes, so the order
        // and the filter come from the loader, not from install order.
        install("org.telegram.messenger", "Chat B");
        install("com.example.notes", "Notes");
        install("com.whatsapp", "Chat A");
        assertEquals(Arrays.asList("com.whatsapp=Chat A", "org.telegram.messenger=Chat B"), load());
    }

    @Test
    public void recordsClicksAndSortsClickedAppsByCount() {
        SharedPreferences clicks = context.getSharedPreferences("click_app", Context.MODE_PRIVATE);
        ChatAppSorter sorter = new ChatAppSorter();
        sorter.refresh(context);

        long before = System.currentTimeMillis();
        ChatAppSorter.recordClick(context, "a");
        ChatAppSorter.recordClick(context, "c");
        ChatAppSorter.recordClick(context, "c");
        // Each count is stored under the package name and the last click time under the name plus
        // "time"; c was clicked twice.
        assertEquals(2, clicks.getLong("c", 0));
        assertTrue(clicks.getLong("ctime", 0) >= before);

        // None of these packages is installed, so each label falls back to its package name.
        ChatAppBean a = ChatAppBean.create(context, "a");
        ChatAppBean b = ChatAppBean.create(context, "b");
        ChatAppBean c = ChatAppBean.create(context, "c");
        List<ChatAppBean> sorted = sorter.sortApps(context, Arrays.asList(a, b, c));
        // b has no clicks, so it is left out; c (2) comes before a (1) by descending count.
        assertEquals(Arrays.asList(c, a), sorted);
        // sortApps also writes the counts into the beans.
        assertEquals(2, c.getClickCount());

        ChatAppSorter.recordClick(context, "b");
        ChatAppSorter.recordClick(context, "b");
        ChatAppSorter.recordClick(context, "b");
        sorter.refresh(context);
        // refresh changes the same returned list in place: b joins with 3 and leads, then c with 2
        // and a with 1.
        assertEquals(Arrays.asList(b, c, a), sorted);
        assertEquals(3, b.getClickCount());
    }
}
