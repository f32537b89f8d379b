package com.priberix.common.net.bean;

import java.io.File;

/**
 * A file to upload in a multipart form, with the form field it goes under.
 */
public class UploadFile extends File {

    private final String key;

    /**
     * key names the form field. The pathname is not checked for existence here.
     */
    public UploadFile(String key, String pathname) {
        super(pathname);
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
