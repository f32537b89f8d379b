package com.priberix.gawatchtower.update;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.base.SdUtil;
import com.priberix.gacommon.log.GALog;
import com.priberix.ganetwork.GAHttpClient;
import com.priberix.gawatchtower.model.Module;
import com.priberix.gawatchtower.model.SourceModel;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.model.UpdateInfoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

/**
 * The watchtower's ("lighthouse") hot update: downloads the charts (the list of bundles with
 * their versions) and the bundles they name, unzips them into the source folders, reports the
 * installed versions, and hands the host and redirect maps the bundles bring to the app.
 */
public class UpdateHelper {

    /** -1 no charts download running (last one failed or none yet), 0 running, 1 last one succeeded. */
    public static final AtomicInteger controlDownloadChartsFlag = new AtomicInteger(-1);

    /** Source types: where a bundle of each type is unzipped to. */
    public static final int TYPE_RN = 1;
    public static final int TYPE_H5 = 2;
    public static final int TYPE_JSON = 3;
    public static final int TYPE_HN = 4;
    public static final int TYPE_CUSTOM = 5;

    private static final GALog logger = new GALog(UpdateHelper.class);
    /**
     * One background thread runs charts downloads and signals in the order they are queued, so a
     * signal queued after an update runs only once that update ends.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Downloads the charts and then the bundles they name, off the calling thread.
     */
    public static void updateCharts(Context context, HashMap<String, String> headers, TowerChartsRequestParams chartsParams,
                                    TowerPostRequestParams postParams, String towerHostApi, boolean roll, GAUpdateEvent event) {
        DownloadTask task = DownloadTask.getInstance(context, headers, chartsParams, postParams, towerHostApi, roll, event);
        executor.execute(task);
    }

    /**
     * Reports the versions of the installed bundles (the "signal") to the lighthouse; when the
     * params name no modules, those of the local charts are sent.
     */
    public static void towerPost(final TowerPostRequestParams params, final String towerHostApi, final Context context,
                                 final HashMap<String, String> headers) {
        // With no params, host or context, nothing is sent.
        if (params == null || TextUtils.isEmpty(towerHostApi) || context == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The params are kept for later signals: each one reports the bundles installed by then.
                TowerPostRequestParams signal = params.modules != null ? params : new TowerPostRequestParams(params.clientId,
                        params.app_id, params.extend, params.app_version, installedModules(context));
                // The whole signal goes as JSON in a single "param" entry.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("param", new Gson().toJson(signal));
                // towerHostApi must not end in a slash, or the path gets a double slash.
                String result = GAHttpClient.getHttpClient().post(towerHostApi + "/lighthouse/post", headers, paramsMap);
                logger.debug("信号上报结果：" + result);
            }
        });
    }

    private static ArrayList<Module> installedModules(Context context) {
        ArrayList<Module> modules = new ArrayList<>();
        try {
            // A missing or unreadable charts file ends in an empty list, so the signal then names
            // no modules.
            UpdateInfoModel model = new Gson().fromJson(SdUtil.getFileFromSd(ResourcePath.getChartsPath(context)), UpdateInfoModel.class);
            if (model != null && model.getSources() != null && model.getSources().getList() != null) {
                for (SourceModel source : model.getSources().getList()) {
                    if (source.getIsDownload() && source.getSetting() != null && source.getSetting().getUnzip() != null
                            && source.getSetting().getUnzip().isUnzip()) {
                        // Only sources marked downloaded and set to unzip count as installed.
                        modules.add(new Module(source.getId(), source.getVersion()));
                    }
                }
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        return modules;
    }

    /**
     * The charts saved on the device, else the ones shipped in the app's assets under jsonName,
     * else null.
     */
    public static String readLocalJson(Context context, String chartsSdPath, String jsonName) {
        String json = SdUtil.getFileFromSd(chartsSdPath);
        if (TextUtils.isEmpty(json)) {
            try {
                json = SdUtil.getFromAssets(context, jsonName);
            } catch (Exception e) {
                // A failed asset read counts the same as no asset.
                json = null;
            }
        }
        // An empty string from either place also comes back as null.
        return TextUtils.isEmpty(json) ? null : json;
    }

    /**
     * The folder a bundle of this type is unzipped to (and cleared from): the type's folder plus
     * the bundle's dir.
     */
    public static String getDeleteDirPath(Context context, int type, String dir) {
        String base;
        switch (type) {
            case TYPE_RN:
                base = ResourcePath.getRnDirPath(context);
                break;
            case TYPE_H5:
                base = ResourcePath.getH5DirPath(context);
                break;
            case TYPE_JSON:
                base = ResourcePath.getJsonDirPath(context);
                break;
            case TYPE_HN:
                base = ResourcePath.getHNDirPath(context);
                break;
            case TYPE_CUSTOM:
                base = ResourcePath.getCustomDirPath(context);
                break;
            default:
                // An unknown type falls back to the source folder plus a separator, so dir is
                // joined as a child of it.
                base = ResourcePath.getSourceDirPath(context) + File.separator;
                break;
        }
        // An empty dir gives the type's whole folder, which handleZipFile then clears completely.
        return TextUtils.isEmpty(dir) ? base : base + dir;
    }

    public static boolean isDirExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    /**
     * The file name of a download link (its last path segment, query left out).
     */
    public static String getZipName(String link) {
        if (link == null) {
            return "";
        }
        String name = link;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // ".../pkg/app.zip?v=2" gives "app.zip"; a link with no '/' comes back whole; one ending
        // in '/' gives "".
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static boolean writeResponseBodyToDisk(ResponseBody body, String path, String url) {
        if (body == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Both streams close on return, so a true result means the file is complete.
            out.flush();
            return true;
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.error("写入失败 " + url + "：" + e.getMessage());
            // A partly written file is removed, so a failed write is not later taken for a bundle.
            file.delete();
            return false;
        }
    }

    /**
     * MD5 of the file as 32 lower-case hex digits, or null when it can't be read.
     */
    public static String md5sum(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Signum 1 keeps the digest positive, and %032x keeps leading zeros: a digest starting
            // 0x0f gives "0f...".
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return null;
        }
    }

    /**
     * Unzips a downloaded bundle into its folder (cleared first) and removes the zip when the
     * bundle asks so; a json bundle's host and redirect maps then reach the app at once.
     */
    public static boolean handleZipFile(Context context, String zipPath, SourceModel sourceModel, GAUpdateEvent event) {
        String target = getDeleteDirPath(context, sourceModel.getType(), sourceModel.getDir());
        try {
            File dir = new File(target);
            // The old contents go first, so files dropped from a new bundle don't remain.
            if (dir.exists()) {
                SdUtil.delete(dir);
            }
            dir.mkdirs();
            SdUtil.unZipFiles(zipPath, target);
            if (sourceModel.getSetting() != null && sourceModel.getSetting().getUnzip() != null
                    && sourceModel.getSetting().getUnzip().getDeleteOrigin() == 1) {
                // Only deleteOrigin == 1 removes the zip; any other value keeps it.
                new File(zipPath).delete();
            }
            if (sourceModel.getType() == TYPE_JSON && event != null) {
                // Only a json bundle refreshes the redirect and host maps, and only when an event
                // was given.
                mergeMap(context, event);
                setHostMap(context, event);
            }
            return true;
        } catch (Exception e) {
            // Any failure returns false; the folder may then be left cleared or partly unzipped.
            CollectionTryCatchInfo.collectCatchException(e);
            logger.error("解压失败：" + e.getMessage());
            return false;
        }
    }

    /**
     * Hands the redirect rules to the app: those of the supported maps, overridden by the
     * downloaded map.
     */
    public static void mergeMap(Context context, GAUpdateEvent event) {
        if (context == null || event == null) {
            return;
        }
        HashMap<String, String> merged = new HashMap<>();
        HashMap<String, String> available = readMap(ResourcePath.getAvailableMapFilePath(context));
        HashMap<String, String> net = readMap(ResourcePath.getNetMapFilePath(context));
        if (available != null) {
            merged.putAll(available);
        }
        if (net != null) {
            // Net entries are put last and win on the same key: available {a:1, b:2} with net
            // {b:3} gives {a:1, b:3}.
            merged.putAll(net);
        }
        // Called even when both files are missing, with an empty map.
        event.updateRedirect(merged);
    }

    /**
     * Hands the host map of the downloaded bundles to the app, when there is one.
     */
    public static void setHostMap(Context context, GAUpdateEvent event) {
        if (context == null || event == null) {
            return;
        }
        String json = SdUtil.getFileFromSd(ResourcePath.getHostFilePath(context));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Values are read as Object because the host file may hold nested values; Gson gives
            // numbers as Double.
            Map<String, Object> host = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if (host != null) {
                event.updateHost(host);
            }
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
    }

    private static HashMap<String, String> readMap(String path) {
        String json = SdUtil.getFileFromSd(path);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            CollectionTryCatchInfo.collectCatchException(e);
            return null;
        }
    }

    /**
     * Removes every downloaded bundle and chart, so the next update starts anew.
     */
    public static void deleteSourceDir(Context context) {
        SdUtil.delete(new File(ResourcePath.getSourceDirPath(context)));
    }

    /**
     * Keeps the first source of each id.
     */
    public static void removeDuplicate(List<SourceModel> list) {
        // A HashSet accepts null, so sources with a null id also keep only the first.
        Set<String> ids = new HashSet<>();
        List<SourceModel> duplicates = new ArrayList<>();
        for (SourceModel model : list) {
            if (!ids.add(model.getId())) {
                duplicates.add(model);
            }
        }
        // Duplicates are collected and removed after the loop, since removing while iterating
        // throws ConcurrentModificationException.
        list.removeAll(duplicates);
    }
}
