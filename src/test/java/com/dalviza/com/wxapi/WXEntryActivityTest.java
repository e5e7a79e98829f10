/*
 * Drives WXEntryActivity under Robolectric with intents built the way WeChat sends them, and
 * checks what it does in reply. Login, mini-program and share answers, and subscription results
 * carried in a show-message request, each become one broadcast with chosen extras. Message
 * requests and mini-program launches start EntranceActivity, and other show requests just finish.
 * Each test builds its intent through WeChat.intent, runs it through start, and reads broadcasts
 * or started activities from the application's shadow.
 */
package com.dalviza.com.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalviza.com.Manifest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.*;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * The shadow of this application records every broadcast and started activity that the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only create() is run, so all handling must happen in onCreate; the activity is never
     * resumed.
     */
    private WXEntryActivity start(Intent intent) {
        return Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
    }

    /** The activity finished and sent one broadcast; returns its values of keys. */
    private String answer(Intent fromWeChat, String... keys) {
        assertTrue(start(fromWeChat).isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // The broadcast must carry this action and be limited to the app's own package.
        assertEquals("com.dalviza.com.weixinshare", sent.get(0).getAction());
        assertEquals("com.dalviza.com", sent.get(0).getPackage());
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            // Keys the broadcast lacks give null, so a cancelled share reads "[-2, 2, null, null,
            // null]".
            values.add(sent.get(0).getExtras().get(key));
        }
        return values.toString();
    }

    private Intent show(WXMediaMessage.IMediaObject media, String messageExt) {
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(media);
        req.message.messageExt = messageExt;
        return WeChat.intent(req::toBundle);
    }

    private Intent getMessage(String lang) {
        GetMessageFromWX.Req req = new GetMessageFromWX.Req();
        req.lang = lang;
        return WeChat.intent(req::toBundle);
    }

    @Test public void loginAnswerCarriesCode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "C0DE";
        resp.errStr = "ok";
        // errCode keeps its default 0, so the expected list is errCode 0, type 1, errStr "ok" and
        // the code.
        assertEquals("[0, 1, ok, C0DE]", answer(WeChat.intent(resp::toBundle), "errCode", "type", "msg", "code"));
        // The activity must log the app id when it creates the WeChat API object.
        assertTrue(ShadowLog.getLogs().toString().contains("createWXAPI, appId = wx0123456789abcdef"));
    }

    @Test public void miniProgramAnswerCarriesExtMsg() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "ext";
        assertEquals("[19, ext]", answer(WeChat.intent(resp::toBundle), "type", "extMsg"));
    }

    /**
     * Each query parameter maps to one extra: ret to errCode, template_id to templateId, openid to
     * openId, and scene arrives as 7.
     */
    @Test public void subscriptionAnswerCarriesItsFields() {
        // WeChat sends it as a show-message request.
        assertEquals("[-2, 18, tpl, confirm, open, res, 7]", answer(show(new WXTextObject("hi"),
                "weixin://?wx_internal_resptype=subscribemessage&ret=-2&template_id=tpl&action=confirm&openid=open&reserved=res&scene=7"),
                "errCode", "type", "templateId", "action", "openId", "reserved", "scene"));
    }

    @Test public void cancelledShareIsBroadcastWithCommonFieldsOnly() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        // A cancelled share is still broadcast, but the login code, extMsg and templateId are
        // absent.
        assertEquals("[-2, 2, null, null, null]",
                answer(WeChat.intent(resp::toBundle), "errCode", "type", "code", "extMsg", "templateId"));
    }

    @Test public void messageRequestStartsAppWithWeChatExtras() {
        assertTrue(start(getMessage("zh")).isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // Decoding the started intent's extras back into the request shows the WeChat bundle was
        // passed on unchanged.
        assertEquals("zh", new GetMessageFromWX.Req(started.getExtras()).lang);
    }

    @Test public void miniProgramOpensAppAfterCallback() {
        StringBuilder seen = new StringBuilder();
        // The callback records the JSON and whatever start was already queued, so the "null"
        // checked below proves it ran before EntranceActivity was started.
        UzWx.miniToApp = (ret, delete) -> seen.append(ret).append(shadowOf(app).peekNextStartedActivity());
        assertTrue(start(show(new WXAppExtendObject("p=1", (byte[]) null), null)).isFinishing());
        assertEquals("{\"app_params\":\"p=1\"}null", seen.toString());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The flags are compared exactly, so any added flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
        assertEquals("{\"app_params\":\"p=1\"}", started.getStringExtra("wx_arguments"));
        // With no callback registered, the launch must still start the app.
        UzWx.miniToApp = null;
        start(show(new WXAppExtendObject("p=2", (byte[]) null), null));
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void otherShowRequestStartsNothingAndFinishes() {
        assertTrue(start(show(new WXTextObject("hi"), null)).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void newIntentIsHandledAndPassedOn() {
        // The first intent starts nothing, so the only started activity must come from the new
        // intent.
        var controller = Robolectric.buildActivity(WXEntryActivity.class, show(new WXTextObject("hi"), null)).create();
        controller.newIntent(getMessage("second"));
        assertTrue(controller.get().isFinishing());
        assertEquals("second", new GetMessageFromWX.Req(shadowOf(app).getNextStartedActivity().getExtras()).lang);
    }

    @Test public void appDeclaresItsPermissions() throws Exception {
        for (var field : Manifest.permission.class.getFields()) {
            String name = (String) field.get(null);
            // Only permissions with the app's own prefix are checked; getPermissionInfo throws
            // NameNotFoundException for one the app doesn't declare, which fails the test.
            if (name.startsWith("com.dalviza.com.")) {
                assertNotNull(app.getPackageManager().getPermissionInfo(name, 0));
            }
        }
    }
}
