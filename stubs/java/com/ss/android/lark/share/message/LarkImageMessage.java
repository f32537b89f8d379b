/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share.message;

public class LarkImageMessage implements LarkMediaMessage.IMediaObject {
    public byte[] mImageData;
}
