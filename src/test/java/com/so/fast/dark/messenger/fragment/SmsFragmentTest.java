package com.so.fast.dark.messenger.fragment;

import static com.so.fast.dark.messenger.MainActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.so.fast.dark.messenger.MainActivity;
import com.so.fast.dark.messenger.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SmsFragmentTest {

    /**
     * The device's SMS store: an in-memory table that counts its queries.
     */
    public static class SmsProvider extends ContentProvider {
        /**
         * Static so the tests can read it without a provider reference, which is also why it is
         * reset before each test.
         */
        static int queries;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lasts only as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            // Only these columns exist, so a projection naming any other column would make SQLite
            // throw.
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, body TEXT, date INTEGER, type INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queries++;
            // The uri is ignored, so every URI under the authority reads this one table. sortOrder
            // is passed through unchanged, so newest-first order comes from what the page asks
            // for.
            return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri unchanged rather than a row URI.
            db.insert("sms", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void addMessages() {
        // Registers a new provider for each test, so the table starts with only the two messages
        // below.
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // The static count would otherwise carry over from the previous test.
        SmsProvider.queries = 0;
        // Dates of 1000 and 2000 ms; the later message must be listed first.
        addMessage("555-0001", "older", 1000);
        addMessage("555-0002", "newer", 2000);
    }

    private static void addMessage(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        // Goes through the resolver, so the rows reach the provider's insert the way real data
        // would.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/"), values);
    }

    @Test
    public void listsMessagesNewestFirstAndRepliesToSender() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The permission is granted before setup; the extra pause and resume make sure the resume
        // path has run with it granted.
        controller.pause().resume();
        RecyclerView list = controller.get().findViewById(R.id.sms_listview);
        // Lets the RecyclerView lay out its rows so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("555-0002", rowText(list, 0, R.id.phone));
        assertEquals("newer", rowText(list, 0, R.id.msg));
        assertEquals("555-0001", rowText(list, 1, R.id.phone));
        assertEquals("older", rowText(list, 1, R.id.msg));

        // Taps the older message, so the reply must go to that row's sender, not to the newest
        // one.
        list.getChildAt(1).performClick();
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        assertEquals(Uri.parse("smsto:555-0001"), reply.getData());
    }

    @Test
    public void readsNothingWithoutPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No adapter at all, rather than an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.sms_listview)).getAdapter());
        // The provider was never queried, so the permission check comes before any read.
        assertEquals(0, SmsProvider.queries);
    }
}
