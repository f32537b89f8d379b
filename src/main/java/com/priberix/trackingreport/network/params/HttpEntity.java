package com.priberix.trackingreport.network.params;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body that writes itself, with its content type.
 */
public interface HttpEntity {

    /**
     * Goes into the Content-Type header, multipart boundary included.
     */
    String getContentType();

    /**
     * Writes the whole body in one pass.
     */
    void writeTo(OutputStream out) throws IOException;
}
