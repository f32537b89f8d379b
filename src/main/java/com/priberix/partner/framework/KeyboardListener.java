package com.priberix.partner.framework;

import java.util.HashMap;

/**
 * A page that wants to know when the soft keyboard shows or hides implements this; the shell
 * (Main) hands the event to its registered listeners.
 */
public interface KeyboardListener {
    /**
     * params holds "height": the covered height in pixels on show, 0 on hide.
     */
    void keyboardDidShow(HashMap<String, Object> params);

    void keyboardDidHide(HashMap<String, Object> params);
}
