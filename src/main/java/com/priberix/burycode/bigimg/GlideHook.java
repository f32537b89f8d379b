/*
 * Adds a PriberixGlideRequestListener to a Glide SingleRequest by reading its private
 * requestListeners list through reflection, appending to it and writing it back. Other objects and
 * reflection errors are ignored.
 */
package com.priberix.burycode.bigimg;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.SingleRequest;
import com.priberix.util.ReflectUtils;

import java.io.File;
import java.util.List;

public class GlideHook {
    public static void proxy(Object object) {
        try {
            List<RequestListener<File>> overrideValues = null;
            if (object instanceof SingleRequest) {
                //noinspection unchecked
                overrideValues = (List<RequestListener<File>>) ReflectUtils.reflect(object).field("requestListeners").get();
            }
            // A request built without listeners leaves the field null, so nothing is added and
            // null is written back.
            if (overrideValues != null) {
                overrideValues.add(new PriberixGlideRequestListener<>());
            }
            if (object instanceof SingleRequest) {
                ReflectUtils.reflect(object).field("requestListeners", overrideValues);
            }
        } catch (Exception e) {
        }
    }
}
