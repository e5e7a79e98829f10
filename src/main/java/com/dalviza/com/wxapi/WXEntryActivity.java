/*
 * Receives what WeChat sends back to the app. onCreate builds the IWXAPI from the app id and
 * passes it the launch intent, and onNewIntent passes on later intents; the API then calls onReq
 * or onResp on this activity. A request either forwards its extras to EntranceActivity or turns a
 * mini-program's extInfo into JSON, which goes to UzWx.miniToApp and to EntranceActivity. A
 * response is copied into a broadcast limited to this package.
 */
package com.dalviza.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Tim", "=========onCreate============");
        String appId = Util.getAppId(getApplicationContext());
             api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
      
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Tim", "=========onNewIntent============");
        // goToGetMsg copies extras from getIntent(), so replacing the stored intent makes it read
        // the newest WeChat intent rather than the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override public void onReq(BaseReq req) {
        Log.e("Tim", "=========onReq============");
      try {
        if (req != null) {
          // 3: WeChat asks the app for a message
          if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            goToGetMsg();
          } else {
            Log.e("Tim", "=========req is not null ============");
            // Any request type other than 3 is cast as a show-message request; a failing cast or
            // absent media object lands in the catch, which finishes.
            ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
            if (showReq != null) {
              Log.e("Tim", "=========showReq is not null ============");
              // 如果是拉起小程序到app
              WXAppExtendObject obj = (WXAppExtendObject) showReq.message.mediaObject;
              // For example, an extInfo of "abc" gives {"app_params":"abc"}, the payload used both
              // by the callback and by EntranceActivity.
              JSONObject result = new JSONObject();
              result.put("app_params", obj.extInfo);
              if (UzWx.miniToApp != null) {
                UzWx.miniToApp.success(result, false);
              }
              // The JSON goes to EntranceActivity even when no miniToApp callback is registered.
              startMyActivity(result);
                finish();
            }
          }
        }
      } catch (Exception e) {
        finish();
      }

    }

    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
        // Copies every extra of the intent WeChat delivered, so EntranceActivity can read the
        // request itself.
        intent.putExtras(getIntent());
        startActivity(intent);
    finish();
    }

    private void startMyActivity(JSONObject result) {
        Intent intent = new Intent(this, EntranceActivity.class);
        // SINGLE_TOP lets an EntranceActivity already on top take the intent in onNewIntent
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passed as a string, since a JSONObject cannot be put into an intent extra directly.
        intent.putExtra("wx_arguments", result.toString());
        startActivity(intent);
    }

  @Override public void onResp(BaseResp resp) {
    Log.e("Tim", "=========onResp============");
    Intent intent = new Intent();
    // errCode, type and msg are set for every response; the branches below add fields only for the
    // response types they check, and other types carry just these three.
    intent.putExtra("errCode", resp.errCode);
    intent.putExtra("type", resp.getType());
    intent.putExtra("msg", resp.errStr);
    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
      intent.putExtra("code", ((SendAuth.Resp) resp).code);
    } else if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
      intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
    } else if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
      SubscribeMessage.Resp subscribeMsgResp = (SubscribeMessage.Resp) resp;
      intent.putExtra("templateId",subscribeMsgResp.templateID);
      intent.putExtra("action",subscribeMsgResp.action);
      intent.putExtra("openId",subscribeMsgResp.openId);
      intent.putExtra("reserved",subscribeMsgResp.reserved);
      intent.putExtra("scene",subscribeMsgResp.scene);
    }
    // broadcast the response to the app's listeners
    intent.setAction(this.getPackageName() + ".weixinshare");
    // Limiting the broadcast to this package keeps receivers in other apps from getting the auth
    // code and subscription data.
    intent.setPackage(this.getPackageName());
    sendBroadcast(intent);
    // This switch only logs; the broadcast above has already carried errCode to the listeners.
    switch (resp.errCode) {
      case BaseResp.ErrCode.ERR_OK:
        Log.v(TAG, "发送成功");
        break;
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        Log.v(TAG, "发送取消");
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        Log.v(TAG, "发送被拒绝");
        break;
      default:
          Log.v(TAG, "发送返回");
        break;
    }
    // Finishes after every response, so this activity does not stay on screen once WeChat returns.
    finish();
  }
}
