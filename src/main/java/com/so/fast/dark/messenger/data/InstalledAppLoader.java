/*
 * Finds which packages from a fixed list are installed and hands them, as ChatAppBean objects, to
 * a listener. loadInstalledApps runs the checks on a new background thread, asking the package
 * manager about each name in array order. It then posts the finished list through a Handler, so
 * the listener runs on the thread that created this loader. The caller's Context is held only
 * weakly while the thread runs; if it is collected before the scan ends, the scan stops and the
 * listener is never called.
 */
package com.so.fast.dark.messenger.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.so.fast.dark.messenger.util.ChatAppBean;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class InstalledAppLoader implements ChatAppCallbacks {

    /**
     * Candidate package names, checked in this order; the loaded list follows the same order, and
     * each name that is not installed is skipped.
     */
    private static final String[] messengerPackages = new String[]{
            "om.google.android.apps.fireball",
            "im.allo",
            "com.google.android.apps.tachyon",
            "om.glidetalk.glideapp",
            "com.android.mms",
            "com.android.email",
            "com.android.sms",
            "com.sec.chaton",
            "com.google.android.gm",
            "com.jb.gosms",
            "com.jb.gosms.aemoji",
            "com.jb.gosmspro.theme.go",
            "com.jb.gosms.plugin.gochat",
            "com.google.android.talk",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.google.android.apps.messaging",
            "com.whatsapp",
            "com.aleskovacic.messenger",
            "org.telegram.messenger",
            "com.snapchat.android",
            "com.woow.talk",
            "com.bsb.hike",
            "com.imo.android.imoim",
            "com.kakao.talk",
            "jp.naver.line.android",
            "com.yahoo.mobile.client.android.im",
            "com.nimbuzz",
            "kik.android",
            "com.instanza.baba",
            "com.sgiggle.production",
            "com.icq.mobile.client",
            "ru.mail",
            "org.telegram.messenger.erick",
            "com.bbm",
            "com.skype.raider",
            "com.viber.voip",
            "com.tencent.mm",
            "com.igg.android.linkmessenger",
            "com.calea.echo",
            "org.thoughtcrime.securesms",
            "com.truecaller.messenger",
            "ironroad.vms",
            "org.telegram.plus",
            "com.xiaomi.channel",
            "org.kontalk",
            "com.gmessenger.gmessenger",
            "com.invi.android",
            "org.getgemsmessenger.app",
            "com.halici.pyramid",
            "com.smartvia.match_chn",
            "ms.blabber.messenger",
            "de.shapeservices.impluslite",
            "com.clipdis.clipdisformessenger",
            "com.vapc.squre",
            "com.upwork.android",
            "dev.de.dpag.simsme",
            "com.path.paperboy",
            "im.fsn.messenger",
            "com.ansa.messenger",
            "com.reelmessenger",
            "com.turkcell.bip",
            "kr.co.tictocplus",
            "com.learnanything.classmessenger",
            "com.keechat.client",
            "com.appredeem.smugchat",
            "ch.threema.app",
            "com.invi.messenger",
            "com.viettel.mocha.app",
            "com.vipole.client",
            "com.zohib.android",
            "org.apache.android.xmpp",
            "com.me.xapp.product.xface",
            "com.hipchat",
            "com.getflow.messengeree",
            "com.fourtalk.im",
            "com.abewy.android.apps.klyph.messenger",
            "com.liquable.nemo",
            "sg.bigo",
            "lifeisbetteron.com",
            "com.jott.android.jottmessenger",
            "com.unearby.sayhi",
            "com.myyearbook.m",
            "com.jnj.mocospace.android",
            "net.lovoo.android",
            "com.badoo.mobile",
            "com.voyager.babble",
            "im.dasher",
            "com.gowiper.android",
            "com.moez.QKSMS",
            "com.hejjo.app",
            "com.omtech.uandme",
            "com.cyberlink.U",
            "ru.st1ng.vk",
            "com.chikka.gero",
            "com.textmeinc.textme",
            "free.text.sms",
            "com.mplusapp",
            "com.palringo.android",
            "co.inbox.messenger",
            "com.glidetalk.glideapp",
            "com.rounds.android",
            "com.catfiz",
            "air.com.bilye.b_messenger_lite",
            "com.voxofon",
            "com.oovoo",
            "com.tuenti.messenger",
            "com.litebig.messenger",
            "mic.messenger.im",
            "com.rokoroku.lolmessengerv2",
            "com.azarlive.android",
            "com.beetalk",
            "com.minus.android",
            "com.chopchat.mobile",
            "com.tencent.mobileqqi",
            "com.alibaba.android.rimet",
            "com.hellochat.android",
            "com.tencent.tim",
    };

    /**
     * The no-argument constructor binds it to the Looper of the thread that constructs the loader,
     * so that thread must have a Looper, and it is the thread where results are delivered.
     */
    private Handler handler = new Handler();


    /**
     * Returns at once; the result arrives later through listener.onAppsLoaded and is empty when
     * none of the packages are installed. Each call starts its own thread, so overlapping calls
     * each deliver a separate list.
     */
    public void loadInstalledApps(final Context context, final OnAppsLoadedListener listener) {

        // Only the context is held weakly; the listener is captured strongly by the runnables
        // until delivery.
        final WeakReference<Context> contextRef = new WeakReference<>(context);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built only on the background thread; after the post it is handed to the listener
                // and not modified again here.
                final LinkedList<ChatAppBean> apps = new LinkedList<>();

                for (String packageName : messengerPackages) {
                    // Once the caller's context is collected, nobody is left to take the list.
                    Context currentContext = contextRef.get();
                    if (currentContext == null) {
                        return;
                    }
                    if (isInstalled(currentContext, packageName)) {
                        apps.add(ChatAppBean.create(currentContext, packageName));
                    }
                }

                // Posting moves delivery onto the handler's thread, so the listener can touch
                // views when that thread is the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppsLoaded(apps);
                    }
                });
            }
        }).start();

    }

    /**
     * Asks the package manager for the package's info with no extra flags; a NameNotFoundException
     * leaves packageInfo null, so the result is false.
     */
    private static boolean isInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A stack trace is printed for each package that is not installed; the exception is
            // otherwise swallowed.
            e.printStackTrace();
        }

        return packageInfo != null;
    }

}
