/*
 * Stands in for the X5 (TBS) reader core inside TbsReaderView: the core is downloaded by the X5
 * runtime onto a device and is never present on the JVM. The view is built as a plain frame, and
 * like a device without the core it can preview no file type, so callers hand files to other apps.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TbsReaderView.class)
public class ShadowTbsReaderView extends ShadowViewGroup {

    @Implementation
    protected void __constructor__(Context context, TbsReaderView.ReaderCallback callback) {
    }

    @Implementation
    protected boolean preOpen(String fileExt, boolean isDownload) {
        return false;
    }

    @Implementation
    protected void openFile(Bundle bundle) {
    }

    @Implementation
    protected void onStop() {
    }
}
