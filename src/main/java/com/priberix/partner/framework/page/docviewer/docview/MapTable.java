/*
 * Maps a document path or URL to a MIME type by its file extension, using a fixed table filled
 * once in a static block. Other apps are handed that type to open the document, and the any-type
 * wildcard is returned whenever no extension can be found or it is not in the table.
 */
package com.priberix.partner.framework.page.docviewer.docview;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * MIME types of the documents the viewer hands to other apps, by file extension.
 */
public class MapTable {
    /**
     * Keys are all lowercase and the lookup lowercases the extension, so "PDF" and "pdf" find the
     * same entry.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("csv", "text/csv");
        MIME_TYPES.put("rtf", "application/rtf");
        MIME_TYPES.put("epub", "application/epub+zip");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("xml", "text/xml");
    }

    /**
     * The MIME type for the path's extension (case ignored, query ignored); the any-type wildcard when the
     * extension is missing or unknown, so any app may offer to open it.
     */
    public static String getMIMEType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "*/*";
        }
        String name = path;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // A last dot before the last slash belongs to a directory ("dir.v2/readme"), and a
        // trailing dot ("file.") leaves an empty extension; both give the wildcard.
        if (dot <= slash || dot == name.length() - 1) {
            return "*/*";
        }
        // Unknown extensions such as "apk" find no entry and also fall back to the wildcard.
        String type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type == null ? "*/*" : type;
    }
}
