package com.priberix.compress.image.config;

import java.io.File;

/**
 * 压缩配置：压缩结果写入 targetDir 下的 targetPath，压缩方式由 compressOption 决定
 */
public interface CompressConfig {

    File getTargetDir();

    /**
     * A file name that compressImageList resolves with File(targetDir, targetPath).
     */
    String getTargetPath();

    CompressOption getCompressOption();
}
