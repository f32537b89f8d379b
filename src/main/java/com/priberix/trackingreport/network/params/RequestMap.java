/*
 * Collects named upload fields in insertion order and turns them into one multipart/form-data
 * body. Each getEntity call picks a fresh random boundary that getContentType and writeTo both
 * use, so the header and body of one entity always agree. writeTo reads params only when it runs,
 * so a field put after getEntity still goes into that body.
 */
package com.priberix.trackingreport.network.params;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Parameters of an upload: text values and files, sent as a multipart/form-data body.
 */
public class RequestMap {

    /**
     * A LinkedHashMap keeps the order fields were put, which is the order the parts are written;
     * putting a key again replaces its value but keeps its place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void put(String key, File file) {
        params.put(key, file);
    }

    public HttpEntity getEntity() {
        // The UUID's dashes are removed, so the boundary is "----" followed by 32 hex digits.
        final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        return new HttpEntity() {
            @Override
            public String getContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
                    Object value = entry.getValue();
                    if (value instanceof File) {
                        File file = (File) value;
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                        // The file is streamed in 8 KB chunks and closed even if a read fails; a
                        // file that cannot be opened throws out of writeTo.
                        try (InputStream in = new FileInputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                    } else {
                        // A null text value becomes an empty part body.
                        out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                                + (value == null ? "" : value)).getBytes("UTF-8"));
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter has "--" after the boundary; with no fields, only this
                // line is written.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
        };
    }
}
