/*
 * Builds a FrameLayout subclass's content from layout resources chosen by class name, and wires
 * views to fields and methods by reflection. On construction, loadView walks the class chain from
 * the most basic subclass of XMLView down to the runtime class. For each class it inflates the
 * layout named after that class's lowercase simple name, nesting each next layout inside the view
 * tagged "container" from the one before. After each layout is inflated, each view with a String
 * tag is bound to the same-named field and no-argument method of the class that owns that layout.
 * The package holding R$layout is a static setting shared by all instances, and onXMLViewLoaded
 * runs last.
 */
package com.priberix.gabridge.page;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.log.GALog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class XMLView extends FrameLayout {

    /**
     * log 类
     */
    public static GALog logger = new GALog(XMLView.class);

    /**
     * 应用的packageName
     */
    private static String mPackageName = null;

    public XMLView(Context context) {
        super(context);
        // Inflation and binding run here, before the subclass's field initializers and constructor
        // body.
        loadView();
    }

    public XMLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadView();
    }

    /**
     * 通过Tag方式来自动装载view
     *
     * @param clazz class
     * @param v     v
     */
    private void autowareByTag(Class<?> clazz, View v) {
        // Visits the whole inflated subtree including its root, so tags in this layout bind only
        // to members declared on clazz itself.
        travelViewTreeWithTag(v, new Travel() {
            @Override
            public void travel(View view) {
                autowareViewWithTag(clazz, view);
            }
        });
    }

    /**
     * 通过tag自动装载view
     *
     * @param clazz class
     * @param view  view 包含Tag
     */
    private void autowareViewWithTag(Class<?> clazz, View view) {
        // Only String tags reach here; a tag such as "title,onTitle" yields two ids, and each id
        // is tried both as a field name and as a no-argument method name, so "title" alone binds
        // field title and makes title() the click handler if declared.
        String[] ids = ((String) view.getTag()).split(",");
        for (final String id : ids) {
            autowareViewWithTagElement(clazz, view, id);
        }
    }


    /**
     * 通过单独的Tag来装载view
     *
     * @param clazz clazz
     * @param view  view
     * @param id    id
     */
    private void autowareViewWithTagElement(final Class<?> clazz, final View view, String id) {
        try {
            // getDeclaredField searches clazz only; a missing field leaves the view unbound
            // without any report.
            final Field field = clazz.getDeclaredField(id);
            // The field's type must be the view's class or a supertype, e.g. a TextView field
            // accepts a TextView, but a Button field is not set from a plain TextView.
            if (field.getType().isAssignableFrom(view.getClass())) {
                // A public setter is tried first; the field is written directly only when the
                // setter cannot be called.
                if (!injectBySetter(clazz, field, view)) {
                    field.setAccessible(true);
                    field.set(XMLView.this, view);
                }
            }
        } catch (Throwable e) {
        }
        //处理点击事件
        try {
            // Only a parameterless method declared on clazz qualifies; a lookup failure is
            // reported to CollectionTryCatchInfo and the view gets no listener.
            final Method method = clazz.getDeclaredMethod(id);
            if (method != null) {
                method.setAccessible(true);
                // Replaces any click listener the view already had.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Exceptions thrown by the handler are reported and printed instead of
                            // reaching the click dispatcher.
                            method.invoke(XMLView.this);
                        } catch (Throwable e) {
                            CollectionTryCatchInfo.collectCatchException(e);
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    /**
     * 获取当前对象的类链 包括从当前类开始向父类查找，如果找到XMLView则直接停止
     *
     * @return
     */
    private ArrayList<Class> getClassChain() {
        ArrayList<Class> clazzChain = new ArrayList<Class>();
        Class<?> clazz = getClass();
        // Example: for C extends B extends XMLView the list is [C, B]; for a plain XMLView it is
        // empty, so nothing is inflated.
        for (; !clazz.equals(XMLView.class); clazz = clazz.getSuperclass()) {
            clazzChain.add(clazz);
        }
        return clazzChain;
    }

    /**
     * 通过setter的方式进行注入
     *
     * @param clazz   class
     * @param field   field
     * @param content content
     * @return
     */
    private boolean injectBySetter(Class<?> clazz, Field field, Object content) {
        try {
            // getMethod finds only public methods, inherited ones included, whose single parameter
            // is exactly the field's type; for field title of type TextView it looks for
            // setTitle(TextView). Any failure, including an exception from the setter, is reported
            // and returns false so the caller falls back to the field.
            Method setMethod = clazz.getMethod("set" + GAStringUtils.firstToUpper(field.getName()), field.getType());
            setMethod.setAccessible(true);
            setMethod.invoke(XMLView.this, content);
            return true;
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return false;
        }
    }


    /**
     * 按类链从父类到子类依次加载布局
     *
     * @param clazz : class
     * @param root  : View
     */
    private void loadViewByClass(Class clazz, ViewGroup root) {

        final ArrayList<Class> chainClass = getClassChain();
        ViewGroup parentVG = root;
        for (int i = 0; i < chainClass.size(); i++) {
            // Reading the chain backwards loads base-class layouts first, e.g. [C, B] loads layout
            // "b" and then "c".
            final Class currentClass = chainClass.get(chainClass.size() - i - 1);
            String layout = currentClass.getSimpleName().toLowerCase();
            View contentView = loadViewByLayoutFile(layout, parentVG);
            // A class without a matching layout is skipped and leaves the parent unchanged.
            if (contentView != null) {
                //tag方式处理
                if (isAutowareByTag()) {
                    autowareByTag(currentClass, contentView);
                }
                // If this layout has a ViewGroup tagged "container", the layouts of later
                // subclasses are added inside it; otherwise they go into the same parent as this
                // one.
                View pvg = contentView.findViewWithTag("container");
                if (pvg != null && pvg instanceof ViewGroup) {
                    parentVG = (ViewGroup) pvg;
                }
            }
        }
    }

    /**
     * 通过layout文件进行载入
     *
     * @param layoutFileName : layout文件名称
     * @return View or null
     */
    private View loadViewByLayoutFile(String layoutFileName, ViewGroup root) {
        View contentView = null;
        final ApplicationInfo info = getContext().getApplicationInfo();

        //1，计算包名
        String packageName = TextUtils.isEmpty(mPackageName) ? info.packageName : mPackageName;

        //2,装载view文件
        int rId = 0;
        // Resolves <package>.R$layout and reads the static int field named after the layout.
        String rClassName = packageName + ".R$layout";
        try {
            Class<?> rClass = Class.forName(rClassName);
            final Field field = rClass.getField(layoutFileName);
            rId = field.getInt(null);
            // Inflated without attaching so layout params come from root, then added explicitly
            // below.
            contentView = LayoutInflater.from(getContext()).inflate(rId, root, false);
            if (contentView == null) {
                throw new RuntimeException("load xml file failed due to view null : " + layoutFileName + " packageName:" + packageName + " rClassName:" + rClassName + " rId:" + rId);
            }
            root.addView(contentView);
            return contentView;
        } catch (NoSuchFieldException ne) {
            return null;
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
            throw new RuntimeException("load xml file failed : " + layoutFileName + " packageName:" + packageName + " rClassName:" + rClassName + " rId:" + rId, e);
        }
    }

    /**
     * 设置packageName，为空时使用 ApplicationInfo 的 packageName 查找 R$layout
     *
     * @param packageName packageName
     */
    public static void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 遍历view，
     *
     * @param view   v
     * @param travel travel
     */
    private void travelViewTreeWithTag(final View view, Travel travel) {
        // Depth-first pre-order walk: a view with a null or non-String tag is not passed to
        // travel, but its children are still visited.
        Object object = view.getTag();
        if (object != null && object instanceof String) {
            travel.travel(view);
        }
        //如果是ViewGroup则递归遍历
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                travelViewTreeWithTag(vg.getChildAt(i), travel);
            }
        }
    }

    /**
     * 当加载XML结束后，会调用
     */
    public void onXMLViewLoaded() {

    }


    /**
     * Sets properties on this view from a name-to-value map through GAReflectUtils; empty values
     * and the text "null" in any letter case are skipped, and each attempt's success is logged.
     */
    public void autoWareProperties(Map<String, String> properties) {
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value)) {
                boolean isSuccess = GAReflectUtils.setBasicPropertyValue(XMLView.this, key, value);
                logger.debug("set " + key + "=" + value + " ---->" + isSuccess);
            }
        }
    }

    /**
     * 是否通过tag方式进行自动设置
     *
     * @return
     */
    protected boolean isAutowareByTag() {
        // Subclasses may return false to skip tag binding; "container" tags are still followed for
        // nesting.
        return true;
    }

    /**
     * 加载view
     */
    public void loadView() {
        // Calling this again inflates the layouts once more and adds them beside the existing
        // children.
        loadViewByClass(getClass(), this);
        onXMLViewLoaded();
    }

    /**
     * 遍历
     */
    private interface Travel {

        public void travel(View view);
    }
}
