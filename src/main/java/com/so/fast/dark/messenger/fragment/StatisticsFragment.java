/*
 * Shows click statistics for chat apps: a pie chart of click counts per app, a total, and a list
 * with each app's icon, name, count and last-used time. The app list comes from DAppFastService,
 * which is bound in onCreateView. The views are built when the connection arrives and rebuilt on
 * each later onResume once the service is known. Tapping an app records the click in the shared
 * "click_app" preferences and opens it through AdManager.
 */
package com.so.fast.dark.messenger.fragment;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moudles.fast.ad.config.AdConfig;
import com.moudles.fast.ad.manager.AdManager;
import com.moudles.fast.ad.manager.NativeAdLoader;
import com.so.fast.dark.messenger.R;
import com.so.fast.dark.messenger.base.BaseFragment;
import com.so.fast.dark.messenger.base.BaseRecyclerAdapter;
import com.so.fast.dark.messenger.data.ChatAppSorter;
import com.so.fast.dark.messenger.service.DAppFastService;
import com.so.fast.dark.messenger.util.ChatAppBean;
import com.so.fast.dark.messenger.util.TimeFormatter;
import com.so.fast.dark.messenger.widget.FastPieView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticsFragment extends BaseFragment {

    private FastPieView pieView;
    private RecyclerView appList;
    private TextView totalClicksView;

    private long totalClicks;
    /**
     * Replaced by the service's list on connect and on resume. The pie, the total and the adapter
     * all read it by index, so they share its order.
     */
    private List<ChatAppBean> apps = new ArrayList<>();
    private BaseRecyclerAdapter appAdapter;
    private Handler handler = new Handler();
    private UsageStatsManager usageStatsManager;
    private SharedPreferences clickPrefs;
    private RelativeLayout adLayout;
    /**
     * Set only once the connection is established; until then onResume has nothing to refresh.
     */
    private DAppFastService service;
    private ServiceConnection serviceConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_statistic, container, false);

        pieView = view.findViewById(R.id.pv_content);
        appList = view.findViewById(R.id.rv_click_apps);
        totalClicksView = view.findViewById(R.id.tv_click_count);
        adLayout=view.findViewById(R.id.relative_ad_6);

        // The connection of an earlier view of this fragment is released before it is replaced.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                service = ((DAppFastService.LocalBinder) iBinder).getService();
                // The first build of the views happens here, because the list is not available
                // until the service is bound.
                apps = service.getChatApps();
                setupViews();
                NativeAdLoader.getInstance().loadAd(getContext(),adLayout);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onDestroy or the
        // next onCreateView.
        getActivity().bindService(new Intent(getActivity(), DAppFastService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // A null service means the first connection has not arrived yet; onServiceConnected does
        // the setup in that case.
        if (service != null) {
            apps = service.getChatApps();
            setupViews();
        }
        long adTime=getActivity().getSharedPreferences("native_ad", Context.MODE_PRIVATE).getLong("show_native_ad_time",0);
        // A stored time of 0 skips the reload. Otherwise the ad reloads once more time has passed
        // than the interval, which counts seconds and is multiplied by 1000.
        if(adTime!=0 && System.currentTimeMillis()-adTime>Integer.valueOf(AdConfig.getNativeAdInterval())*1000){
        try
        {
            NativeAdLoader.getInstance().loadAd(getContext(),adLayout);
        }
        catch (Exception e)
        {
        }
        }
    }


    /**
     * Sums the click counts held by the beans: 3 and 1 give 4, and an empty list gives 0.
     */
    private void computeTotalClicks() {
        totalClicks = 0;

        for (ChatAppBean app : apps) {
            totalClicks += app.getClickCount();
        }
    }

    private void setupViews() {
        computeTotalClicks();

        // One pie part per app in list order, from the same counts as the total; for example {3,
        // 1} for two apps.
        pieView.setParts(getClickTimes());


        appList.setLayoutManager(new LinearLayoutManager(getContext()));
        appList.setItemAnimator(new DefaultItemAnimator());
        appAdapter = new BaseRecyclerAdapter(apps, R.layout.item_app_click) {
            @Override
            public void bindItem(ItemViewHolder holder, int position) {
                ImageView appLogo = (ImageView) holder.findView(R.id.iv_app);
                TextView appName = (TextView) holder.findView(R.id.tv_name);
                TextView appCount = (TextView) holder.findView(R.id.tv_count);
                TextView tv_times=(TextView) holder.findView(R.id.tv_times);
                ChatAppBean app = apps.get(position);
                appLogo.setImageDrawable(app.getIcon());
                appName.setText(app.getName());
                appCount.setText(" x" + app.getClickCount());
                // The preferences that ChatAppSorter.recordClick writes, where the package name
                // plus "time" holds the last click time.
                clickPrefs = getActivity().getSharedPreferences("click_app", Context.MODE_PRIVATE);


                // Queries a year of daily usage stats for every bound row. An empty result, as
                // when usage access is not granted, makes the row use the recorded click time;
                // otherwise the bean's last-used time is shown. When the chosen time is 0, setText
                // is not called and the view keeps its previous text.
                if(getUsageStats().isEmpty()){
                    if (clickPrefs.getLong(app.getPackageName()+"time", 0)!=0){
                        tv_times.setText(TimeFormatter.formatTime(clickPrefs.getLong(app.getPackageName()+"time", 0)));
                    }
                }else{
                    if(app.getLastTimeUsed()!=0)
                        tv_times.setText(TimeFormatter.formatTime(app.getLastTimeUsed()));
                }

            }
        };

        appAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String packageName = apps.get(position).getPackageName();
                // Only the stored count and time change here; the beans and the total on screen
                // keep their values until setupViews runs again.
                ChatAppSorter.recordClick(getContext(), packageName);
                appAdapter.refresh();
                AdManager.getInstance().openApp(getContext(),0,packageName);
            }
        });
        appList.setAdapter(appAdapter);
        totalClicksView.setText(String.valueOf(totalClicks));

    }

    private long[] getClickTimes() {
        long[] ret = new long[apps.size()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = apps.get(i).getClickCount();
        }

        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreateView.
        if (serviceConnection != null) {
            getActivity().unbindService(serviceConnection);
        }
    }
    private UsageStatsManager getUsageStatsManager() {
        return (UsageStatsManager) getActivity().getSystemService(Context.USAGE_STATS_SERVICE);
    }

    /**
     * Covers the span from the same instant one year earlier up to now; for example, a call at
     * noon covers noon a year ago to this noon.
     */
    private List<UsageStats> getUsageStats() {
        usageStatsManager = getUsageStatsManager();
        final Calendar calendar = Calendar.getInstance();
        final long endTime = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        final long beginTime = calendar.getTimeInMillis();
        return usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
    }

}
