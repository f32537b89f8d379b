package com.priberix.partner.framework.page.devtools

import android.content.Context
import android.view.View
import com.priberix.burycode.CollectionGalleonAction
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.BasePage
import com.priberix.partner.framework.page.devtools.weiget.DevToolsItem

class DevToolsPage(context: Context) : BasePage(context) {


    override fun onPageInit() {
        // The class name and phase are reported before the BasePage handler runs; onPageDidLoad
        // and onPageDestroy follow the same order.
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageInit")
        super.onPageInit()
    }

    override fun onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageDidLoad")
        super.onPageDidLoad()
        // Each row is looked up again by id for every call; no view reference is kept between
        // statements.
        findViewById<DevToolsItem>(R.id.dti_server_info).setNameLabel("服务器信息（网关、阿拉丁）")
        findViewById<DevToolsItem>(R.id.dti_chart_info).setNameLabel("航海图信息（大、小）")
        findViewById<DevToolsItem>(R.id.dti_login).setNameLabel("来客APP登陆（已登录）")
        findViewById<DevToolsItem>(R.id.dti_user_info).setNameLabel("用户信息")
        findViewById<DevToolsItem>(R.id.dti_clear).setNameLabel("点击清空缓存（重置UserInfo）")
        findViewById<DevToolsItem>(R.id.dti_mock).setNameLabel("开启Mock功能")
        // The listener only changes dti_mock_arr's visibility: checked gives VISIBLE, unchecked
        // gives GONE, so the row also gives up its space. Nothing here sets the starting
        // visibility, so until the switch first changes, the row keeps whatever the layout
        // declares.
        findViewById<DevToolsItem>(R.id.dti_mock).setSwitchChangeListener { _, isChecked ->
            findViewById<DevToolsItem>(R.id.dti_mock_arr).setVisibility(if (isChecked) View.VISIBLE else View.GONE);
        }
        findViewById<DevToolsItem>(R.id.dti_mock_arr).setNameLabel("Mock本地配置")
        findViewById<DevToolsItem>(R.id.dti_mock_arr).setOnClickListener {
            // The route text repeats this package's path plus the target page's class name.
            navigator.forward("app://com.priberix.partner.framework.page.devtools.DevToolsMockConfigPage")
        }
        findViewById<DevToolsItem>(R.id.dti_log).setNameLabel("开启Log记录")
        findViewById<DevToolsItem>(R.id.dti_log).setSwitchChangeListener { _, _ ->
        }
        findViewById<DevToolsItem>(R.id.dti_router).setNameLabel("路由历史记录")
        findViewById<DevToolsItem>(R.id.dti_scheme).setNameLabel("跳转到任意Scheme")
        findViewById<DevToolsItem>(R.id.dti_scheme).setOnClickListener {
            navigator.forward("app://com.priberix.partner.framework.page.devtools.DevSchemePage")
        }
        findViewById<DevToolsItem>(R.id.dti_browser).setNameLabel("浏览器上日志查看")
        findViewById<DevToolsItem>(R.id.dti_browser).setSwitchChangeListener { _, _ ->
        }
        findViewById<DevToolsItem>(R.id.dti_env).setNameLabel("切换RN环境")
        findViewById<DevToolsItem>(R.id.dti_env).setOnClickListener {
            // Unlike the other two routes, this one adds a title query parameter;
            // DevToolsRNEnvPage puts its title property on its toolbar when shown.
            navigator.forward("app://com.priberix.partner.framework.page.devtools.DevToolsRNEnvPage?title=RN环境切换")
        }
        findViewById<DevToolsItem>(R.id.dti_fps).setNameLabel("查看FPS")
        findViewById<DevToolsItem>(R.id.dti_fps).setSwitchChangeListener { _, _ ->
        }

    }


    override fun onPageDestroy() {
        CollectionGalleonAction.collectionPageLifecycle(this.javaClass.name, "onPageDestroy")
        super.onPageDestroy()

    }


}
