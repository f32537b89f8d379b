/*
 * Builds a developer screen for choosing the build environment, opening test pages and keeping two
 * editable lists of debug entries. initDebugInfo, run from onPageInit, fills the inputs and binds
 * moduleDebugs (type 1) and urlDebugs (type 2) to two DebugAdapter instances. onPageDidLoad then
 * checks the radio buttons from Config and from the stored H5 open type. Most navigation handlers
 * call buildType first, so SuperApplication.ENV matches the checked radio button before
 * navigator.forward runs. Each adapter edits its list in place through text watchers, so the page
 * and the adapter share the same ArrayList and DebugInfo objects.
 */
package com.priberix.partner.framework.page.debug;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priberix.burycode.CollectionGalleonAction;
import com.priberix.gastorage.GAStorage;
import com.priberix.partner.framework.Config;
import com.priberix.partner.framework.Main;
import com.priberix.partner.framework.R;
import com.priberix.partner.framework.SuperApplication;
import com.priberix.partner.framework.business.databury.BuryPointData;
import com.priberix.partner.framework.page.web.DmComWebPage;
import com.priberix.partner.framework.page.web.utils.BaseStatusBarPage;
import com.priberix.partner.framework.util.DMLog;
import com.priberix.partner.framework.util.SysUtilKt;
import com.priberix.partner.framework.view.common.LoadingView;
import com.priberix.web.blanquilla.Blanquilla;
import com.priberix.web.blanquilla.loader.utils.LoadHelper;

import java.util.ArrayList;
import java.util.Map;

public class DebugPage extends BaseStatusBarPage {

    private static final String TAG = DebugPage.class.getSimpleName();
    LoadingView loadingView;

    EditText edit_url;
    Button demo_go_to;
    Button btn_h5;
    Button btn_bundle_in;
    EditText bundle_url_in;
    EditText h5_url_debug;
    Button btn_go_rn;
    Button btn_go_url;
    Button direct_in_osapp;
    AppCompatCheckBox hot_reload;
    RadioGroup rg_build;
    //线上灰度配置
    LinearLayout rl_release_gray_config;
    EditText header_key;
    EditText header_value;
    Button release_config_save;


    RadioGroup h5_openGroup;
    /**
     * 1 means H5 URLs are opened with navigator.forward, 2 means they are opened in a container;
     * restored in onPageDidLoad and refreshed by buildH5openType.
     */
    private int h5openType;
    private LinearLayout debugRoot;
    private ScrollView debugScroll;
    private DebugAdapter moduleAdapter;
    private DebugAdapter urlAdapter;
    /**
     * Shared with moduleAdapter: text typed into a row is written straight into these objects, and
     * clickModuleIn hands the same list to DebugUtil.saveDebugInfos with type 1.
     */
    private ArrayList<DebugInfo> moduleDebugs;
    /**
     * Shared with urlAdapter; each row's namePath is the target that row's jump button forwards
     * to.
     */
    private ArrayList<DebugInfo> urlDebugs;
    RecyclerView rn_module_debug_recycler;
    Button add_module;
    EditText debug_ip_port;
    EditText debug_name;
    RecyclerView rn_debug_url_recycler;

    String defDemoKey;
    public static final String DEBUG_WEB_AUTH = "http://course-test.example/learn/admin/course/list/index.html?dmNeedAuth=true#/externalities";

    private Button testButton;
    private DebugAddRemoveLayout addRomveTestLayout;
    private LinearLayout testClickLayout;

    public DebugPage(Context context) {
        super(context);
    }

    /**
     * 初始化RN组件信息
     */
    private void initDebugInfo() {
        bundle_url_in.setText(DebugUtil.getBundleSavedUrl(getContext()));
        h5_url_debug.setText(DebugUtil.getH5DebugUrl(getContext()));
        // Type 1 holds module rows and type 2 holds URL rows; the same numbers are passed as the
        // adapter mode and to saveDebugInfos.
        moduleDebugs = DebugUtil.getDebugInfoByDebugType(getContext(), 1);
        urlDebugs = DebugUtil.getDebugInfoByDebugType(getContext(), 2);
        // The saved state is applied before the listener is registered, so restoring it does not
        // call updateHotReloadStatus.
        hot_reload.setChecked(DebugUtil.getHotReloadStatus(getContext()));
        hot_reload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DMLog.d("onCheckChanged hot reload " + isChecked);
                DebugUtil.updateHotReloadStatus(getContext(), isChecked);
            }
        });


        // An empty saved list still gets one blank row, so the recycler shows fields to type into.
        if (moduleDebugs.size() == 0) {
            moduleDebugs.add(new DebugInfo("", "", ""));
        }

        if (urlDebugs.size() == 0) {
            urlDebugs.add(new DebugInfo("", "", ""));
        }

        LinearLayoutManager moduleManager = new LinearLayoutManager(getContext());
        rn_module_debug_recycler.setLayoutManager(moduleManager);
        moduleAdapter = new DebugAdapter(moduleDebugs,1);
        rn_module_debug_recycler.setAdapter(moduleAdapter);


        LinearLayoutManager urlManager = new LinearLayoutManager(getContext());
        rn_debug_url_recycler.setLayoutManager(urlManager);
        urlAdapter = new DebugAdapter(urlDebugs,2);
        rn_debug_url_recycler.setAdapter(urlAdapter);


        // The header key and value fields are shown and filled only when Config.isReleaseDebug()
        // is true; otherwise the whole block is hidden.
        if (Config.isReleaseDebug()) {
            rl_release_gray_config.setVisibility(VISIBLE);
            header_key.setText(DebugUtil.getReleaseGrayHeaderKey(getContext()));
            header_value.setText(DebugUtil.getReleaseGrayHeaderValue(getContext()));
        } else {
            rl_release_gray_config.setVisibility(GONE);
        }
    }


    @Override
    public void pageReload() {
        super.pageReload();
        // When params exist, scanMessage is first given to LoadHelper.parse, and only a message
        // that Blanquilla.isBlan accepts is run with DmComWebPage as the page class.
        Map<String, Object> params = getPageContextsParams();
        if (params != null) {
            //处理用户传递过来的内容
            String scanMessage = (String) params.get("scanMessage");
            LoadHelper.INSTANCE.parse(scanMessage);
            if (Blanquilla.isBlan(scanMessage)) {
                Blanquilla.run(this, scanMessage, DmComWebPage.class);
            }
        }

        Log.d(TAG, "debugPageFather1: " + this.getParent());
        Log.d(TAG, "debugPageFather2: " + this);
    }

    @Override
    public void onPageInit() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.debug.DebugPage",
                "onPageInit");
        super.onPageInit();
        DMLog.d("DebugPageInit");
        initDebugInfo();

        // The view's background must be an AnimationDrawable, since it is cast before start is
        // called.
        View debugView = findViewById(R.id.mIndicatorProgressBar);
        AnimationDrawable indicatorProgressBar = (AnimationDrawable) debugView.getBackground();
        indicatorProgressBar.start();
    }

    @Override
    public void onPageDidLoad() {
        CollectionGalleonAction.collectionPageLifecycle("com.priberix.partner.framework.page.debug.DebugPage",
                "onPageDidLoad");
        super.onPageDidLoad();
        // Only the first matching Config check is applied; if none matches, rg_build keeps its
        // layout default.
        if (Config.isRelease()) {
            rg_build.check(R.id.rb_rel);
        } else if (Config.isTest()) {
            rg_build.check(R.id.rb_tst);
        } else if (Config.isDev()) {
            rg_build.check(R.id.rb_dev);
        }
        // A stored value other than 1 or 2 leaves h5_openGroup as laid out.
        h5openType = DebugUtil.getH5OpenType(getContext());
        if (h5openType == 1) {
            h5_openGroup.check(R.id.h5_forward);
        } else if (h5openType == 2) {
            h5_openGroup.check(R.id.h5_openContainer);
        }

        Log.d(TAG, "instance: " + this.toString());
    }

    public void onClickScan() {
        String pageUrl = "scan://personalcenter/personalcenter.jsbundle/ScanCommonPage?pageType=scanBack&pageFlashSwitch=1";
        navigator.forward(pageUrl);
    }

    public void onClickDNS() {
        navigator.forward(Config.DEBUG_DNS);
    }


    public void onClickAPPNative() {
        String pageUrl = "app://OSHomePage";
        navigator.forward(pageUrl);
    }

    public void onClickNetWork() {
        String pageUrl = "app://OSTaskPage";
        navigator.forward(pageUrl);
    }

    /**
     * 安全加载
     */
    public void onClickH5Auth() {
        String pageUrl = "http://course-test.example/learn/admin/course/list/index.html?dmNeedAuth=true#/externalities";
        navigator.openContainer("5551", pageUrl, null, false, null, null, Main.getInstance());
    }

    public void onClickH5() {
        String pageUrl = "file:///android_asset/test1.html";
        navigator.forward(pageUrl);
    }

    public void onClickBury() {
        BuryPointData buryPointData = new BuryPointData("page_view");
        logger.debug(buryPointData.toString());
        buryPointData.submit();

        loadingView.dismissLoading();


    }

    public void onClickBiz() {
        String pageUrl = Config.DEBUG_BIZ;
        navigator.forward(pageUrl);
    }

    public void onClickBT() {
        String pageUrl = Config.DEBUG_BT;
        navigator.forward(pageUrl);
    }

    public void onClickDirectIn() {
        // buildType runs first, so SuperApplication.ENV reflects the checked radio button by the
        // time navigator.forward is called.
        buildType();
        String pageUrl;
        // A non-empty stored user value leads to the native home page; an absent or empty one
        // leads to the login page instead.
        if (!TextUtils.isEmpty(GAStorage.getInstance().get("user"))) {
            pageUrl = Config.PC_NATIVE_HOME;
        } else {
            pageUrl = Config.PC_LOGIN_WITH_SUCCESS;
        }

        navigator.forward(pageUrl);

    }

    public void onClickBundleIn() {
        buildType();
        String pageUrl = bundle_url_in.getText().toString();
        if (!"".equals(pageUrl) && pageUrl.startsWith("rn")) {
            DebugUtil.saveBundleInUrl(getContext(), pageUrl);
            navigator.forward(pageUrl);
        } else {
            SysUtilKt.toast("URL 格式错误");
        }
    }

    public void clickModuleIn() {
        buildType();
        // The current module rows, blank ones included, are passed to saveDebugInfos before
        // navigating.
        DebugUtil.saveDebugInfos(getContext(), moduleDebugs, 1);
        String pageUrl;
        if (!TextUtils.isEmpty(GAStorage.getInstance().get("user"))) {
            pageUrl = Config.PC_NATIVE_HOME;
        } else {
            pageUrl = Config.PC_LOGIN_WITH_SUCCESS;
        }
        navigator.forward(pageUrl);
    }

    public void clickAddModule() {
        // A new row copies the first row's IP: if the first row's IP is A, the new row is ("", A,
        // ""); an empty list gives an all-empty row.
        String debugip = moduleDebugs.size() > 0 ? moduleDebugs.get(0).debugIp : "";
        moduleDebugs.add(new DebugInfo("", debugip, ""));
        // notifyDataSetChanged rebinds every row, so the added entry appears.
        moduleAdapter.notifyDataSetChanged();
    }

    public void clickH5UrlIn() {
        Uri uri = Uri.parse("http://10.12.229.34/kayak-project/schedule_phone/mobileapp/schedule_phone.zip");
        Log.d(TAG,
            "XX "
                + uri.getPath()
                + " "
                + uri.getFragment()
                + " "
                + uri.getHost()
                + "  "
                + uri.getLastPathSegment()
                + " "
                + uri.getAuthority());
        buildType();
        String url = h5_url_debug.getText().toString();
        // Accepted prefixes are hn, http and file. https passes because it starts with http, while
        // an empty or ftp URL shows a toast and returns before anything is saved.
        if ("".equals(url) || !(url.startsWith("hn") || url.startsWith("http") || url.startsWith("file"))) {
            SysUtilKt.toast("URL格式错误");
            return;
        }
        DebugUtil.saveH5DebugUrl(getContext(), url);
        // buildH5openType reads the radio group and stores the choice before it is tested below.
        buildH5openType();
        if (h5openType == 1) {
            navigator.forward(url);
        } else {
            // The current time in milliseconds, as a string, serves as the container id.
            navigator.openContainer(System.currentTimeMillis() + "", url, null,
                false, null, null, Main.getInstance());
        }
    }

    public void clickAddRNUrl() {
        String debugip = urlDebugs.size() > 0 ? urlDebugs.get(0).debugIp : "";
        urlDebugs.add(new DebugInfo("", debugip, ""));
        urlAdapter.notifyDataSetChanged();
    }

    public void demoGoTo() {
        String pageUrl = "rn://CabinMobRN/CabinMobRN.jsbundle" + "/" + defDemoKey;
        navigator.forward(pageUrl);
    }

    public void buildType() {
        int checkedId = rg_build.getCheckedRadioButtonId();
        // If no button is checked, ENV keeps its previous value.
        if (checkedId == R.id.rb_dev) {
            SuperApplication.ENV = "1003";
        } else if (checkedId == R.id.rb_tst) {
            SuperApplication.ENV = "1002";
        } else if (checkedId == R.id.rb_rel) {
            SuperApplication.ENV = "1004";
        }
    }

    public void buildH5openType() {
        int checkedId = h5_openGroup.getCheckedRadioButtonId();
        // With neither option checked, the previous h5openType is kept and saved again.
        if (checkedId == R.id.h5_forward) {
            h5openType = 1;
        } else if (checkedId == R.id.h5_openContainer) {
            h5openType = 2;
        }

        DebugUtil.saveH5OpenType(getContext(), h5openType);
    }

    /**
     * Binds a list of DebugInfo rows to editable items; mode 1 inflates the module item layout,
     * any other value the URL item layout, and only mode 2 wires the jump button.
     */
    class DebugAdapter extends RecyclerView.Adapter<DebugHolder> {

        private ArrayList<DebugInfo> debugInfos;
        private int mode;

        public DebugAdapter(ArrayList<DebugInfo> debugInfos, int mode) {
            this.debugInfos = debugInfos;
            this.mode = mode;
        }

        @Override
        public DebugHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (mode == 1) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.module_debug_item, parent, false);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rn_url_debug_item, parent, false);
            }
            return new DebugHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final DebugHolder holder, final int position) {
            // A recycled holder may still carry the watchers of the row it showed before, stored
            // in each EditText's tag. They are removed first, so the setText calls below cannot
            // write this row's text into the previous row's DebugInfo.
            DebugInfo debugInfo = debugInfos.get(position);
            removeWatcher(holder.path);
            removeWatcher(holder.rnDebugIp);
            removeWatcher(holder.rnDebugPort);
            holder.path.setText(debugInfo.namePath);
            holder.rnDebugIp.setText(debugInfo.debugIp);
            holder.rnDebugPort.setText(debugInfo.debugPort);
            TextWatcher namePathWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Edits are written back only while the field has focus, which keeps setText
                    // calls made in code from changing the data.
                    if (holder.path.hasFocus()) {
                        debugInfos.get(position).namePath = s.toString();
                    }
                }
            };

            TextWatcher debugIpWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.rnDebugIp.hasFocus()) {
                        debugInfos.get(position).debugIp = s.toString();
                    }
                }
            };
            TextWatcher debugPortWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (holder.rnDebugPort.hasFocus()) {
                        debugInfos.get(position).debugPort = s.toString();
                    }
                }
            };
            // Watchers are attached while a field is focused and detached when it loses focus, so
            // typing updates the list but other text changes do not.
            holder.path.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    holder.path.addTextChangedListener(namePathWatcher);
                } else {
                    holder.path.removeTextChangedListener(namePathWatcher);
                }
            });

            holder.rnDebugIp.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    holder.rnDebugIp.addTextChangedListener(debugIpWatcher);
                } else {
                    holder.rnDebugIp.removeTextChangedListener(debugIpWatcher);
                }
            });

            holder.rnDebugPort.setOnFocusChangeListener((view, b) -> {
                if (b) {
                    holder.rnDebugPort.addTextChangedListener(debugPortWatcher);
                } else {
                    holder.rnDebugPort.removeTextChangedListener(debugPortWatcher);
                }
            });
            // The watcher is stored in the tag for the next rebind; a field that already has focus
            // gets it at once, because its focus listener will not fire again.
            attachWatcher(holder.path, namePathWatcher);
            attachWatcher(holder.rnDebugIp, debugIpWatcher);
            attachWatcher(holder.rnDebugPort, debugPortWatcher);

            holder.btDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is removed from the shared list, every item is rebound, and the
                    // shortened list is saved under the adapter's mode.
                    debugInfos.remove(position);
                    notifyDataSetChanged();
                    DebugUtil.saveDebugInfos(getContext(), debugInfos, mode);
                }
            });


            if (mode == 2) {
                holder.urlDebugIn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = holder.path.getText().toString();
                        String debugIp = holder.rnDebugIp.getText().toString();
                        String debugPort = holder.rnDebugPort.getText().toString();
                        // All three fields must be non-empty; otherwise a toast is shown and
                        // nothing is stored or opened.
                        if (path.equals("") || debugIp.equals("") || debugPort.equals("")) {
                            SysUtilKt.toast("信息错误");
                            return;
                        }
                        // In mode 2, debugInfos is the urlDebugs list, so these writes change the
                        // same row that is saved next.
                        urlDebugs.get(position).debugIp = debugIp;
                        urlDebugs.get(position).debugPort = debugPort;
                        urlDebugs.get(position).namePath = path;
                        notifyDataSetChanged();
                        DebugUtil.saveDebugInfos(getContext(), debugInfos, mode);

                        buildType();

                        // The row's path is the URL opened after the environment is applied.
                        navigator.forward(urlDebugs.get(position).namePath);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return debugInfos.size();
        }

        /**
         * Only a tag that is a TextWatcher is removed; a field with no such tag, as on its first
         * bind, is left untouched.
         */
        private void removeWatcher(EditText editText) {
            if (editText.getTag() instanceof TextWatcher) {
                editText.removeTextChangedListener((TextWatcher) editText.getTag());
            }
        }

        private void attachWatcher(EditText editText, TextWatcher watcher) {
            editText.setTag(watcher);
            if (editText.hasFocus()) {
                editText.addTextChangedListener(watcher);
            }
        }
    }

    /**
     * Finds the item views once per inflated layout; urlDebugIn is used only by mode 2 bindings.
     */
    static class DebugHolder extends RecyclerView.ViewHolder {

        EditText path;
        EditText rnDebugIp;
        EditText rnDebugPort;
        Button btDel;// 删除
        Button urlDebugIn;// 跳转URL

        public DebugHolder(View view) {
            super(view);
            path = view.findViewById(R.id.debug_path_url);
            rnDebugIp = view.findViewById(R.id.rn_debug_ip);
            rnDebugPort = view.findViewById(R.id.rn_debug_port);
            btDel = view.findViewById(R.id.item_delete);
            urlDebugIn = view.findViewById(R.id.url_debug_in);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Both values are saved as typed, empty strings included, and the success toast is shown every
     * time.
     */
    public void clickReleaseConfigSave() {
        String h_key = header_key.getText().toString();
        String h_value = header_value.getText().toString();

        DebugUtil.saveReleaseGrayHeaderKey(getContext(), h_key);
        DebugUtil.saveReleaseGrayHeaderValue(getContext(), h_value);

        SysUtilKt.toast("线上灰度配置成功");

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
