/*
 * Callback for a point-of-interest search that receives either the found items or an error code
 * with its message.
 */
package com.priberix.location.common.listener;

import com.priberix.location.common.bean.GAPoiItem;

import java.util.List;

/**
 * <p>POI信息搜索结果回调</p>
 */
public interface OnPoiSearchedListener {
    void onPoiSearched(List<GAPoiItem> poiItems);

    void onError(int errCode, String errInfo);
}
