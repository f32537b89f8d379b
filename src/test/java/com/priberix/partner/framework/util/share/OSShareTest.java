/*
 * Opens the share dialog that OSShare.shareDialog builds on a started MainActivity, clicks a
 * platform button and checks what reaches WeChat or Lark and what ShareResult comes back. The
 * WeChat API is replaced inside GAShare's private manager table by reflection, and the Lark API by
 * a dynamic proxy; both record the requests they get. Result codes seen here are 0 after a Moments
 * share, 4 for a missing link and 5 when WeChat is not installed. With Lark not installed, the
 * dialog shows a toast and delivers no result.
 */
package com.priberix.partner.framework.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.SparseArray;
import android.widget.TextView;

import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.share.GAShare;
import com.priberix.share.GAShareTest;
import com.priberix.share.weixin.WXShareManager;
import com.ss.android.lark.share.ILarkShareApi;
import com.ss.android.lark.share.message.LarkWebpageMessage;
import com.ss.android.lark.share.message.SendMessageToLark;
import com.tencent.mm.opensdk.modelbase.BaseReq;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** The share dialog as MainActivity opens it (preInit hands it to OSShare.init; its toasts show on it). */
@RunWith(RobolectricTestRunner.class)
public class OSShareTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Every request the WeChat API receives, in order; empty means nothing was sent.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * Every ShareResult the dialog's callback delivers, in order.
     */
    private final List<ShareResult> results = new ArrayList<>();
    /**
     * Read through a lambda at each installed check, so a test can flip it before it clicks.
     */
    private boolean wechatInstalled = true;

    @Before
    public void setUp() throws Exception {
        // Consent is set before the activity is built; tearDown removes it.
        GAStorage.getInstance().set("app.privacy.agree.status", "agree");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A stand-in WeChat for friends (1) and Moments (10), which GAShare keeps in managers of
        // their own.
        IWXAPI wechat = GAShareTest.fakeWeChat(sent, () -> wechatInstalled);
        Field field = GAShare.class.getDeclaredField("mShareManagers");
        field.setAccessible(true);
        // For each platform id, isAppInstalled is called first so that a manager exists in
        // mShareManagers when it is read and its mWXApi is replaced.
        for (int platform : new int[]{1, 10}) {
            GAShare.getInstance().isAppInstalled(platform);
            ((WXShareManager) ((SparseArray<?>) field.get(GAShare.getInstance())).get(platform)).mWXApi = wechat;
        }
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // GAShare is a singleton, so it is torn down along with the activity.
        GAShare.getInstance().onDestroy();
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
        GAStorage.getInstance().remove("app.privacy.agree.status");
    }

    /**
     * Shows the dialog for data and returns it. The callback only records each result, and it
     * returns Unit because it is a Kotlin function type.
     */
    private Dialog openDialog(ShareData data) {
        OSShare.INSTANCE.shareDialog(activity, data, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A card share with title, description and link, and an empty icon URL.
     */
    private static ShareData link() {
        ShareData data = new ShareData();
        data.setShareType(ShareType.CARD);
        data.setShareTitle("Weekly offers");
        data.setShareDesc("Fresh fruit");
        data.setShareLink("https://example.com/offers");
        data.setShareIconUrl("");
        return data;
    }

    @Test
    public void momentsChoiceSharesTheLinkToTimeline() {
        Dialog dialog = openDialog(link());
        dialog.findViewById(R.id.wx_circle).performClick();

        // The Moments button sends the timeline scene and carries the link as a WXWebpageObject.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Weekly offers", req.message.title);
        assertEquals("https://example.com/offers", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Result type 0 after the send, and the dialog has closed itself.
        assertEquals(0, results.get(0).getResultType());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void larkChoiceSharesTheLinkToLark() {
        // Lark is another app too: its stand-in API records the request.
        List<Object> toLark = new ArrayList<>();
        // Replaces shareApi on GAShare's Lark manager. Every method answers true, and only sendReq
        // requests are recorded.
        GAShare.getInstance().getLarkShareManager().shareApi = (ILarkShareApi) Proxy.newProxyInstance(
                ILarkShareApi.class.getClassLoader(), new Class<?>[]{ILarkShareApi.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        toLark.add(args[0]);
                    }
                    return true;
                });
        openDialog(link()).findViewById(R.id.fs).performClick();

        LarkWebpageMessage page = (LarkWebpageMessage) ((SendMessageToLark.Req) toLark.get(0)).mMediaMessage.mMediaObject;
        assertEquals("https://example.com/offers", page.mUrl);
        assertEquals("Weekly offers", page.mTitle);
        assertEquals("Fresh fruit", page.mContent);
        // The Lark result reports platform 12, besides 1 and 10 for the two WeChat targets.
        assertEquals(12, results.get(0).getPlatform());
    }

    @Test
    public void missingLinkIsRefusedWithCode4() {
        ShareData data = link();
        // With a null link the share is refused with result type 4, and nothing reaches WeChat.
        data.setShareLink(null);
        openDialog(data).findViewById(R.id.wx_friends).performClick();

        assertEquals(4, results.get(0).getResultType());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void withoutWeChatOrLarkNothingIsShared() {
        // The installed check now answers false, so the friends share ends with result type 5.
        wechatInstalled = false;
        openDialog(link()).findViewById(R.id.wx_friends).performClick();
        assertEquals(5, results.get(0).getResultType());

        // The Lark button shows the not-installed toast and delivers no result, so results still
        // holds one entry.
        openDialog(link()).findViewById(R.id.fs).performClick();
        assertEquals("你没有安装飞书，无法进行分享！", ((TextView) ShadowToast.getLatestToast().getView()).getText());
        assertEquals(1, results.size());
        assertTrue(sent.isEmpty());
    }
}
