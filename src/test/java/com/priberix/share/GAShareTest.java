/*
 * Drives GAShare under Robolectric through its WeChat, QQ and Weibo paths. setUp registers a
 * WeChat app id and supplies an image loader whose outcome the imageLoads flag picks. It also
 * records every ShareDetailResult the listener receives and replaces the WeChat manager's IWXAPI
 * with a dynamic proxy that records each sent request. Each test flips wechatInstalled or
 * imageLoads, calls share, and checks sent or results. tearDown clears the listener and calls
 * onDestroy on the instance that getInstance returns, before the next test uses it again.
 */
package com.priberix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.priberix.share.activity.QQShareActivity;
import com.priberix.share.activity.WBShareActivity;
import com.priberix.share.bean.ShareDetailResult;
import com.priberix.share.bean.ShareInfo;
import com.priberix.share.image.LoadCallbackInterceptor;
import com.priberix.share.listener.DefaultShareDetailListener;
import com.priberix.share.weixin.WXShareManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GAShareTest {

    /**
     * The activity is used for init and is the host from which the QQ and Weibo share activities
     * are started.
     */
    private Activity activity;
    /**
     * Requests handed to the proxy's sendReq, in the order they were sent.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * Every result passed to the listener's onShare, in arrival order.
     */
    private final List<ShareDetailResult> results = new ArrayList<>();
    /**
     * The BooleanSupplier reads this flag on every isWXAppInstalled call, so a test can change it
     * after setUp.
     */
    private boolean wechatInstalled = true;
    /**
     * The loader reads this flag on every load: true returns a 200×120 ARGB bitmap, false calls
     * onFail.
     */
    private boolean imageLoads = true;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GAShare.getInstance().registerApp("wx_test_app", 1);
        GAShare.getInstance().init(activity, (path, callback) -> {
            if (imageLoads) {
                callback.onSuccess(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888));
            } else {
                callback.onFail();
            }
        });
        GAShare.getInstance().setUpShareDetailListener(new DefaultShareDetailListener() {
            @Override
            public void onShare(ShareDetailResult result) {
                results.add(result);
            }
        });
        // The field is written directly so that WeChat calls made through it reach the proxy
        // instead of a real API object.
        GAShare.getInstance().getWXShareManager().mWXApi = fakeWeChat(sent, () -> wechatInstalled);
    }

    /** The WeChat app is another app: a stand-in IWXAPI records what the SDK is handed. */
    public static IWXAPI fakeWeChat(List<BaseReq> sent, BooleanSupplier installed) {
        // The handler matches on method name. isWXAppInstalled returns the supplier's current
        // value, getWXAppSupportAPI returns a fixed number, and sendReq records the request and
        // returns true. Any other method returns false if it is declared boolean and null
        // otherwise.
        return (IWXAPI) Proxy.newProxyInstance(
                IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return installed.getAsBoolean();
                        case "getWXAppSupportAPI":
                            return 0x28000000;
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @After
    public void tearDown() {
        GAShare.getInstance().setUpShareDetailListener(null);
        GAShare.getInstance().onDestroy();
    }

    /**
     * Builds a web-page share for one platform. The tests use 1 for WeChat friends, 2 for QQ and 3
     * for Weibo, matching the scene and platform values they assert.
     */
    private static ShareInfo webPage(int platform) {
        ShareInfo info = new ShareInfo();
        info.platform = platform;
        info.title = "Weekly offers";
        info.info = "Fresh fruit at half price";
        info.url = "https://example.com/offers";
        info.imgUrl = "https://example.com/offers.png";
        return info;
    }

    @Test
    public void webPageToWeChatFriends() {
        // The test expects exactly one SendMessageToWX.Req for the session scene, carrying the
        // title, description and URL unchanged. It should also have a non-null thumbnail and a
        // transaction id that starts with "webpage".
        GAShare.getInstance().share(webPage(1));

        assertEquals(1, sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Weekly offers", req.message.title);
        assertEquals("Fresh fruit at half price", req.message.description);
        assertEquals("https://example.com/offers", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertNotNull(req.message.thumbData);
        assertTrue(req.transaction.startsWith("webpage"));
    }

    @Test
    public void failedImageFallsBackToBundledPictureUnlessInterceptorTakesIt() {
        // Loading fails here, yet the first share still sends one request with a thumbnail, so the
        // thumbnail cannot have come from the loader.
        imageLoads = false;
        GAShare.getInstance().share(webPage(1));
        assertEquals(1, sent.size());
        assertNotNull(((SendMessageToWX.Req) sent.get(0)).message.thumbData);

        final List<String> intercepted = new ArrayList<>();
        // This interceptor takes the failure by returning true from onFail. It is called once, and
        // no request is added, so sent stays at 1.
        GAShare.getInstance().share(webPage(1), new LoadCallbackInterceptor() {
            @Override
            public boolean onFail(String reason) {
                intercepted.add("fail");
                return true;
            }

            @Override
            public boolean onSuccess(Bitmap bitmap) {
                return false;
            }
        });
        assertEquals(1, intercepted.size());
        assertEquals(1, sent.size());
    }

    @Test
    public void weChatNotInstalledSendsNothing() {
        // With WeChat reported absent, neither a web-page share nor a text-only share
        // (onlyShareTxt) may reach sendReq.
        wechatInstalled = false;
        GAShare.getInstance().share(webPage(1));
        ShareInfo text = webPage(1);
        text.onlyShareTxt = true;
        GAShare.getInstance().share(text);

        assertTrue(sent.isEmpty());
    }

    @Test
    public void weChatResponsesReachShareListener() {
        // Responses are passed straight to onResp. ERR_OK should become a success, ERR_USER_CANCEL
        // STATE_CANCEL, and ERR_AUTH_DENIED STATE_FAIL with errStr copied into msg.
        WXShareManager manager = GAShare.getInstance().getWXShareManager();
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        manager.onResp(ok);
        SendMessageToWX.Resp cancel = new SendMessageToWX.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        manager.onResp(cancel);
        SendMessageToWX.Resp denied = new SendMessageToWX.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        denied.errStr = "denied";
        manager.onResp(denied);

        // The response type is the send-message command, which the assertions below rely on.
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, ok.getType());
        assertEquals(3, results.size());
        assertTrue(results.get(0).shareSuccess());
        assertEquals(ShareDetailResult.STATE_CANCEL, results.get(1).state);
        assertEquals(ShareDetailResult.STATE_FAIL, results.get(2).state);
        assertEquals("denied", results.get(2).msg);
        assertFalse(results.get(2).shareSuccess());
    }

    @Test
    public void qqAndWeiboHostsHandTheShareToTheirAppAndReportItsAnswer() {
        // Adds both packages to Robolectric's package manager, so lookups for those apps find them
        // installed.
        for (String app : new String[]{"com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Their SDKs are stand-ins: neither app takes the share, and each says so.
        GAShare.getInstance().shareToQQ(activity, webPage(2));
        // shareToQQ is expected to start QQShareActivity. Building that activity from the started
        // intent and idling the main looper lets its posted work run before results is read.
        Intent toQQ = shadowOf(activity).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), toQQ.getComponent().getClassName());
        Robolectric.buildActivity(QQShareActivity.class, toQQ).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.get(0).platform);
        assertEquals(ShareDetailResult.STATE_FAIL, results.get(0).state);

        // The Weibo result is the second entry, so results.get(1) is read after the QQ result at
        // index 0.
        GAShare.getInstance().shareToWB(activity, webPage(3));
        ActivityController<WBShareActivity> weibo = Robolectric.buildActivity(WBShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Once the Weibo host receives a new intent, the test expects platform 3 reported as
        // failed and the activity to be finishing.
        weibo.newIntent(new Intent());
        assertEquals(3, results.get(1).platform);
        assertEquals(ShareDetailResult.STATE_FAIL, results.get(1).state);
        assertTrue(weibo.get().isFinishing());
    }
}
