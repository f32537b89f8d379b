package com.priberix.partner.framework.page.rn;

import android.content.Context;
import android.os.Looper;

import com.facebook.react.NativeModuleRegistryBuilder;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ModuleHolder;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.MainActivity;
import com.priberix.partner.framework.page.BasePage;
import com.priberix.partner.framework.page.rn.bundleshare.RnModuleManager;
import com.priberix.partner.framework.util.biz.BizInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The native modules a bundle reaches: RnModuleManager builds the bundle's ReactInstanceManager
 * inside MainActivity (as an RN page does), and React Native's NativeModuleRegistryBuilder registers
 * them by name as the bridge does when the bundle starts (the JS engine itself does not run here).
 */
public final class RnBridge {
    static final String BUNDLE = "rntest/rntest.jsbundle";
    private static final String AGREE = "app.privacy.agree.status";
    public final ActivityController<MainActivity> app;
    /** Modules the packages made (DMBluetoothModule subscribes to the app's EventBus). */
    private final List<Object> created = new ArrayList<>();

    /** MainActivity started as after the privacy agreement (RN pages open only then). */
    public RnBridge() {
        // Set before MainActivity is built, since RN pages open only after the agreement.
        GAStorage.getInstance().set(AGREE, "agree");
        app = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The module JS calls NativeModules[name]. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        MainActivity context = app.get();
        ReactInstanceManager manager = RnModuleManager.INSTANCE.createNewManager(context, BUNDLE, builder -> {
            builder.setJSBundleFile(new File(context.getFilesDir(), BUNDLE).getPath());
            builder.setUseDeveloperSupport(false);
            return builder.build();
        });
        NativeModuleRegistryBuilder registry = new NativeModuleRegistryBuilder(new ReactApplicationContext(context), manager, false);
        // The packages are read from the private field mPackages by reflection; this breaks if
        // React Native renames that field.
        for (ReactPackage p : (List<ReactPackage>) ReflectionHelpers.getField(manager, "mPackages")) {
            registry.processPackage(p);
        }
        // Each call builds a fresh manager and fresh module instances, so two calls for the same
        // name return different objects.
        RnModuleManager.INSTANCE.clearSpecifyManager(BUNDLE);
        NativeModuleRegistry modules = registry.build();
        T found = null;
        // Every holder is walked, not only the match, so close() can unregister every module
        // already created. mModule is null for modules not yet made.
        for (ModuleHolder holder : ((Map<?, ModuleHolder>) ReflectionHelpers.callInstanceMethod(modules, "getModuleMap")).values()) {
            if (holder.getName().equals(name)) {
                found = (T) holder.getModule();
            }
            Object instance = ReflectionHelpers.getField(holder, "mModule");
            if (instance != null) {
                created.add(instance);
            }
        }
        // An unknown name fails the test and names the module it was asked for.
        if (found == null) {
            throw new AssertionError("no native module " + name);
        }
        return found;
    }

    /** A page of the app's navigator that keeps the messages native code sends it (event name, content). */
    public static class MessagePage extends BasePage {
        public final List<Object[]> messages = new ArrayList<>();

        public MessagePage(Context context) {
            super(context);
        }

        @Override
        public void sendMessages(WritableArray urls, WritableMap content, String topPageUrl, String name) {
            // Only the event name and content are kept. urls and topPageUrl are dropped.
            messages.add(new Object[]{name, content});
        }
    }

    /** Opens a MessagePage on top of MainActivity's root navigator. */
    public MessagePage openMessagePage() {
        // The page class is registered before forwarding to its URL.
        GANavigator.registAppPage(MessagePage.class);
        GANavigator.rootNavigator.forward("app://MessagePage");
        settle();
        return (MessagePage) GANavigator.rootNavigator.getTopPage();
    }

    /** Runs the main looper past the navigator's page transitions. */
    public void settle() {
        // Advances the main looper's clock by 5 s in total, one second at a time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    /**
     * Runs only what is already due, without moving the clock.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity's end, and the statics it leaves. */
    public void close() {
        // Modules subscribed on the process-wide default EventBus are unregistered; otherwise they
        // would still receive events in later tests.
        for (Object module : created) {
            if (EventBus.getDefault().isRegistered(module)) {
                EventBus.getDefault().unregister(module);
            }
        }
        app.pause().stop().destroy();
        // exitNavigator runs only when a root navigator exists.
        if (GANavigator.rootNavigator != null) {
            GANavigator.exitNavigator();
        }
        MainActivity.mContext = null;
        GAStorage.getInstance().remove(AGREE);
        BizInfoManager.Companion.getInstance().isAgreeValue(false);
    }
}
