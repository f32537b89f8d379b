package com.priberix.partner.framework.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.priberix.partner.framework.R;
import com.priberix.share.GAShare;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OSShareTest {

    private Activity activity;
    private final List<BaseReq> sent = new ArrayList<>();
    private final List<ShareResult> results = new ArrayList<>();
    private boolean wechatInstalled = true;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OSShare.INSTANCE.init(activity);
        // WeChat is another app: a stand-in IWXAPI records the request the SDK is handed.
        GAShare.getInstance().getWXShareManager().mWXApi = (IWXAPI) Proxy.newProxyInstance(
                IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return wechatInstalled;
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
        GAShare.getInstance().onDestroy();
    }

    private Dialog openDialog(ShareData data) {
        OSShare.INSTANCE.shareDialog(activity, data, result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        return ShadowDialog.getLatestDialog();
    }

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

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Weekly offers", req.message.title);
        assertEquals("https://example.com/offers", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(0, results.get(0).getResultType());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void missingLinkIsRefusedWithCode4() {
        ShareData data = link();
        data.setShareLink(null);
        openDialog(data).findViewById(R.id.wx_friends).performClick();

        assertEquals(4, results.get(0).getResultType());
        assertTrue(sent.isEmpty());
    }

    @Test
    public void withoutWeChatOrLarkNothingIsShared() {
        wechatInstalled = false;
        openDialog(link()).findViewById(R.id.wx_friends).performClick();
        assertEquals(5, results.get(0).getResultType());

        openDialog(link()).findViewById(R.id.fs).performClick();
        assertEquals("你没有安装飞书，无法进行分享！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, results.size());
        assertTrue(sent.isEmpty());
    }
}
