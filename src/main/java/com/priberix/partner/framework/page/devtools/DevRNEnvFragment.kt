/*
 * Developer screen that shows and edits which bundle-server environment is saved for one bundle,
 * using bundleInfo as the key into the host config map. onActivityCreated labels the five switch
 * rows and wires the local row to localToggle. onStart then reads the saved entry, picks a row
 * from its envType, and syncs that row's switch and the env/url labels through assignment and
 * setEnvUI. Turning the local switch on opens showIPConfigDialog, which validates an IP:port and
 * saves an EnvInfo with envType 1; turning it off removes the entry. The listeners for the other
 * rows have empty bodies.
 */
package com.priberix.partner.framework.page.devtools

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.priberix.gacommon.log.GALog
import com.priberix.partner.framework.R
import com.priberix.partner.framework.page.devtools.utils.DevUtils
import com.priberix.partner.framework.page.devtools.utils.EnvInfo
import com.priberix.partner.framework.page.devtools.weiget.DevToolsItem
import com.priberix.partner.framework.util.extensionkit.toast
import com.google.gson.internal.LinkedTreeMap
import java.util.Locale

class DevRNEnvFragment : Fragment() {
    var rootView: View? = null
    /**
     * Key of this fragment's entry in the host config map; it is set only from the "bundleInfo"
     * argument in setArguments, so it stays null when no arguments are given.
     */
    var bundleInfo: String? = null

    /**
     *  自定义的Switch 添加监听事件
     */
    interface SwitchChange {
        /**
         * Receives only the new checked state; setSwitchListener adapts the row's two-argument
         * listener to this.
         */
        fun onSwitchChange(isChecked: Boolean)
    }

    /**
     * Both lookups are force-unwrapped, so this needs the fragment view to exist; nulls, as from
     * onStart's unmatched envType, are set as the text.
     */
    private fun setEnvUI(env: String?, url: String?) {
        view?.findViewById<TextView>(R.id.tv_env)!!.text = env
        view?.findViewById<TextView>(R.id.tv_url)!!.text = url
    }

    private fun setSwitchListener(dti: DevToolsItem, switchChange: SwitchChange?) {
        // Replaces the row's listener; passing null for switchChange leaves a listener installed
        // that ignores changes, which assignment relies on to mute the callback.
        dti.setSwitchChangeListener { _, isChecked ->
            switchChange?.onSwitchChange(isChecked)
        }
    }

    private fun localToggle(isChecked: Boolean): Unit {
        // On: the dialog decides whether a local config is saved. Off: this bundle's entry is
        // dropped at once.
        if (isChecked) {
            showIPConfigDialog()
        } else {
            val envType: String = "--"
            val url: String = "地址：未配置"
            setEnvUI(envType, url)
            // Reads the whole map, removes only this bundle's key and writes the map back, so
            // other bundles' entries are kept.
            val map = DevUtils.getHostConfigMap(context!!)
            if (map != null) {
                map.remove(bundleInfo)
            }
            DevUtils.setHostConfigByMap(context!!, map)
        }
    }

    private fun showIPConfigDialog() {
        val et: EditText = EditText(context)
        et.hint = "eg:192.168.0.1:8081"
        AlertDialog.Builder(context!!)
                .setTitle("请输入IP地址和端口号")
                .setView(et)
                .setPositiveButton("确定") { dialog, which ->
                    val host = et.editableText.toString()
                    if (host.contains(":")) {
                        with(host.split(":")) {
                            val reg: Regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\$".toRegex()
                            if (reg.matches(get(0))) {
                                // Accepts ports 1024-65535 only: "8081" passes, while "80" and
                                // "65536" fail.
                                val regPort: Regex = "^(1(02[4-9]|0[3-9][0-9]|[1-9][0-9]{2})|[2-9][0-9]{3}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])\$".toRegex()
                                if (regPort.matches(get(1))) {
                                    // envType 1 is the value onStart maps to the local row, so
                                    // this entry is restored there on the next start.
                                    with(EnvInfo()) {
                                        this.openEnv = true
                                        this.url = String.format(Locale.US, "http://%s/app.bundle?platform=android&dev=true&hot=false&minify=false", host)
                                        this.envType = 1
                                        DevUtils.setHostConfigByBundle(context!!, bundleInfo, this)
                                        setEnvUI("本地", "本地地址：" + String.format(Locale.US, "http://%s/app.bundle?platform=android&dev=true&hot=false&minify=false", host))
                                    }
                                } else {
                                    toast(context!!, "端口非法，请重新输入")
                                    // Each rejection unchecks the local switch so it does not stay
                                    // on without a saved local config.
                                    view?.findViewById<DevToolsItem>(R.id.dti_local)!!.findViewById<Switch>(R.id.s_on)!!.isChecked = false
                                }
                            } else {
                                toast(context!!, "IP地址非法，请重新输入")
                                view?.findViewById<DevToolsItem>(R.id.dti_local)!!.findViewById<Switch>(R.id.s_on)!!.isChecked = false
                            }
                        }
                    } else {
                        toast(context!!, "Host输入非法，请重新输入")
                        view?.findViewById<DevToolsItem>(R.id.dti_local)!!.findViewById<Switch>(R.id.s_on)!!.isChecked = false
                    }
                }
                .setNegativeButton("取消") { dialog, which ->
                    view?.findViewById<DevToolsItem>(R.id.dti_local)!!.findViewById<Switch>(R.id.s_on)!!.isChecked = false
                }
                .show()
    }

    /**
     * Sets the row's switch to openEnv without running the callback: the listener is muted, the
     * state is set, and then switchChange is attached. The returned pair is just envUI and urlUI,
     * which onStart passes to setEnvUI.
     */
    private fun assignment(envUI: String, urlUI: String, openEnv: Boolean, dti: DevToolsItem, switchChange: DevRNEnvFragment.SwitchChange): Pair<String, String> {
        // 先移除监听，避免设置开关状态时触发回调
        setSwitchListener(dti, null)
        with(dti) {
            getSwitch()?.isChecked = openEnv
        }
        setSwitchListener(dti, switchChange)
        return Pair(envUI, urlUI)
    }

    /**
     * Runs after onCreateView, so the view lookups here find the rows; onStart's assignment
     * replaces this local listener again when the saved envType is 1.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        GALog.Forest.e("onActivityCreated")
        view?.findViewById<DevToolsItem>(R.id.dti_local)!!.setNameLabel("本地环境（点击修改、切换）")
        setSwitchListener(view?.findViewById<DevToolsItem>(R.id.dti_local)!!,
                object : SwitchChange {
                    override fun onSwitchChange(isChecked: Boolean) {
                        localToggle(isChecked)
                    }
                })
        // The log, Chrome, test and online rows get labels, but their listeners have empty bodies.
        view?.findViewById<DevToolsItem>(R.id.dti_local_log)!!.setNameLabel("日志输出")
        view?.findViewById<DevToolsItem>(R.id.dti_local_log)!!.setSwitchChangeListener { switch, isChecked ->

        }
        view?.findViewById<DevToolsItem>(R.id.dti_local_chrome)!!.setNameLabel("chrome调试")
        view?.findViewById<DevToolsItem>(R.id.dti_local_chrome)!!.setSwitchChangeListener { switch, isChecked ->

        }
        view?.findViewById<DevToolsItem>(R.id.dti_beta)!!.setNameLabel("测试环境")
        view?.findViewById<DevToolsItem>(R.id.dti_beta)!!.setSwitchChangeListener { switch, isChecked ->

        }
        view?.findViewById<DevToolsItem>(R.id.dti_release)!!.setNameLabel("线上环境")
        view?.findViewById<DevToolsItem>(R.id.dti_release)!!.setSwitchChangeListener { switch, isChecked ->
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GALog.Forest.e("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        GALog.Forest.e("onCreateView")
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_dev_rnenv, null)
    }

    override fun onStart() {
        super.onStart()
        GALog.Forest.e(bundleInfo)
        val envType: String
        val url: String
        val result: Pair<String, String>?
        val map = DevUtils.getHostConfigMap(context!!)
        // Labels and switches stay as laid out when there is no saved map or no entry for
        // bundleInfo.
        if (map != null) {
            if (map.get(bundleInfo) != null) {
                GALog.Forest.e(map.get(bundleInfo).toString())
                // Entries are read back as Gson LinkedTreeMap objects rather than EnvInfo, so
                // fields are read by key.
                with(map.get(bundleInfo) as LinkedTreeMap<*, *>) {
                    // Gson reads untyped JSON numbers as Double, hence the cast before toInt; a
                    // stored 1 arrives as 1.0.
                    result = when ((get("envType") as Double).toInt()) {
                        2 -> {
                            envType = "测试"
                            url = "测试地址：" + get("url")
                            // The test and online rows get a callback with an empty body, so
                            // toggling them later changes nothing.
                            assignment(envType, url, get("openEnv") as Boolean, view?.findViewById<DevToolsItem>(R.id.dti_beta)!!, object : SwitchChange {
                                override fun onSwitchChange(isChecked: Boolean) {

                                }
                            })
                        }
                        3 -> {
                            envType = "线上"
                            url = "线上地址：" + get("url")
                            assignment(envType, url, get("openEnv") as Boolean, view?.findViewById<DevToolsItem>(R.id.dti_release)!!, object : SwitchChange {
                                override fun onSwitchChange(isChecked: Boolean) {

                                }
                            })
                        }
                        1 -> {
                            envType = "本地"
                            url = "本地地址：" + get("url")
                            // Only the local branch reattaches localToggle, which keeps the dialog
                            // and removal behaviour on that row.
                            assignment(envType, url, get("openEnv") as Boolean, view?.findViewById<DevToolsItem>(R.id.dti_local)!!, object : SwitchChange {
                                override fun onSwitchChange(isChecked: Boolean) {
                                    localToggle(isChecked)
                                }
                            })
                        }
                        else -> {
                            // Any other envType leaves result null, so setEnvUI receives nulls and
                            // no switch is touched.
                            null
                        }
                    }
                }
                setEnvUI(result?.first, result?.second)
            }
        }
    }

    /**
     * Captures bundleInfo whenever arguments are attached, before the lifecycle methods that read
     * it.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        this.bundleInfo = args?.getString("bundleInfo")
        GALog.Forest.e("setArguments " + args?.getString("bundleInfo"))
    }
}
