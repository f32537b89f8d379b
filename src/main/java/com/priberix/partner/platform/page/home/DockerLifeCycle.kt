package com.priberix.partner.platform.page.home

/**
 * 页面生命周期
 */
interface DockerLifeCycle {

    /**
     * 页面回退到首位,需要在此处刷新
     */
    fun onPageDidBackwardToMe()

    /**
     * 页面绘制完成
     */
    fun onResume()

}
