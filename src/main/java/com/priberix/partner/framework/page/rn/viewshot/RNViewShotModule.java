/*
 * Draws a view of the React Native page, chosen by its react tag, or the activity's whole window
 * into a bitmap, and resolves a JS promise with it as a cache-directory file URI, plain base64 or
 * a data URI. Both capture entry points move to the UI thread and end in capture. That method
 * checks the view, reads the options, draws, optionally scales and encodes, and then resolves or
 * rejects with E_UNABLE_TO_SNAPSHOT. Temporary files share one name prefix in the cache directory,
 * and releaseCapture deletes only files that match it.
 */
package com.priberix.partner.framework.page.rn.viewshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * "RNViewShot": draws a view of the RN page (by its react tag) or the whole screen into an image
 * and hands it to JS as a temporary file, base64 or a data URI.
 * Options: format (png | jpg | webm), quality (0..1), width/height, result (tmpfile | base64 | data-uri).
 */
public class RNViewShotModule extends ReactContextBaseJavaModule {

    /**
     * Name prefix of every temp file capture writes; releaseCapture checks it before deleting
     * anything.
     */
    private static final String TEMP_PREFIX = "ReactNative-snapshot-image";

    public RNViewShotModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNViewShot";
    }

    @ReactMethod
    public void captureRef(final int tag, final ReadableMap options, final Promise promise) {
        UIManagerModule uiManager = getReactApplicationContext().getNativeModule(UIManagerModule.class);
        // UI blocks run on the UI thread against the native view hierarchy, where resolveView
        // turns the react tag into a native view; a tag of -1 gives no view, so capture rejects.
        uiManager.addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                View view = tag == -1 ? null : nativeViewHierarchyManager.resolveView(tag);
                capture(view, options, promise);
            }
        });
    }

    @ReactMethod
    public void captureScreen(final ReadableMap options, final Promise promise) {
        // Read on the calling thread; with no current activity, capture receives null and rejects.
        final Activity activity = getCurrentActivity();
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                capture(activity == null ? null : activity.getWindow().getDecorView().getRootView(), options, promise);
            }
        });
    }

    @ReactMethod
    public void releaseCapture(String uri) {
        String path = Uri.parse(uri).getPath();
        if (path == null) {
            return;
        }
        File file = new File(path);
        File cacheDir = getReactApplicationContext().getCacheDir();
        // Deletes only an existing file lying directly in the cache directory whose name carries
        // the snapshot prefix; a URI pointing anywhere else is left alone.
        if (file.exists() && cacheDir.equals(file.getParentFile()) && file.getName().startsWith(TEMP_PREFIX)) {
            file.delete();
        }
    }

    private void capture(View view, ReadableMap options, Promise promise) {
        if (view == null) {
            promise.reject("E_UNABLE_TO_SNAPSHOT", "No view found to snapshot");
            return;
        }
        // A view that has not been laid out yet has zero size, and createBitmap cannot make an
        // empty bitmap.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Impossible to snapshot the view: view is invalid");
            return;
        }
        try {
            String format = options.hasKey("format") ? options.getString("format") : "png";
            // Any format other than jpg or webm is encoded as PNG, while the format string itself
            // still becomes the file suffix and the data URI type.
            Bitmap.CompressFormat compressFormat = "jpg".equals(format) ? Bitmap.CompressFormat.JPEG
                    : "webm".equals(format) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
            // Quality arrives as a 0..1 fraction and compress takes 0..100: 0.85 gives 85, and a
            // missing value gives 100.
            int quality = (int) (100 * (options.hasKey("quality") ? options.getDouble("quality") : 1.0));
            String result = options.hasKey("result") ? options.getString("result") : "tmpfile";

            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Scaling needs both sizes; if only one is given, the bitmap keeps the view's own
            // size.
            if (options.hasKey("width") && options.hasKey("height")) {
                bitmap = Bitmap.createScaledBitmap(bitmap, options.getInt("width"), options.getInt("height"), true);
            }

            if ("tmpfile".equals(result)) {
                // createTempFile inserts a unique part after the prefix, so repeated captures do
                // not overwrite each other.
                File file = File.createTempFile(TEMP_PREFIX, "." + format, getReactApplicationContext().getCacheDir());
                FileOutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(compressFormat, quality, out);
                } finally {
                    out.close();
                }
                promise.resolve(Uri.fromFile(file).toString());
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(compressFormat, quality, out);
                // NO_WRAP keeps the base64 text on one line, which a data URI needs.
                String data = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                if ("data-uri".equals(result)) {
                    data = "data:image/" + format + ";base64," + data;
                }
                promise.resolve(data);
            }
        } catch (Exception e) {
            // Any failure while reading options, drawing, writing or encoding is passed to
            // CollectionTryCatchInfo.collectCatchException and then rejects the promise.
            CollectionTryCatchInfo.collectCatchException(e);
            promise.reject("E_UNABLE_TO_SNAPSHOT", "Failed to capture view snapshot", e);
        }
    }
}
