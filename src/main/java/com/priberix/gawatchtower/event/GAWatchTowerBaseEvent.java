package com.priberix.gawatchtower.event;

/**
 * 通用事件基类
 *
 */
public class GAWatchTowerBaseEvent {

}
