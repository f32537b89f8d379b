/*
 * Wraps Fresco to load images into NetImageView controls and to fetch decoded bitmaps.
 * getImageRequest builds every request, adding resize and postprocessing only when asked. The
 * loadImage variants give the view a new controller built with its old one, and forward
 * final-image and failure events to an optional OnControlListener; one variant also shows a
 * low-resolution thumbnail first. loadImageBitmap subscribes to the decoded image on the UI thread
 * and hands it to OnLoadedListener. pause, resume and optimalListViewPerformance stop and restart
 * the whole image pipeline, and one shared instance comes from getInstance.
 */
package com.priberix.partner.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.partner.framework.view.common.NetImageView;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import javax.annotation.Nullable;

/**
 * 图片加载工具
 *
 */
public class ImageUtils {

    /**
     * Shared logger; loadImageBitmap uses it to note exceptions from subscribe.
     */
    static GALog log = new GALog(ImageUtils.class);

    private ImageUtils() {
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class, and JVM class
     * initialization gives concurrent first calls the same object.
     */
    private static final class InstanceHolder {
        private static final ImageUtils INSTANCE = new ImageUtils();
    }

    public static final ImageUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }


    private ImageRequest getImageRequest(String url, int reqWidth, int reqHeight, BasePostprocessor basePostprocessor) {
        // A null url becomes an empty string so that Uri.parse always gets a value.
        if (url == null) {
            url = "";
        }
        ResizeOptions resizeOptions = null;
        // Resizing needs both sizes non-zero; 200 by 0, for example, decodes at full size.
        // Negative values are not filtered out.
        if (0 != reqWidth && 0 != reqHeight)
            resizeOptions = new ResizeOptions(reqWidth, reqHeight);

        // Local files may show a thumbnail first. Progressive rendering is off, so a JPEG appears
        // only once it is fully decoded.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH) // .FULL_FETCH 表示支持所有层次的获取，以最复杂的为准；DISK_CACHE 表示只支持硬盘、缓存，不支持网络；ENCODED_MEMORY_CACHE 对确保加载结果没有内存种的缓存时；BITMAP_MEMORY_CACHE 表示只支解码过的bitmap缓存，因此可能很快
                .setLocalThumbnailPreviewsEnabled(true)
                .setProgressiveRenderingEnabled(false);

        if (resizeOptions != null)
            imageRequestBuilder.setResizeOptions(resizeOptions);

        if (basePostprocessor != null)
            imageRequestBuilder.setPostprocessor(basePostprocessor);
        return imageRequestBuilder.build();
    }


    /**
     * Receives results from loadImageBitmap. It is package-private, so only code in this package
     * can implement it.
     */
    interface OnLoadedListener {
        void onLoaded(Bitmap bitmap);

        void onError();
    }

    /**
     * onFinished fires when Fresco sets the final image and onError when the request fails.
     */
    public interface OnControlListener {
        void onError();

        void onFinished();
    }

    /**
     * 加载网络图片
     */
    public void loadImage(final NetImageView draweeView, String url, int reqWidth, int reqHeight, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(url, reqWidth, reqHeight, null);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        };

        // Passing the view's current controller lets Fresco reuse it rather than build a new one,
        // and auto-play starts animated images on their own.
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();
        pipelineDraweeControllerBuilder.setImageRequest(imageRequest);
        pipelineDraweeControllerBuilder.setAutoPlayAnimations(true);
        pipelineDraweeControllerBuilder.setOldController(draweeView.getController());
        pipelineDraweeControllerBuilder.setControllerListener(controllerListener);
        DraweeController controller = pipelineDraweeControllerBuilder.build();
        draweeView.setController(controller);
    }

    /**
     * Same as the first variant, but the given postprocessor runs on the decoded bitmap before
     * display; null means no postprocessor.
     */
    public void loadImage(final NetImageView draweeView, String url, int reqWidth, int reqHeight, BasePostprocessor basePostprocessor, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(url, reqWidth, reqHeight, basePostprocessor);

        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null)
                    listener.onError();
            }
        };

        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController());
        DraweeController controller = pipelineDraweeControllerBuilder
                .setControllerListener(controllerListener)
                .build();
        draweeView.setController(controller);
    }


    /**
     * Shows thumbUrl as a low-resolution placeholder while url loads; the thumbnail gets no resize
     * and no postprocessor.
     */
    public void loadImage(final NetImageView draweeView, String url, String thumbUrl, int reqWidth, int reqHeight, final OnControlListener listener) {
        ImageRequest imageRequest = getImageRequest(url, reqWidth, reqHeight, null);
        BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null)
                    listener.onError();

            }
        };

        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(thumbUrl))
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .setControllerListener(controllerListener);
        DraweeController controller = pipelineDraweeControllerBuilder.build();
        draweeView.setController(controller);
    }

    /**
     * Fetches the decoded image without any view, and results arrive through the subscriber below.
     */
    public void loadImageBitmap(Context context, String url, int reqWidth, int reqHeight, final OnLoadedListener listener) {

        ImageRequest imageRequest = getImageRequest(url, reqWidth, reqHeight, null);
        // context is passed as Fresco's caller context for this request.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, context);
        try {
            try {
                // Fresco releases the bitmap after onNewResultImpl returns, so the listener must
                // use or copy it before returning. A null or recycled bitmap is skipped without
                // any callback.
                dataSource.subscribe(new BaseBitmapDataSubscriber() {
                                         @Override
                                         protected void onNewResultImpl(final Bitmap bitmap) {
                                             // 加载成功

                                             if (listener != null && bitmap != null && !bitmap.isRecycled()) {
                                                 listener.onLoaded(bitmap);
                                             }
                                         }

                                         @Override
                                         protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                             // 加载失败
                                             if (listener != null)
                                                 listener.onError();
                                         }
                                     },
                        UiThreadImmediateExecutorService.getInstance());
            } catch (Exception e) {
                // Exceptions from subscribe are logged and the data source is closed here. Errors
                // reach the outer catch, are reported and are rethrown.
                log.debug("ImageUtils loadImageBitmap Exception");
                dataSource.close();
            }
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            dataSource.close();
            // Rethrowing a Throwable needs no throws clause here because the try body throws only
            // unchecked exceptions, which Java's precise rethrow allows.
            throw e;
        }

    }

    /**
     * Scroll state 0 resumes and 2 pauses; any other value, such as 1, leaves the pipeline as it
     * is.
     */
    public void optimalListViewPerformance(int scrollState) {
        if (scrollState == 0) {
            resume();
        } else if (scrollState == 2) {
            pause();
        }
    }

    /**
     * Pauses the shared Fresco pipeline for every view in the app, not just one list, until resume
     * is called.
     */
    public void pause() {
        Fresco.getImagePipeline().pause();
    }

    /**
     * Restarts the requests that were held while the pipeline was paused.
     */
    public void resume() {

        Fresco.getImagePipeline().resume();
    }
}
