/*
 * Builds a MultiLanguageManager with an in-memory storage adapter and a router that only records
 * its target. It then switches from Chinese to English through LangSelDialog. It checks that
 * English is applied to the resources, stored under KEY_LANGUAGE as "en_US", and that the router
 * is asked to reopen the home component. Building again on the same storage acts as a restart. A
 * supported saved language overrides setLang, while an unsupported one falls back to the default.
 * The supported list stays intact either way.
 */
package com.priberix.i18n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.priberix.i18n.view.LangSelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiLanguageManagerTest {

    /**
     * Returns null for keys never set, which is what the manager finds in storage on its first
     * build.
     */
    static class MapStorage implements IStorageAdapter {
        final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void set(String key, String value) {
            values.put(key, value);
        }
    }

    /**
     * Records the component the manager wants to return to instead of starting an activity.
     */
    static class Router implements IRouter {
        ComponentName target;

        @Override
        public void forword2MainPage(Context context, ComponentName targetActivity) {
            target = targetActivity;
        }
    }

    /**
     * Each call makes a new manager from the same storage and router, so saved state carries over
     * between builds.
     */
    private MultiLanguageManager build(MapStorage storage, Router router) {
        return new MultiLanguageManager.Builder(RuntimeEnvironment.getApplication())
                .setRouter(router)
                .setStorageAdapter(storage)
                .setDefaultLang(SupportLocal.ZH_CN)
                .setLang(SupportLocal.ZH_CN)
                .setSupportLang(SupportLocal.ZH_CN, SupportLocal.EN_US)
                .build();
    }

    @Test
    public void chosenLanguageIsSavedAppliedAndKept() {
        MapStorage storage = new MapStorage();
        Router router = new Router();
        MultiLanguageManager manager = build(storage, router);
        assertEquals(SupportLocal.ZH_CN, manager.getAppLanguage());
        // Building the manager already applies Chinese to the application's configuration.
        assertEquals("zh", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());

        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The dialog is built on this activity, and its AppCompat views need an AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        ComponentName home = new ComponentName(activity, AppCompatActivity.class);
        LangSelDialog dialog = new LangSelDialog(activity, home, Arrays.asList(SupportLocal.ZH_CN, SupportLocal.EN_US));
        // Index 1 follows the order of the list passed to the dialog, so English is preselected
        // before the dialog is shown.
        dialog.getDialog().getAdapter().setSelectItem(dialog.getDialog().getData().get(1));
        dialog.show();
        // Lets the dialog finish showing so its submit button can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking submit is what saves, applies and routes the chosen language.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();

        assertEquals(SupportLocal.EN_US, manager.getAppLanguage());
        assertEquals("en_US", storage.values.get(MultiLanguageManager.KEY_LANGUAGE));
        assertEquals(home, router.target);
        assertEquals("en", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The saved choice wins at the next start; a saved language no longer offered does not.
        assertEquals(SupportLocal.EN_US, build(storage, router).getAppLanguage());
        // "fr_FR" is not among the supported languages passed to setSupportLang.
        storage.values.put(MultiLanguageManager.KEY_LANGUAGE, "fr_FR");
        assertEquals(SupportLocal.ZH_CN, build(storage, router).getAppLanguage());
        // A fallback does not remove English from the supported set.
        assertTrue(build(storage, router).getSupportLanguage().contains(SupportLocal.EN_US));
    }
}
