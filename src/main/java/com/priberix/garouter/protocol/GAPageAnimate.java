package com.priberix.garouter.protocol;

import android.view.View;

/**
 * Page transition contract. animate must report completion through the callback; cancel only
 * notifies while an animation is running.
 */
public interface GAPageAnimate {

    /**
     * 页面显示动画<br>
     * 1,Navigator负责管理每个View的显示/隐藏<br>
     * 2,业务方在view显示/隐藏时可以通过callback获取事件<br>
     * 3,父view[为第一个to的父view]用于承载转场的子view<br>
     *
     * @param from     前一个页面[where][可null]
     * @param to       后一个页面[ready]
     * @param callback 完成时通知Navigator
     */
    void animate(View from, View to, Runnable callback);

    /**
     * 取消动画
     * 非运行阶段时不产生事件通知
     */
    void cancel();

    /**
     * 动画执行前的延迟配置
     * 例如某个动画执行前存在既定等待时间1秒
     * 该函数的调用必须在animate函数执行前
     */
    void setDelay(long delay);

    //延时动画入口
    void startTimer();

    //取消延时动画
    void cancelTimer();

    //取消延时动画,执行下一步
    void delayEndAction();

}
