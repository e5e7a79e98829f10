/*
 * Builds intents the way the WeChat SDK delivers them to WXEntryActivity, and when run as a test,
 * plays one delivery and prints what the activity did. intent lets the caller fill a bundle, sends
 * it through MMessageActV2 and takes back the intent the shadow recorded as started. start sends a
 * login answer when wx.code is set and a mini-program launch otherwise.
 */
package com.dalviza.com.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.*;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Plays WeChat: sends a message to WXEntryActivity; as the example (README), prints what the app did. */
@RunWith(RobolectricTestRunner.class)
public class WeChat {

    /**
     * getNextStartedActivity pops the oldest unread start, so any earlier start not yet read would
     * be returned instead of this one.
     */
    static Intent intent(Consumer<Bundle> message) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        message.accept(args.bundle);
        MMessageActV2.send(app, args);
        // Copied: a later send changes it.
        return new Intent(shadowOf(app).getNextStartedActivity())
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
    }

    @Test public void start() {
        SendAuth.Resp login = new SendAuth.Resp();
        // wx.code and wx.errCode come from -D system properties, and errCode defaults to 0.
        login.code = System.getProperty("wx.code");
        login.errCode = Integer.getInteger("wx.errCode", 0);
        ShowMessageFromWX.Req mini = new ShowMessageFromWX.Req();
        // wx.extInfo may be unset, which gives a null extInfo.
        mini.message = new WXMediaMessage(new WXAppExtendObject(System.getProperty("wx.extInfo"), (byte[]) null));
        Intent intent = intent(login.code != null ? login::toBundle : mini::toBundle);
        // The callback is left set after this test ends.
        UzWx.miniToApp = (ret, delete) -> System.out.println("miniToApp got " + ret);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        var app = shadowOf(activity.getApplication());
        for (Intent sent : app.getBroadcastIntents()) {
            System.out.println("broadcast " + sent + sent.getExtras());
        }
        // Only the first recorded start is printed.
        Intent started = app.getNextStartedActivity();
        System.out.println("started " + started + (started == null ? "" : started.getExtras()));
        System.out.println("entry activity finished: " + activity.isFinishing());
    }
}
