/* Stand-in for the Lark (Feishu) open share SDK, which is not served: the code runs, nothing is sent to another app. */
package com.ss.android.lark.share.message;

public class LarkWebpageMessage implements LarkMediaMessage.IMediaObject {
    public String mUrl;
    public String mTitle;
    public String mContent;
    public byte[] mIconData;
}
