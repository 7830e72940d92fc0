/*
 * Launcher activity that starts DAppFastService, asks for READ_SMS at run time where needed, and
 * shows one page at a time in R.id.container. Each button click builds a fresh fragment and swaps
 * it in, so no page instance is reused. The service is started, not bound, here, so it outlives
 * the statistics page binding and unbinding.
 */
package com.so.fast.dark.messenger;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.so.fast.dark.messenger.fragment.SmsFragment;
import com.so.fast.dark.messenger.fragment.StatisticsFragment;
import com.so.fast.dark.messenger.service.DAppFastService;

/**
 * The launcher activity: two buttons switch between the SMS page and the statistics page.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Started here so the chat apps are loaded before the statistics page binds to it.
        startService(new Intent(this, DAppFastService.class));

        // The SMS page reads the messages on its next resume once this is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 the permission is granted at install time, so the runtime request is
            // only made from Android 6.0 on.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 0);
        }

        findViewById(R.id.btn_sms).setOnClickListener(this);
        findViewById(R.id.btn_statistics).setOnClickListener(this);
        // This runs on every create, including a recreation, so the SMS page replaces whichever
        // page the fragment manager restored.
        showFragment(new SmsFragment());
    }

    @Override
    public void onClick(View view) {
        // Any other click, meaning the SMS button, builds a new SmsFragment, even when the SMS
        // page is already showing.
        showFragment(view.getId() == R.id.btn_statistics ? new StatisticsFragment() : new SmsFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace removes the fragment currently in the container. commit is asynchronous, so the
        // new page appears only after the main looper runs the transaction, which is why the tests
        // idle the looper after a click.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
