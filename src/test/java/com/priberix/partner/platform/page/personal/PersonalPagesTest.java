/*
 * Robolectric tests that log in, open the personal centre from the home page's head, and check
 * what its entries do: pages opened by URL, avatar capture, crop and upload with success and
 * failure, sign-out from the settings bundle, the permission list read again after system
 * settings, and the environment switch whose choice goes out as a request header. Helpers chain
 * these steps: personalCentre waits for the centre and its work-scene request, opens taps an entry
 * and navigates back, photographAndCrop plays the camera and returns the crop activity, and row
 * and state lay out a RecyclerView to read its rows. The static build and environment URL settings
 * a test changes are reset after each test.
 */
package com.priberix.partner.platform.page.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.priberix.galleon.env.PriberixEnvActivity;
import com.priberix.galleon.env.PriberixEnvUrls;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.media.picker.camera.GATakePhotoAgencyActivity;
import com.priberix.media.picker.image.activity.GACropImageActivity;
import com.priberix.partner.framework.AppTestCase;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.network.NetMethod;
import com.priberix.partner.framework.page.rn.CommonRNModule;
import com.priberix.partner.framework.page.rn.RNGalleonModule;
import com.priberix.partner.framework.util.biz.BizInfoManager;
import com.priberix.partner.framework.view.dialog.loading.OSLoadingFragment;
import com.priberix.partner.platform.page.permission.OSPermissionList;
import com.priberix.wm.os.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre's entries and the pages they open, driven from the home page. */
public class PersonalPagesTest extends AppTestCase {
    /**
     * Backend path of the centre's work-scene request; its recorded headers show whether the app
     * is signed in and which environment group it sends.
     */
    private static final String WORK_SCENE = "/app/proxy/priberix-perf-performance-api-UserService-getUserWorkScene";

    @After
    public void releaseBuild() {
        // SuperApplication.ENV and the custom URL are static, so a test that switches to the test
        // build would otherwise leave it for the tests after it.
        SuperApplication.ENV = Config.ENV_RELEASE;
        PriberixEnvUrls.INSTANCE.setCustomUrl(null);
    }

    private View personalCentre() throws Exception {
        loggedIn().findViewById(R.id.rl_user_head).performClick();
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage);
        // The user's roles (a cashier here) choose the achievement page once the server answers.
        waitFor("the user's work scene", () -> backend.lastHeader(WORK_SCENE, "token") != null);
        return top();
    }

    private static String topUrl() {
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    /** Taps the entry, checks the page it opens, and goes back. */
    private static void opens(View entry, String url) throws InterruptedException {
        View from = top();
        entry.performClick();
        // Waits for the top URL to equal the expected one exactly, query included.
        waitFor(url, () -> url.equals(topUrl()));
        GANavigator.getInstance().backward();
        // Waiting for the original page to be back on top keeps the next opens call from tapping
        // an entry on the wrong page.
        waitFor("back", () -> top() == from);
    }

    /**
     * From the personal info page, the avatar row's camera: the camera app writes its photo, and
     * the crop page the info page opens next comes back.
     */
    private GACropImageActivity photographAndCrop() throws Exception {
        personalCentre().findViewById(R.id.ll_info).performClick();
        waitFor("the personal info", () -> top() instanceof OSPersonalInfoPage);
        // FileProvider keeps an authority's roots for the process; each test has new data directories.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted and an activity registered for ACTION_IMAGE_CAPTURE, so the
        // capture intent resolves and the dialog's camera choice goes ahead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        top().findViewById(R.id.rl_edit_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera_layout).performClick();
        // Robolectric records started activities without running them, so each step builds the
        // next activity from the intent that main or the agency started for a result.
        ShadowActivity main = shadowOf(controller.get());
        GATakePhotoAgencyActivity agency = Robolectric.buildActivity(GATakePhotoAgencyActivity.class, main.getNextStartedActivityForResult().intent).setup().get();
        // The agency's own next intent is the capture request, carrying the output URI in
        // EXTRA_OUTPUT.
        Intent capture = shadowOf(agency).getNextStartedActivityForResult().intent;
        // Plays the camera app: an 800 by 600 single-colour JPEG at quality 90 is written to the
        // output URI.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        try (OutputStream out = agency.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result goes back to the agency with a null data intent; the photo is already at the
        // output URI.
        shadowOf(agency).receiveResult(capture, Activity.RESULT_OK, null);
        // After the photo, main's next intent for a result is the crop page, which is built and
        // returned ready to confirm.
        return Robolectric.buildActivity(GACropImageActivity.class, main.getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void avatarFromTheCameraIsCroppedUploadedAndShown() throws Exception {
        // The toolbar's right title confirms the crop and starts the upload.
        photographAndCrop().findViewById(com.priberix.media.picker.R.id.toolbarRightTitle).performClick();
        waitFor("the new avatar", () -> "头像更新成功".equals(toastText()));

        String avatar = BizInfoManager.Companion.getInstance().getUserInfo().userInfo.userAvatar;
        // The stored avatar is an image URL on the test backend's host, and the backend holds the
        // same URL for the logged-in account.
        assertTrue(avatar, avatar.startsWith(host + "/file/img/"));
        assertEquals(avatar, backend.avatarOf("zhangsan"));
    }

    /** A failed upload shows why, closes the loading dialog and keeps the old avatar. */
    @Test
    public void failedAvatarUploadKeepsTheOldAvatar() throws Exception {
        GACropImageActivity crop = photographAndCrop();
        // Stopping the backend only after the crop page is built makes just the upload fail.
        backend.stop();
        // Earlier toasts are cleared so toastText can only return the failure's.
        ShadowToast.reset();
        crop.findViewById(com.priberix.media.picker.R.id.toolbarRightTitle).performClick();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Both conditions are needed: the toast alone could come before the loading dialog closes.
        waitFor("the failure", () -> toastText() != null && fragments.findFragmentByTag(OSLoadingFragment.TAG_DM_DIALOG) == null);
        // The fresh account's avatar is the empty string, and it stays so.
        assertEquals("", BizInfoManager.Companion.getInstance().getUserInfo().userInfo.userAvatar);
    }

    @Test
    public void centreAndInfoEntriesOpenTheirPages() throws Exception {
        View centre = personalCentre();
        // Each entry is opened and backed out of in turn, with exact URLs; the help centre's URL
        // comes from NetMethod.
        opens(centre.findViewById(R.id.rl_help_center), NetMethod.HelpCenter.INSTANCE.url());
        // A cashier without station roles: the cashier results bundle.
        opens(centre.findViewById(R.id.rl_personal_performance), "rn://CashierResult/CashierResult.jsbundle/CRHome");
        opens(centre.findViewById(R.id.rl_setting), "rn://personalcenter/personalcenter.jsbundle/PCSetting?popRole=0");
        // The change-phone entry is on the personal info page, not on the centre.
        centre.findViewById(R.id.ll_info).performClick();
        waitFor("the personal info", () -> top() instanceof OSPersonalInfoPage);
        opens(top().findViewById(R.id.rl_change_phone), "rn://personalcenter/personalcenter.jsbundle/PCChangePhonePage");
    }

    /** The settings bundle signs out through the native modules: caches cleared, back to login. */
    @Test
    public void signOutFromTheSettingsBundleOpensLogin() throws Exception {
        opens(personalCentre().findViewById(R.id.rl_setting), "rn://personalcenter/personalcenter.jsbundle/PCSetting?popRole=0");
        // The two native modules the settings bundle calls are driven directly with a React
        // context on the main activity: logout first, then forward to the login URL.
        ReactApplicationContext rn = new ReactApplicationContext(controller.get());
        new CommonRNModule(rn).logout();
        new RNGalleonModule(rn).forward(Config.PC_LOGIN_WITH_JUMP, null);
        loginPage();
        // Once the login page is reached, no user info is left stored.
        assertNull(BizInfoManager.Companion.getInstance().getUserInfo());
    }

    @Test
    public void permissionListShowsWhatIsGrantedAndRereadsAfterSettings() throws Exception {
        // Granted before login, so the list built later reads these as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        loggedIn();
        GANavigator.getInstance().forward("app://OSPermissionList");
        waitFor("the permission list", () -> top() instanceof OSPermissionList);
        RecyclerView list = top().findViewById(R.id.permissionContent);
        // location, storage, camera, phone are granted; the microphone is not
        assertEquals("已允许,已允许,已允许,已允许,去设置", states(list));

        // Row 4 is the microphone; its state text is the tap target that opens the app's details
        // settings.
        state(list, 4).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The permission is granted while settings is open, and the result comes back
        // RESULT_CANCELED; the list still reads again on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitFor("the list read again", () -> "已允许".equals(state(list, 4).getText().toString()));
    }

    private static View row(RecyclerView list, int position) {
        // Measured and laid out at 1080 by 1920 first: without a layout pass the RecyclerView has
        // no view holders and findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView state(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.permissionTvState);
    }

    private static String states(RecyclerView list) {
        // Joins each row's state with commas and none at the start, so five rows give a,b,c,d,e.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            s.append(i == 0 ? "" : ",").append(state(list, i).getText());
        }
        return s.toString();
    }

    /** Picks the environment row at the position in the switch the centre opens, and confirms. */
    private void chooseEnvironment(View centre, int position, String row) throws InterruptedException {
        centre.findViewById(R.id.lay_item_priberix_env).performClick();
        // The centre starts the switch with a plain activity start, and the switch activity is
        // built from that intent.
        PriberixEnvActivity env = Robolectric.buildActivity(PriberixEnvActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        RecyclerView groups = env.findViewById(com.priberix.galleon.env.R.id.recycler_view);
        // trade: t1, t2; store: s1
        waitFor("the environments", () -> groups.getAdapter().getItemCount() == 5);
        View item = row(groups, position);
        assertEquals(row, ((TextView) item.findViewById(com.priberix.galleon.env.R.id.tv_name)).getText().toString());
        // Tapping the row and then submit stores the choice, after which the switch finishes
        // itself.
        item.findViewById(com.priberix.galleon.env.R.id.lay_item).performClick();
        env.findViewById(com.priberix.galleon.env.R.id.btn_submit).performClick();
        assertTrue(env.isFinishing());
    }

    private static View reopenCentre() throws InterruptedException {
        View centre = top();
        GANavigator.getInstance().backward();
        // A new centre instance is waited for, not just any centre, so the asserts see the request
        // that the freshly opened centre sends.
        waitFor("home", () -> top() != centre);
        top().findViewById(R.id.rl_user_head).performClick();
        waitFor("the personal centre", () -> top() instanceof OSPersonalCenterPage && top() != centre);
        return top();
    }

    /** A test build shows the switch; the environment chosen there goes with the app's next requests. */
    @Test
    public void environmentChosenInTheSwitchGoesWithTheAppsRequests() throws Exception {
        // The test build shows the switch, and the custom URL points its environment groups at the
        // test backend.
        SuperApplication.ENV = Config.ENV_TEST;
        PriberixEnvUrls.INSTANCE.setCustomUrl(host + "/api/layer/deploy_config/getEnvGroup");
        View centre = personalCentre();
        // Before any choice the work-scene request carries no environment group header.
        assertNull(backend.lastHeader(WORK_SCENE, "priberix_envgroup"));

        chooseEnvironment(centre, 2, "交易测试2-t2");
        reopenCentre();
        // The t2 choice shows only on a request sent after the centre reopens.
        waitFor("the chosen environment on the next request", () -> "t2".equals(backend.lastHeader(WORK_SCENE, "priberix_envgroup")));

        // The switch shows the stored choice checked; tapping it again clears it.
        chooseEnvironment(top(), 2, "交易测试2-t2");
        reopenCentre();
        // After the second tap, requests carry no environment header again.
        waitFor("requests without an environment", () -> backend.lastHeader(WORK_SCENE, "priberix_envgroup") == null);
    }
}
