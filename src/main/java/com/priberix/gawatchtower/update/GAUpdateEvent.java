/*
 * Callbacks that an update flow invokes to redirect, replace the host, reload JavaScript or go to
 * the home page. It extends Serializable so implementations can be serialized.
 */
package com.priberix.gawatchtower.update;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public interface GAUpdateEvent extends Serializable {

    void updateRedirect(HashMap map);

    void updateHost(Map host);

    void refreshJs();

    void goHomepage(boolean forceEnter);
}
