/*
 * Serves web content for a Tencent SDK WebView from local files instead of the network, and adds a
 * small bridge for going back. Hosts registered through setHostconfigMap are held in two static
 * collections that every instance shares. A request to one of those hosts is mapped by concatUrl
 * to one or more relative paths. Each path is read from the app's external source directory, or
 * else from the APK's h5 assets, and returnData joins them into one response. A URL containing the
 * bridge-load marker gets the bundled bridge script instead, and any request not handled locally
 * returns null from handleIntercept and falls through to the default WebView handling.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class WebViewClientImp extends WebViewClient
{
    /**
     * Hosts whose requests are answered from local files. After setHostconfigMap this is the key
     * set of mhostconfigMap, and it is static, so every client instance sees the same list.
     */
    static ArrayList<String> mInterceptStrings = new ArrayList<String>();
    /**
     * Maps a host to a subdirectory name under ResourcePath.getSourceDirPath. An empty or missing
     * entry means that host's files are read from the h5 directory instead.
     */
    static HashMap<String, String> mhostconfigMap = new HashMap<String, String>();
    /**
     * Matched with contains, so the marker may appear anywhere in the URL, on any host.
     */
    private static final String mInterceptLoadMatch = "/bridge/bridge_load";//<---本地开启jssdk的拦截字段
    /**
     * Static and reassigned on each construction, so it holds whatever GAStorage.getInstance
     * returned for the most recently created client.
     */
    public static GAStorageCallback mStorageCallback;
    private static  GALog logger = new GALog(WebViewClientImp.class);
    protected Context mContext = null;
    protected GANavigator mNavigator = null;

    public WebViewClientImp(Context activity, GANavigator navigator)
    {
        mNavigator = navigator;
        mContext = activity;
        mStorageCallback = GAStorage.getInstance();
    }

    /**
     * Parses the query of a URL into a map. The query is the text after the first '?' (see
     * getKeyValue), split on '&' and then on '='. A part without '=' maps to an empty string,
     * empty parts are skipped, and a repeated key keeps its last value. Example: a=1&b&a=3 gives
     * {a=3, b=}. Values are not URL-decoded, and a trailing #fragment stays in the last value.
     */
    public static Map<String, String> URLRequest(String URL)
    {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String[] arrSplit = null;
        String strUrlParam = getKeyValue(URL);
        // A URL with no '?', or with nothing after it, yields an empty map rather than null.
        if (strUrlParam == null)
        {
            return mapRequest;
        }

        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit)
        {
            String[] arrSplitEqual = null;
            arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1)
            {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            }
            else
            {
                if (!"".equals(arrSplitEqual[0]))
                {
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Turns a request URL into the list of local relative paths it stands for. A URL with "/??" is
     * a combo request that lists several files after the marker, separated by commas. Any other
     * URL returns its single Uri path, with the query dropped.
     */
    private ArrayList<String> concatUrl(String url)
    {
        ArrayList<String> temp = new ArrayList<String>();
        int concatIndex = url.indexOf("/??");
        Uri tempUri = Uri.parse(url);
        String path = tempUri.getPath();
        if (concatIndex > -1)
        {
            String host = tempUri.getHost();
            // The "??" is swapped for "@@" so that cutting at the first remaining '?' removes only
            // the real query string. The marker is restored once the scheme and host prefix have
            // been cut off.
            path = url.replace("??", "@@");
            if (path.indexOf("?") > -1)
            {
                path = path.substring(0, path.indexOf("?"));
            }
            // Keeps only the text after the first occurrence of the host name, which leaves the
            // path part.
            int pathIndex = path.indexOf(host);
            if (pathIndex > -1)
            {
                path = path.substring(pathIndex + host.length());
            }
            path = path.replace("@@", "??");
            concatIndex = path.indexOf("/??");
            // Example: a URL ending cdn/js/??a.js,b.js?v=1 with host cdn becomes /js/??a.js,b.js,
            // so pathTemp is /js and the list holds /js/a.js and /js/b.js.
            String pathTemp = path.substring(0, concatIndex);
            String concatString = path.substring(concatIndex + 3);
            String[] concatTemp = concatString.split(",");
            for (String streamPath : concatTemp)
            {
                temp.add(pathTemp + File.separator + streamPath);
            }
        }
        else
            temp.add(path);
        return temp;
    }

    /**
     * Returns the host as java.net.URL parses it, or an empty string when the URL cannot be
     * parsed, for example when it has no known protocol.
     */
    public static String getHost(String url)
    {
        String host = "";
        try
        {
            host = new URL(url).getHost();

        }
        catch (MalformedURLException e)
        {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug( e.getMessage());
        }

        return host;
    }

    /**
     * Returns the text between the first and second '?' after trimming. It gives null when there
     * is no '?', when nothing follows it, or when the trimmed URL has fewer than two characters.
     * Example: p?a=1?b=2 gives a=1.
     */
    private static String getKeyValue(String uri)
    {
        uri = uri.trim();
        String[] temp = uri.split("[?]");
        if (!(uri.length() > 1) || !(temp.length > 1) || !(temp[1] != null))
        {
            return null;
        }
        return temp[1];
    }

    /**
     * Serializes the map to JSON with Gson and returns the bytes in the platform default charset.
     */
    public static byte[] getSerializedBytes(Map<String, Object> context)
    {
        String result = new Gson().toJson(context);
        if(result == null)
            return null;
        return result.getBytes();
    }

    /**
     * Builds the local response for a URL, or returns null so the WebView loads it normally. The
     * bridge marker is checked first, so it takes priority even on a registered host; otherwise
     * only hosts in mInterceptStrings are served locally.
     */
    private WebResourceResponse handleIntercept(String url, Map<String, String> requestHeaders)
    {
        String mediaType = null;
        if(url.contains(mInterceptLoadMatch))
        {
            InputStream bridgeJs = null;
            try
            {
                bridgeJs = mContext.getAssets().open("bridge1.js");
                logger.debug("shouldInterceptRequest url="+url+";  注入JS");
            }
            catch (IOException e)
            {
                logger.debug( "read JS error!!!");
                e.printStackTrace();
            }
            // On asset failure bridgeJs is null and an empty response is still returned rather than
            // falling back to the network.
            return returnData("text/plain", requestHeaders, bridgeJs);
        }
        // 判断哪种类型的文件,从APK的assets目录读取资源
        else if(mInterceptStrings.contains(getHost(url)))
        {
            // Holds one stream per combo part in URL order, so the parts are concatenated in the
            // order they are listed.
            Vector<InputStream> inputstreams = new Vector<InputStream>();
            ArrayList<String> urlStrings = concatUrl(url);
            if (urlStrings == null)
            {
                return null;
            }
            InputStream ret = null;
            // 先读取sd卡资源，若没有则读取apk内部资源
            for (int i = 0, size = urlStrings.size(); i < size; i++)
            {
                String mURL = urlStrings.get(i);
                if (mURL.endsWith(".html"))
                {
                    mediaType = "text/html";
                }
                else if (mURL.endsWith(".css"))
                {
                    mediaType = "text/css";
                }
                else
                {
                    // Only the last part's type survives the loop and labels the whole combined
                    // response; for a.css,b.js that label is text/plain.
                    mediaType = "text/plain";
                }
                try
                {
                    String sdFilePath = "";
                    String sourceDirName = mhostconfigMap == null ? null : mhostconfigMap.get(getHost(url));
                    // If a subdirectory is configured for the host, the file is sourcedir/<dir>
                    // plus the part; otherwise it is the h5 directory plus the part, which already
                    // starts with a separator. Example: dir app and part /js/a.js name the file
                    // sourcedir/app/js/a.js.
                    sdFilePath = TextUtils.isEmpty(sourceDirName) ? ResourcePath.getH5DirPath(mContext) + mURL : ResourcePath.getSourceDirPath(mContext) + File.separator
                            + sourceDirName + File.separator + mURL;
                    logger.debug("shouldInterceptRequest 返回本地资源 SD卡资源路径 ： " + sdFilePath);
                    File file = new File(sdFilePath);
                    // The directory the file must resolve inside, computed the same way but
                    // without the part.
                    File baseDir = new File(TextUtils.isEmpty(sourceDirName) ? ResourcePath.getH5DirPath(mContext) : ResourcePath.getSourceDirPath(mContext) + File.separator
                            + sourceDirName);
                    // A part whose canonical path leaves the base directory, for example through
                    // .. segments, makes the whole request fall back to the network without trying
                    // the APK assets.
                    if (!isInsideDir(baseDir, file))
                    {
                        logger.debug("本地资源路径不在资源目录内 ： " + sdFilePath);
                        return null;
                    }
                    // A missing file leaves ret null, so the APK assets are tried next.
                    if (file.exists())
                    {
                        ret = new FileInputStream(file);
                    }
                }
                catch (Exception e)
                {
                    // Any error while locating the file also leaves ret null and moves on to the
                    // assets.
                    logger.debug("读取SD卡本地卡本地资源出错 ：" + e.getMessage());
                }

                if (ret == null)
                {
                    String path = null;
                    try
                    {
                        // APK资源
                        path = "h5" + mURL;
                        logger.debug("从SD卡读取本地资源为 null，从APK资源读取 apk资源路径: " + path);
                        // The asset path is h5 followed by the part, such as h5/js/a.js. If a part
                        // is found in neither place, the whole request returns null and goes to
                        // the network.
                        ret = mContext.getAssets().open(path);
                    }
                    catch (Exception e)
                    {
                        CollectionTryCatchInfo.collectCatchException(e);
                        logger.debug("读取apk本地资源出错：" + e.getMessage() + ",网络获取资源");
                        return null;
                    }
                }

                if(ret != null) {
                    logger.debug("读取本地资源成功！");
                    inputstreams.add(ret);
                    // Reset so that the next part starts without a stream and does its own lookup.
                    ret = null;
                }
            }
            if (inputstreams.size() > 0)
            {
                logger.debug("合并本地资源流 size = " + inputstreams.size());
                // SequenceInputStream reads the parts back to back as one body.
                return returnData(mediaType, requestHeaders, new SequenceInputStream(inputstreams.elements()));
            }
            return returnData(mediaType, requestHeaders, ret);
        }
	    return null;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links. The file counts as
     * inside when it equals the base or lies under it. The separator is appended before startsWith
     * so that a sibling such as h5x is not taken to be inside h5.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException
    {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(basePath) || filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Applies the same host test handleIntercept uses for local files, without the bridge marker
     * check. A null or empty URL gives false.
     */
    public static boolean needInterceptToLocal(String url)
    {
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        return mInterceptStrings.contains(getHost(url));
    }

    /**
     * Replaces the whole host configuration. A null map leaves the current configuration
     * unchanged, and an empty map turns local file serving off for every host.
     */
    public static void setHostconfigMap(Map<String, String> map)
    {
        if (map != null)
        {
            mhostconfigMap.clear();
            mInterceptStrings.clear();
            mhostconfigMap.putAll(map);
            for (String key : mhostconfigMap.keySet())
            {
                mInterceptStrings.add(key);
            }
        }
    }

    /**
     * The three bytes of the UTF-8 byte order mark.
     */
    private static final byte[] UTF_BOM = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf};

    /**
     * Returns a stream that skips a leading UTF-8 byte order mark. The first three bytes are read,
     * and if they are not the mark they are pushed back, so the caller sees the data unchanged.
     * The pushback capacity of 3 matches that unread. On a read error the original stream is
     * returned.
     */
    public static InputStream utf8filte(InputStream in)
    {
        PushbackInputStream pis = null;
        try
        {
            pis = new PushbackInputStream(in, 3);
            byte[] bom = new byte[3];
            pis.read(bom, 0, bom.length);
            if (!(bom[0] == UTF_BOM[0] && bom[1] == UTF_BOM[1] && bom[2] == UTF_BOM[2]))
            {
                pis.unread(bom, 0, bom.length);
            }
        }
        catch (IOException e)
        {
            CollectionTryCatchInfo.collectCatchException(e);
            logger.debug(e.getMessage());
            return in;
        }
        return pis;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        // This overload passes the request's headers through to returnData as the starting header
        // map.
        WebResourceResponse webResourceResponse = handleIntercept(request.getUrl().toString(), request.getRequestHeaders());
        if(webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view,request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        // This overload has no request headers, so returnData starts from a fresh map.
        WebResourceResponse webResourceResponse = handleIntercept(url, null);
        if(webResourceResponse != null) {
            return webResourceResponse;
        }
        return super.shouldInterceptRequest(view,url);
    }

    /*此方法支持添加跨域返回参数*/
    public Map<String, String> addHeaders(Map<String, String> responseHeaders){
        // A non-null map is modified in place and returned, and a null map is replaced by a new
        // one. Existing entries with these four names are overwritten.
        if(responseHeaders == null) {
            responseHeaders = new HashMap<>();
        }
        responseHeaders.put("Access-Control-Allow-Credentials", "true");
        responseHeaders.put("Access-Control-Allow-Origin", "*");
        responseHeaders.put("Access-Control-Allow-Methods", "POST,GET");
        responseHeaders.put("Access-Control-Allow-Headers", "X-Requested-With");
        return responseHeaders;
    }

    /**
     * Wraps a stream in a response declared as UTF-8. From API 21 on, it is a 200 OK response
     * carrying the CORS headers from addHeaders. Below that, the three-argument form is used and
     * no headers are set.
     */
    public WebResourceResponse returnData(String mime,  Map<String, String> responseHeaders,java.io.InputStream data){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(mime, "UTF-8", 200, "OK", addHeaders(responseHeaders), data);
        } else {
            return new WebResourceResponse(mime, "UTF-8", data);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        logger.debug("shouldvoerrideUrlLoding url:"+url);
        if(url != null&& url.contains("jsbridge://"))
        {
            mNavigator.backward();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

}
