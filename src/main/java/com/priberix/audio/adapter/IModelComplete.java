/*
 * Single-method callback that Play.modelInit runs after the last model initialises.
 */
package com.priberix.audio.adapter;

public interface IModelComplete {
    /**
     * 初始化完成后的回调
     */
    void complete();
}
