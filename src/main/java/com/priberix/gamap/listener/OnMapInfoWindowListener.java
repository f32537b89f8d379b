/*
 * Callback supplying two android Views: the info window and its contents.
 */
package com.priberix.gamap.listener;

import android.view.View;

public interface OnMapInfoWindowListener {

    View getInfoWindow();

    View getInfoContents();
}
