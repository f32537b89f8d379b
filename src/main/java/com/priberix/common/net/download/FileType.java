/*
 * Integer codes for a file's kind: audio, video, image, and 3 for any other file.
 */
package com.priberix.common.net.download;

public class FileType {
    /**
     * 音频
     */
    public static final int TYPE_AUDIO = 0;
    /**
     * 视频
     */
    public static final int TYPE_VIDEO = 1;
    /**
     * 图片
     */
    public static final int TYPE_IMAGE = 2;
    /**
     * 其它文件
     */
    public static final int TYPE_OTHER = 3;

}
