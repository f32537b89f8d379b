/*
 * Process-wide holder shared by the picker entry points and screens: the current theme, default
 * pick configs, the load-frame objects, and the mutable lists of picked images, videos and audio.
 * Entry points such as GAImagePick and GAAudioPick replace the theme and clear the matching list
 * before they open a screen. TakePicture appends to imageList in place, and GAImagePick copies
 * imageList when it delivers results. The getters return the live lists, so every caller sees the
 * same contents.
 */
package com.priberix.media.picker;

import com.priberix.media.picker.config.IImagePickConfig;
import com.priberix.media.picker.config.IVideoPickConfig;
import com.priberix.media.picker.config.MediaThemeConfig;
import com.priberix.media.picker.config.impl.ImagePickConfig;
import com.priberix.media.picker.config.impl.VideoPickConfig;
import com.priberix.media.picker.loadframe.impl.AudioLoadFrame;
import com.priberix.media.picker.loadframe.impl.GlideImageLoadFrame;
import com.priberix.media.picker.loadframe.impl.ImageLoadFrame;
import com.priberix.media.picker.loadframe.impl.VideoLoadFrame;
import com.priberix.media.picker.model.GAMediaModel;
import com.priberix.media.picker.model.GAVideoModel;

import java.util.ArrayList;

/**
 * 媒体选择的全局配置和当前选中的文件（单例）：主题、默认的选择配置、显示方式，以及图片、视频、音频的已选列表
 */
public final class GAMediaPick {

    /**
     * The field and getInstance() return the same object.
     */
    public static final GAMediaPick instance = new GAMediaPick();

    private MediaThemeConfig themeConfig = new MediaThemeConfig();
    /**
     * Builder defaults: up to 9 images, no size limit, camera entry shown; imagePickForMulti and
     * the crop flow use this when no config is given.
     */
    private final IImagePickConfig imagePickConfig = new ImagePickConfig.Builder().build();
    private final IVideoPickConfig videoPickConfig = new VideoPickConfig.Builder().build();
    /**
     * Audio reuses the video config type and is built with the same builder defaults as
     * videoPickConfig.
     */
    private final IVideoPickConfig audioPickConfig = new VideoPickConfig.Builder().build();
    /**
     * Glide-backed by default; the video and audio frames stay null until their setters are
     * called.
     */
    private ImageLoadFrame imageLoadFrame = new GlideImageLoadFrame();
    private VideoLoadFrame videoLoadFrame;
    private AudioLoadFrame audioLoadFrame;

    /**
     * Final and returned by reference, so callers that call clear() or add() change this shared
     * selection.
     */
    private final ArrayList<GAMediaModel> imageList = new ArrayList<>();
    private final ArrayList<GAVideoModel> videoList = new ArrayList<>();
    private final ArrayList<GAVideoModel> audioList = new ArrayList<>();

    private GAMediaPick() {
    }

    public static GAMediaPick getInstance() {
        return instance;
    }

    public MediaThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public void setThemeConfig(MediaThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }

    public IImagePickConfig getImagePickConfig() {
        return imagePickConfig;
    }

    public IVideoPickConfig getVideoPickConfig() {
        return videoPickConfig;
    }

    public IVideoPickConfig getAudioPickConfig() {
        return audioPickConfig;
    }

    public ImageLoadFrame getImageLoadFrame() {
        return imageLoadFrame;
    }

    public void setImageLoadFrame(ImageLoadFrame imageLoadFrame) {
        this.imageLoadFrame = imageLoadFrame;
    }

    public VideoLoadFrame getVideoLoadFrame() {
        return videoLoadFrame;
    }

    public void setVideoLoadFrame(VideoLoadFrame videoLoadFrame) {
        this.videoLoadFrame = videoLoadFrame;
    }

    public AudioLoadFrame getAudioLoadFrame() {
        return audioLoadFrame;
    }

    public void setAudioLoadFrame(AudioLoadFrame audioLoadFrame) {
        this.audioLoadFrame = audioLoadFrame;
    }

    /**
     * 当前已选中的图片（按选中顺序）
     */
    public ArrayList<GAMediaModel> getImageList() {
        return imageList;
    }

    public ArrayList<GAVideoModel> getVideoList() {
        return videoList;
    }

    public ArrayList<GAVideoModel> getAudioList() {
        return audioList;
    }
}
