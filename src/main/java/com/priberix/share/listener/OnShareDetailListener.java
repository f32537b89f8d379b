/*
 * Package-private callback pair that receives share results and outgoing share requests.
 */
package com.priberix.share.listener;

import com.priberix.share.bean.ShareDetailResult;

interface OnShareDetailListener {

    void onShare(ShareDetailResult result);

    void onReq(ShareDetailResult result);

}
