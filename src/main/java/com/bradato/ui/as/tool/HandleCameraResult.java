package com.bradato.ui.as.tool;

/**
 * <p>
 * 基于摄像的结果处理接口
 */
public interface HandleCameraResult {


    /**
     * 编码成功
     *
     * @param code 扫描结果
     */
    void handleResult(String code);

    /**
     * 编码成功
     *
     * @param content 扫描结果
     */
    void handleResultPictureUrl(String content);

    /**
     * 编码成功
     *
     * @param base64 图片内容，base64编码格式
     */
    void handleResultBase64(String base64);

    /**
     * 编码成功
     *
     * @param pictureUrl 图片地址
     * @param code       扫描结果
     */
    void handleResultPictureUrlAndCode(String pictureUrl, String code);
    /**
     * 编码错误
     */
    void handleResultPictureError(String reason);

    /**
     * 编码错误
     */
    void handleResultError();

    /**
     * 调起摄像头失败（未拿到权限或相机被占用）
     */
    void handleCameraError();

    /**
     * 调起摄像头成功
     *
     * @param videoUrl 视频地址
     */
    void takeVideoSuccess(String videoUrl);

    /**
     * 调起摄像头失败
     *
     * @param reason 调用摄像头失败的原因
     */
    void takeVideoError(String reason);
}
