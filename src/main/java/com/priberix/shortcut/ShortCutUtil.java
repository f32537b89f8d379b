/*
 * Creates home-screen shortcuts that open an app screen chosen by an integer page code, checks
 * whether one exists, and removes them. getCutIntentByPageCode builds the target intent, and
 * addShortcut places it on the launcher only if ShortcutPermission reports granted or unknown.
 * Where pinning is supported, addShortcut uses ShortcutManagerCompat and passes a broadcast to
 * ShortCutCreatedReceiver that carries the same page code. Otherwise it sends the legacy install
 * broadcast and confirms the result through isShortCutExist, which queries the launcher's
 * favorites provider at the URI built by getUriFromLauncher. removeShortcut sends only the legacy
 * uninstall broadcast.
 */
package com.priberix.shortcut;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.priberix.burycode.CollectionTryCatchInfo;

public class ShortCutUtil {

    public static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String ACTION_REMOVE_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    public static final String SHORT_CUT_PAGE_CODE_KEY = "page_code";

    /**
     * 添加快捷方式
     */
    public static void addShortcut(Context activity, Intent shortcutIntent, String shortCutTitle, boolean isDuplicate, int iconResource) throws Exception {

        // Any result other than granted or unknown goes to the final else and throws.
        int result = ShortcutPermission.check(activity);
        // 判断是否有权限
        if (result == ShortcutPermission.PERMISSION_GRANTED || result == ShortcutPermission.PERMISSION_UNKNOWN) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
                // This changes the caller's intent in place, replacing the MAIN action set by
                // getCutIntentByPageCode.
                shortcutIntent.setAction(Intent.ACTION_VIEW);
                // The id is the package name joined to the title, so "com.example" and "Home" give
                // "com.exampleHome"; equal titles share one id, and isDuplicate has no effect on
                // this path.
                ShortcutInfoCompat pinShortcutInfo =
                        new ShortcutInfoCompat.Builder(activity, activity.getPackageName() + shortCutTitle)
                                .setIcon(IconCompat.createWithResource(activity, iconResource))
                                .setShortLabel(shortCutTitle)
                                .setIntent(shortcutIntent)
                                .build();

                Intent pinnedShortcutCallbackIntent = new Intent(activity, ShortCutCreatedReceiver.class);
                // Copies the page code into the callback, or -1 if the shortcut intent has none.
                pinnedShortcutCallbackIntent.putExtra(SHORT_CUT_PAGE_CODE_KEY, shortcutIntent.getIntExtra(SHORT_CUT_PAGE_CODE_KEY, -1));
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one
                // PendingIntent with the newest extras; FLAG_IMMUTABLE is added only from M
                // onward.
                PendingIntent successCallback = PendingIntent.getBroadcast(activity, 0,
                        pinnedShortcutCallbackIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);

                // True means the request was handed to the launcher, not that the shortcut was
                // placed; placement is signalled later through the callback broadcast.
                boolean pinRequested = ShortcutManagerCompat.requestPinShortcut(activity, pinShortcutInfo,
                        successCallback.getIntentSender());
                if (!pinRequested) {
                    throw new Exception("若添加失败，请到手机设置中允许青柚创建快捷方式");
                }
            } else {
                // Legacy path for launchers without pin support, which relies on the install
                // broadcast extras.
                Intent addShortCut = new Intent(ACTION_ADD_SHORTCUT);
                //快捷方式是否允许重复创建
                addShortCut.putExtra("duplicate", isDuplicate);
                //要创建的快捷方式的名字
                addShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutTitle);
                // 快捷方式的图标
                Intent.ShortcutIconResource iconResourceRes = Intent.ShortcutIconResource.fromContext(activity, iconResource);
                addShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourceRes);
                addShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                // The broadcast is delivered asynchronously, so the check below reads the
                // launcher's state at that moment.
                activity.sendBroadcast(addShortCut);
                if (!isShortCutExist(activity, shortCutTitle)) {
                    // Unchecked here, unlike the checked Exception thrown by the other two failure
                    // branches.
                    throw new RuntimeException("若添加失败，请到手机设置中允许青柚创建快捷方式");
                }
            }
        } else {
            throw new Exception("请到手机设置中允许青柚创建快捷方式");


        }
    }


    /**
     * 快捷方式的Intent
     */
    public static Intent getCutIntentByPageCode(Context context, Class cls, int pageCode) {
        // addShortcut later reads the page code extra from this intent and may overwrite its
        // action.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);// 添加快捷方式
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shortcutIntent.setClass(context, cls);
        shortcutIntent.putExtra(SHORT_CUT_PAGE_CODE_KEY, pageCode);
        return shortcutIntent;
    }


    /**
     * 查询uri
     *
     * @param context
     * @return
     */
    private static Uri getUriFromLauncher(Context context) {
        final StringBuilder builder = new StringBuilder();
        //获取默认授权
        final String permission = LaucherUtil.getAuthorityFromPermissionDefault(context);
        String permissionReadSettings = permission;
        if (permission == null || permission.trim().equals("")) {
            //如果上面授权读取为空，按当前启动器的读取权限查找授权
            permissionReadSettings = LaucherUtil.getCurrentLauncherPackageName(context) + ".permission.READ_SETTINGS";
            permissionReadSettings = LaucherUtil.getAuthorityFromPermission(context, permissionReadSettings);
        }
        builder.append("content://");
        // 授权仍为空时按系统版本使用默认启动器的授权
        if (TextUtils.isEmpty(permissionReadSettings)) {
            builder.append(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "com.android.launcher.settings"
                    : Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? "com.android.launcher2.settings"
                    : "com.android.launcher3.settings");
        } else {
            builder.append(permissionReadSettings);
        }
        builder.append("/favorites?notify=true");
        return Uri.parse(builder.toString());
    }


    /**
     * 查看桌面是否已存在快捷方式
     */
    public static boolean isShortCutExist(Context mContext, String shortCutName) {
        // Stays false when the query returns null or no rows, when no row's iconPackage equals
        // this app's package, or when an exception occurs.
        boolean isInstallShortCut = false;
        Cursor cursor = null;
        try {
            final ContentResolver cr = mContext.getContentResolver();
            final Uri uri = getUriFromLauncher(mContext);
            // Matches rows by exact title; column 1, iconPackage, is checked below so that a
            // same-titled shortcut belonging to another app does not count.
            cursor = cr.query(uri, new String[]{"title", "iconPackage"},
                    "title=? ", new String[]{shortCutName}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String iconPackage = cursor.getString(1);
                    if (iconPackage != null && iconPackage.equals(mContext.getPackageName())) {
                        isInstallShortCut = true;
                        break;
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            // Any exception is reported through CollectionTryCatchInfo and printed, and the method
            // then returns false.
            CollectionTryCatchInfo.collectCatchException(e);
            e.printStackTrace();
        }
        return isInstallShortCut;
    }


    /**
     * 删除快捷方式
     */
    public static void removeShortcut(Context activity, Intent shortcutIntent, String shortCutTitle) {
        // Only the legacy uninstall broadcast is sent and ShortcutManagerCompat is not called, so
        // removal depends on the launcher handling this action.
        Intent shortcut = new Intent(ACTION_REMOVE_SHORTCUT);

        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutTitle);
        //快捷方式是否重复
        shortcut.putExtra("duplicate", false);//不允许重复创建
        // The launcher receives this intent together with the name, so pass the same intent that
        // was used when the shortcut was added.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        // 发送广播
        activity.sendBroadcast(shortcut);
    }

}
