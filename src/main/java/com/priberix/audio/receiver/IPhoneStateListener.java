/*
 * Callbacks telling playback to pause or resume around phone calls.
 */
package com.priberix.audio.receiver;

public interface IPhoneStateListener {

    void pause();

    void resume();
}
