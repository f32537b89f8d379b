package com.priberix.common.net.download;

/**
 * One file to download: where from, where to, and what kind of file (FileType).
 */
public class FileDownloadTask {
    public final String url;
    /**
     * The full path of the output file. Missing parent folders are created before writing.
     */
    public final String savePath;
    public final int fileType;

    public FileDownloadTask(String url, String savePath, int fileType) {
        this.url = url;
        this.savePath = savePath;
        this.fileType = fileType;
    }
}
