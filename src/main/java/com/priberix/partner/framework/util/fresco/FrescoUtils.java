package com.priberix.partner.framework.util.fresco;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads images through Fresco's image pipeline when a view needs the bitmap itself.
 */
public class FrescoUtils {

    private static final FrescoUtils INSTANCE = new FrescoUtils();

    public static FrescoUtils getInstance() {
        return INSTANCE;
    }

    public interface FrescoBitmapCallback<T> {
        void onSuccess(T result);

        void onFailure();
    }

    /**
     * Fetches and decodes the image at url (resized to width x height when both are positive) and
     * hands the bitmap to the callback on the main thread.
     */
    public void loadImageBitmap(String url, int width, int height, final FrescoBitmapCallback<Bitmap> callback) {
        if (url == null || url.isEmpty()) {
            callback.onFailure();
            return;
        }
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(builder.build(), null);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                callback.onSuccess(bitmap);
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
                callback.onFailure();
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
