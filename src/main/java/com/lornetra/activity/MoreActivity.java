/*
 * Runs the "More" tab: opens the information screens, the admin login or admin center, checks for
 * app updates, and shares a web page through the WeChat SDK. onCreate registers the SDK and builds
 * a pop-up whose button tags pick the share target. The share button shows that pop-up just under
 * itself. onResume creates the static AppUpdate object if needed; the update entry depends on it,
 * so onResume must run before that button is used. Every navigation entry uses the clear-top flag
 * and the slide animation.
 */
package com.lornetra.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.almezo.custom.widget.DownRGTabBar;
import com.almezo.custom.widget.ShowPopWindow;
import com.dratalix.service.autoupdate.internal.NetworkUtil;
import com.dratalix.service.autoupdate.AppUpdate;
import com.dratalix.service.autoupdate.AppUpdateService;
import com.dratalix.service.autoupdate.internal.SimpleXMLParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.sourceforge.simcpux.Util;

/** 更多 */
public class MoreActivity extends Activity
{
    /**
     * Created in onCreate and shown only by the share button.
     */
    private ShowPopWindow showPopWindow;

    /**
     * Static, so it survives across instances of this screen. onResume rebuilds it when it is null
     * or its context has gone.
     */
    private static AppUpdate appUpdate = null;

    private IWXAPI api;

    @Override
    protected void onCreate(
        Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more);
        // The SDK object is created and then registered under the same app id. The true flag turns
        // on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        findview();
        showPopWindow = new ShowPopWindow(this);
        showPopWindow.setbtnOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(
                View v)
            {
                int szid = -1;
                // The pop-up button's tag must be an Integer. Tag 0 shares to a chat, tag 1 shares
                // to the timeline, and any other tag does nothing.
                int ckedid = (Integer) v.getTag();
                switch (ckedid)
                {
                    case 0:
                    {
                        String url = "http://203.0.113.10/share/wx_share.htm";
                        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                        localWXWebpageObject.webpageUrl = url;
                        WXMediaMessage localWXMediaMessage =
                            new WXMediaMessage(localWXWebpageObject);
                        // The chat share uses the app name as its title; the timeline share below
                        // uses the default share text for both title and description.
                        localWXMediaMessage.title = getString(R.string.app_name);
                        localWXMediaMessage.description =
                            getString(R.string.share_text_default);
                        Bitmap bmp =
                            BitmapFactory.decodeResource(getResources(),
                                R.drawable.yzm_liantu);
                        // The thumbnail is decoded from a bundled drawable and sent as bytes.
                        localWXMediaMessage.thumbData = Util.bmpToByteArray(bmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The transaction id is just the current time in milliseconds. The scene
                        // is not set, so the request's default scene is used, unlike case 1.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = localWXMediaMessage;
                        api.sendReq(req);
                        break;
                    }
                    case 1:
                    {
                        String url = "http://203.0.113.10/share/wx_share.htm";
                        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
                        localWXWebpageObject.webpageUrl = url;


                        WXMediaMessage localWXMediaMessage =
                            new WXMediaMessage(localWXWebpageObject);
                        localWXMediaMessage.title =
                            getString(R.string.share_text_default);
                        localWXMediaMessage.description =
                            getString(R.string.share_text_default);
                        Bitmap bmp =
                            BitmapFactory.decodeResource(getResources(),
                                R.drawable.yzm_liantu);
                        localWXMediaMessage.thumbData = Util.bmpToByteArray(bmp, true);

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // buildTransaction prefixes the time with "text".
                        req.transaction = buildTransaction("text");
                        req.message = localWXMediaMessage;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        api.sendReq(req);
                        break;
                    }

                    default:
                        break;
                }

            }
        });
    }

    private static final int THUMB_SIZE = 150;

    /**
     * Sets the title and gives the tab bar this activity; setcheck then marks the tab.
     */
    private void findview()
    {
        TextView txtv_TopTitle = (TextView) findViewById(R.id.txtv_TopTitle);
        txtv_TopTitle.setText(R.string.more_title);
        DownRGTabBar downTabBar = (DownRGTabBar) findViewById(R.id.downTabBar);
        downTabBar.setActivity(this);
        downTabBar.setcheck();
       
    }

    /**
     * One click handler for all entries, dispatched by view id.
     */
    public void onClickRelativeLayout(
        View v)
    {
        switch (v.getId())
        {
            case R.id.more_toshare_btn:
            {
                // The pop-up is anchored under the button. For example, a button at screen (0,
                // 800) with a height of 96 places the pop-up at (0, 896).
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1] + v.getHeight();
                showPopWindow.showPop(v, x, y);
            }
                break;
            // 洗衣过程
            case R.id.more_washingprocess_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, WashingProcessActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 公司介绍
            case R.id.more_companyintroduction_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, CompanyIntroductionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 洗烫知识
            case R.id.more_washingknowledge_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, WashingKnowledgeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 服务协议
            case R.id.more_useragreement_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, UserAgreementActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 用户说明
            case R.id.more_userinstructions_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, UserInstructionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 信息反馈
            case R.id.more_messagefeedback_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, MessageFeedbackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 电话投诉
            case R.id.more_telephonecomplaints_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, TelephoneComplaintsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            // 管理员登录
            case R.id.more_administratorlogin_btn:
            {
                Intent intent =
                    new Intent(MoreActivity.this, AdminLoginActivity.class);
                // The admin flag comes from the "userinfo" preferences file, not "user_info". When
                // it is true, the admin center replaces the login screen in the same intent flow.
                boolean isadminlogin =
                    this.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("isadminlogin",
                        false);
                if (isadminlogin)
                {
                    intent = new Intent(MoreActivity.this, AdminCenterActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                startActivity(intent);
            }
                break;
            case R.id.more_update_btn:
                // Without a network, the method shows a toast and returns before it touches
                // appUpdate.
                if (NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NOCONNECTION)
                {
                    Toast.makeText(getApplication(),
                        R.string.net_error,
                        Toast.LENGTH_LONG).show();
                    return;
                }
                // appUpdate is the instance set in onResume; the latest version is looked up with
                // a SimpleXMLParser.
                appUpdate.checkXMLLatestVersion(this, new SimpleXMLParser());
                break;

            default:

        }
    }

    @Override
    protected void onResume()
    {

        // The lazy creation also covers an instance whose context has been lost.
        if (appUpdate == null || appUpdate.getContext() == null)
            appUpdate = AppUpdateService.getAppUpdate1(this);
        // Any exception from callOnResume is caught and dropped, so super.onResume is still
        // reached; Android requires that call.
        try
        {
            appUpdate.callOnResume();
        }
        catch (Exception e)
        {

        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown(
        int keyCode,
        KeyEvent event)
    {
        // Only the first back press finishes; repeats use the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the type followed by the current millisecond count, for example "text" and then the
     * digits. A null type gives the digits alone.
     */
    private String buildTransaction(
        final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
            : type + System.currentTimeMillis();
    }

}
