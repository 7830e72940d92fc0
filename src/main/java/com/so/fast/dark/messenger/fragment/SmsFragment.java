/*
 * Shows the device's text messages in a list, newest first, and opens a compose screen for the
 * address of a tapped message. The view is built once in onCreateView. Each onResume reloads the
 * messages if reading SMS is permitted, and it may show the native ad again when enough time has
 * passed. Every tap shows an interstitial ad before the compose screen opens.
 */
package com.so.fast.dark.messenger.fragment;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moudles.fast.ad.config.AdConfig;
import com.moudles.fast.ad.manager.AdManager;
import com.so.fast.dark.messenger.R;
import com.so.fast.dark.messenger.base.BaseFragment;
import com.so.fast.dark.messenger.base.BaseRecyclerAdapter;
import com.so.fast.dark.messenger.data.SmsEntry;

import java.util.ArrayList;
import java.util.List;

public class SmsFragment extends BaseFragment {
    private RelativeLayout smsLayout;
    private RecyclerView recyclerView;
    private RelativeLayout adLayout;
    /**
     * Reused across reloads; loadSms clears and refills it, and the adapter's bindItem reads it by
     * position.
     */
    private List<SmsEntry> smsEntries = new ArrayList<>();
    private BaseRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smsfragment, container, false);

        smsLayout=view.findViewById(R.id.sms_ll);
        recyclerView=view.findViewById(R.id.sms_listview);
        adLayout=view.findViewById(R.id.relative_ad_9);

        // Needs recyclerView and adLayout, so it must follow the lookups above.
        setupList();

        return view;
    }


@Override
    public void onResume() {
        super.onResume();

        // A stored time of 0 is the default for an absent key and skips the refresh. The interval
        // from AdConfig counts seconds: for example, 30 becomes 30000 ms.
        long adTime=getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE).getLong("show_native_ad_time",0);
        if(adTime!=0 && System.currentTimeMillis()-adTime>Integer.valueOf(AdConfig.getNativeAdInterval())*1000){
            // Only the ad call is guarded: the interval is parsed in the condition above, outside
            // the try, and any exception from showing the ad is ignored.
            try
            {
                AdManager.getInstance().showNativeAd(getContext(),adLayout,0);
            }
            catch (Exception e)
            {
            }
        }

        loadSmsIfPermitted();

    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Shows the native ad once when the view is created; onResume may show it again later.
        AdManager.getInstance().showNativeAd(getContext(),adLayout,0);
    }


    /**
     * 读取sms
     */
    private void loadSms() {

        // Clearing first keeps each resume's reload from stacking duplicate rows.
        smsEntries.clear();


        ContentResolver cr = getContext().getContentResolver();
        final String[] projection = new String[]{"_id", "address", "person", "body", "date",
                "type"};
        // With no selection every row the provider returns is read, sorted by date descending so
        // the newest comes first.
        Cursor cur = cr.query(Uri.parse("content://sms/"),
                projection,
                null,
                null,
                "date desc");



        // Only address and body are stored in each entry.
        // The query returns null when the SMS provider is unavailable; the list then stays empty.
        while (cur != null && cur.moveToNext()) {
            int phoneNumberColumn = cur.getColumnIndex("address");
            int smsbodyColumn = cur.getColumnIndex("body");

            SmsEntry smsEntry = new SmsEntry();
            smsEntry.setAddress(cur.getString(phoneNumberColumn));
            smsEntry.setBody(cur.getString(smsbodyColumn));
            smsEntries.add(smsEntry);
        }
        if (cur != null) {
            cur.close();
        }

        // A new adapter is made on every load and replaces the previous one in the RecyclerView.
        adapter=new BaseRecyclerAdapter(smsEntries, R.layout.item) {
            @Override
            public void bindItem(ItemViewHolder holder, int position) {
                TextView phone=(TextView) holder.findView(R.id.phone);
                TextView msg=(TextView) holder.findView(R.id.msg);
                SmsEntry smsEntry=smsEntries.get(position);
                phone.setText(smsEntry.getAddress());
                msg.setText(smsEntry.getBody());

            }
        };

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                AdManager.getInstance().showInterstitialAd(getActivity(),0);
                // The stored address becomes the recipient in an smsto: URI, and ACTION_SENDTO
                // opens a messaging app to compose a message to it.
                Uri smsToUri = Uri.parse("smsto:" + smsEntries.get(position).getAddress());
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                getContext().startActivity(intent);
            }
        });

    }

    private void loadSmsIfPermitted() {
        // Before Android 6.0 the permission is granted at install, so loading always happens. From
        // 6.0 on it depends on READ_SMS; without it the list keeps whatever was loaded before.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            loadSms();
        }
    }


}
