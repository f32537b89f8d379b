/*
 * Groups scanned files under a name. The cover is the first file's path, so the order of the list
 * decides it, and the list is handed out as held, so changing it changes the folder.
 */
package com.priberix.gaimagepicker.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 相册里的一个文件夹：名称、封面（第一个文件）和文件列表
 */
public class MediaFolder implements Serializable {

    private final String folderName;
    private final ArrayList<MediaFile> mediaFileList;

    public MediaFolder(String folderName, ArrayList<MediaFile> mediaFileList) {
        this.folderName = folderName;
        this.mediaFileList = mediaFileList;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFolderCover() {
        // Null when the folder holds no files.
        return mediaFileList.isEmpty() ? null : mediaFileList.get(0).getPath();
    }

    public ArrayList<MediaFile> getMediaFileList() {
        return mediaFileList;
    }
}
