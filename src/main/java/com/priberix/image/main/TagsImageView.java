/*
 * Stacks one main image and any number of full-size tag images in a FrameLayout, all as
 * GAImageView children that fill the parent. The setImageUrl overloads create the main view on
 * first use and reuse it after that. They also store size, radius and corner type, which later
 * setImageTags calls reuse for every tag. setImageTags trims, reuses or creates tag views so their
 * count matches the URL list, and raises each one to the front in list order. Calling setImageUrl
 * before setImageTags matters, since tags load with whatever size and radius are stored at that
 * moment.
 */
package com.priberix.image.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priberix.image.base.ImageCornerType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagsImageView extends FrameLayout {

    private GAImageView imageView;
    /**
     * Tag views in display order; index i holds the view for the i-th URL of the last setImageTags
     * call.
     */
    private List<GAImageView> tagViews = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    /**
     * Zero makes tags load as normal images; any other value loads them as corner images using
     * type.
     */
    private int imageRadius;
    private ImageCornerType type;

    public TagsImageView(Context context) {
        super(context);
    }

    public TagsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reads imageWidth and imageHeight from the fields, so callers set those first.
     */
    private GAImageView addImageView(String imgUrl, int placeholderResource) {
        GAImageView view = new GAImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);

        view.setNormalImageUrl(imgUrl, imageWidth, imageHeight, placeholderResource);
        return view;
    }

    private GAImageView addImageView(String imgUrl, int radius, ImageCornerType cornerType, int placeholderResource) {
        GAImageView view = new GAImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);

        view.setCornerImageUrl(imgUrl, imageWidth, imageHeight, radius, cornerType, placeholderResource);
        return view;
    }

    private GAImageView getCachedTag(int index) {
        if (tagViews != null && tagViews.size() > 0 && index < tagViews.size()) {
            return tagViews.get(index);
        }
        return null;
    }

    public GAImageView getImageView() {
        return imageView;
    }

    /**
     * Returns the internal list itself, so changes a caller makes affect which views setImageTags
     * later reuses or removes.
     */
    public List<GAImageView> getTagViews() {
        return tagViews;
    }

    /**
     * setImageTags does not reset visibility, so reused views stay hidden while newly created ones
     * are visible.
     */
    public void hideTagViews() {
        List<GAImageView> views = getTagViews();
        for (GAImageView view : views) {
            view.setVisibility(GONE);
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    public void setImageTags(List<String> imageTags) {
        //清空所有标签
        if (tagViews != null && tagViews.isEmpty() == false) {
            if (imageTags == null || imageTags.size() <= 0) {
                for (View view : tagViews) {
                    removeView(view);
                }
                tagViews.clear();
            } else {
                //清除多出数量的标签
                if (imageTags.size() < tagViews.size()) {
                    // Removes the surplus from the front of the list, so the last views stay for
                    // reuse: with five cached views and three URLs, the first two are removed and
                    // the former third to fifth serve indexes 0 to 2.
                    int surplus = tagViews.size() - imageTags.size();
                    int index = 0;
                    Iterator<GAImageView> iterator = tagViews.iterator();
                    while (index < surplus && iterator.hasNext()) {
                        GAImageView tmpView = iterator.next();
                        removeView(tmpView);
                        iterator.remove();
                        index++;
                    }
                }
            }
        }

        if (imageTags != null && imageTags.size() > 0) {
            for (int i = 0; i < imageTags.size(); i++) {
                String imgUrl = imageTags.get(i);

                // Reused views get the new URL without a placeholder, since the overloads called
                // here pass 0.
                GAImageView tmpView = getCachedTag(i);
                if (tmpView != null) { //先复用之前加载过的view
                    if (imageRadius != 0) {
                        tmpView.setCornerImageUrl(imgUrl, imageWidth, imageHeight, imageRadius, type);
                    } else {
                        tmpView.setNormalImageUrl(imgUrl, imageWidth, imageHeight);
                    }
                } else {
                    //之前加载的view不够用了，需要新建
                    if (imageRadius != 0) {
                        tmpView = addImageView(imgUrl, imageRadius, type, 0);
                    } else {
                        tmpView = addImageView(imgUrl, 0);
                    }
                    tagViews.add(tmpView);
                }

                if (tmpView != null) {
                    // Raising each tag in list order leaves later tags above earlier ones and all
                    // of them above the main image. A main view added after this call still lands
                    // on top, because FrameLayout draws later children last.
                    tmpView.bringToFront();
                    //重新设置标签的布局参数
                    LayoutParams layoutParams = (LayoutParams) tmpView.getLayoutParams();
                    // Setting the same params again requests a new layout pass for the tag.
                    tmpView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * 加载普通图片
     *
     * @param imgUrl    图片地址
     * @param imgWidth  宽度
     * @param imgHeight 高度
     */
    public void setImageUrl(String imgUrl, int imgWidth, int imgHeight) {
        // This overload leaves imageRadius and type as they were, so tags keep the corners set by
        // an earlier corner call.
        imageWidth = imgWidth;
        imageHeight = imgHeight;
        if (imageView == null) {
            imageView = addImageView(imgUrl, 0);
        } else {
            imageView.setNormalImageUrl(imgUrl, imageWidth, imageHeight);
        }
    }

    /**
     * 加载普通图片(带占位图)
     *
     * @param imgUrl           图片地址
     * @param imgWidth         宽度
     * @param imgHeight        高度
     * @param placeholderResId 占位图ID
     */
    public void setImageUrl(String imgUrl, int imgWidth, int imgHeight, int placeholderResId) {
        imageWidth = imgWidth;
        imageHeight = imgHeight;
        if (imageView == null) {
            imageView = addImageView(imgUrl, placeholderResId);
        } else {
            imageView.setNormalImageUrl(imgUrl, imageWidth, imageHeight, placeholderResId);
        }
    }

    /**
     * 加载局部圆角图片（带占位图）
     *
     * @param imgUrl        图片地址
     * @param imgWidth      宽度
     * @param imgHeight     高度
     * @param radius        圆角半径
     * @param cornerType    圆角位置
     * @param placeholderId 占位图ID
     */
    public void setImageUrl(String imgUrl, int imgWidth, int imgHeight, int radius, ImageCornerType cornerType, int placeholderId) {
        imageWidth = imgWidth;
        imageHeight = imgHeight;
        imageRadius = radius;
        type = cornerType;

        if (imageView == null) {
            imageView = addImageView(imgUrl, radius, cornerType, placeholderId);
        } else {
            imageView.setCornerImageUrl(imgUrl, imageWidth, imageHeight, radius, cornerType, placeholderId);
        }
    }

    /**
     * 加载网络图(高分辨率图 + 低分辨率图)
     *
     * @param highlevelUrl 高分辨率图地址
     * @param lowlevelUrl  低分辨率图地址
     * @param imgWidth     宽度
     * @param imgHeight    高度
     */
    public void setImageUrl(String highlevelUrl, String lowlevelUrl, int imgWidth, int imgHeight) {
        imageWidth = imgWidth;
        imageHeight = imgHeight;
        if (imageView == null) {
            // Built directly instead of through addImageView, which would start a normal load
            // before the low-resolution one.
            imageView = new GAImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(imageView, params);
        }

        imageView.setLowResImageUrl(highlevelUrl, lowlevelUrl, imageWidth, imageHeight);
    }

    public void showTagViews() {
        List<GAImageView> views = getTagViews();
        for (GAImageView view : views) {
            view.setVisibility(VISIBLE);
        }
    }
}
