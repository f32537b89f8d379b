/*
 * Holds a view together with two flags that choose whether its matched magic-move animation also
 * flips it in 3D about the X axis, the Y axis or both.
 */
package com.priberix.garouter.navigator;

import android.view.View;

public class MagicMoveCell {
    private View view;
    /**
     * Both flags default to false, but the only constructor always sets them from its arguments.
     */
    private boolean rotate3DByX = false;
    private boolean rotate3DByY = false;

    public MagicMoveCell(View view, boolean rotate3DByX, boolean rotate3DByY) {
        this.view = view;
        this.rotate3DByX = rotate3DByX;
        this.rotate3DByY = rotate3DByY;
    }

    public View getView() {
        return view;
    }

    public boolean isRotate3DByX() {
        return rotate3DByX;
    }

    public boolean isRotate3DByY() {
        return rotate3DByY;
    }

    public void setRotate3DByX(boolean rotate3DByX) {
        this.rotate3DByX = rotate3DByX;
    }

    public void setRotate3DByY(boolean rotate3DByY) {
        this.rotate3DByY = rotate3DByY;
    }

    public void setView(View view) {
        this.view = view;
    }
}
