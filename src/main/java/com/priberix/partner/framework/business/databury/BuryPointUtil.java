/*
 * Keeps tracking state in the default MMKV store: the tdc and tpc codes, the last sequence number,
 * the first session time, the session count and the latest session id. parseTdc checks and
 * rewrites a tdc. When the tdc came from a push, it also stores the result and sends a new-tdc
 * event through BuryPointApi. The getters supply values that BuryPointSource and BuryPointSystem
 * read.
 */
package com.priberix.partner.framework.business.databury;

import android.text.TextUtils;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.partner.framework.util.StringUtil;
import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.UUID;

public class BuryPointUtil {
    static  GALog logger = new GALog(BuryPointUtil.class);
    private static final String MMKV_BURY_POINT_TDC = "bury_point_tdc";
    private static final String MMKV_BURY_POINT_TPC = "bury_point_tpc";
    private static final String MMKV_BURY_POINT_FIRST_SESSION_TIME = "bury_point_first_session_time";
    private static final String MMKV_BURY_POINT_SESSION_COUNT = "bury_point_session_count";
    private static final String MMKV_LAST_BURY_POINT_SEQ = "last_bury_point_seq";
    private static final String MMKV_BURY_POINT_LATEST_SESSION_ID = "bury_point_latest_session_id";

    /**
     * A tdc must have exactly five dot-separated parts, and the last part must be numeric. The
     * result keeps the first four parts and replaces the last with the current time plus that
     * offset, so "a.b.c.d.100" at time 1000 gives "a.b.c.d.1100". Any other shape returns null.
     */
    public static String parseTdc(String source, boolean fromPush) {
        if (!StringUtil.isEmpty(source)) {
            // The pattern escapes the dot. split drops trailing empty parts, so "a.b.c.d." has
            // four parts and is rejected.
            String[] arrays = source.split("\\.");
            if (arrays.length == 5) {
                long offset;
                try {
                    offset = Long.valueOf(arrays[4]);
                } catch (NumberFormatException e) {
                    CollectionTryCatchInfo.collectCatchException(e);
                    e.printStackTrace();
                    logger.debug("Receive a wrong tdc");
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < arrays.length - 1; i++) {
                    builder.append(arrays[i]).append(".");
                }
                builder.append(System.currentTimeMillis() + offset);
                logger.debug("Parsed a new tdc : " + builder.toString());
                // Only codes delivered by push are stored and announced; other callers just get
                // the rewritten string back.
                if (fromPush) {
                    MMKV.defaultMMKV().encode(MMKV_BURY_POINT_TDC, builder.toString());
                    BuryPointApi.onReceiveNewTdc();
                }
                return builder.toString();
            } else {
                logger.debug("Receive a wrong tdc");
            }
        }
        return null;
    }

    public static void parseTdc(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            // Map input is always treated as coming from a push.
            parseTdc(params.get("tdc"), true);
        }
    }

    public static void parseTpc(Map<String, String> params) {
        if (params != null && params.size() > 0) {
            // A null or empty map leaves the stored tpc unchanged, while a map without a tpc entry
            // stores an empty string.
            String tpc = params.get("tpc");
            MMKV.defaultMMKV().encode(MMKV_BURY_POINT_TPC, tpc == null ? "" : tpc);
        }
    }


    public static String getLocalTdc() {
        return MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_TDC, "");
    }

    public static String getLocalTpc() {
        return MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_TPC, "");
    }


    public static long getLastBuryPointSequence() {
        return MMKV.defaultMMKV().decodeLong(MMKV_LAST_BURY_POINT_SEQ, 0);
    }

    public static void setLastBuryPointSequence(long seq) {
        MMKV.defaultMMKV().encode(MMKV_LAST_BURY_POINT_SEQ, seq);
    }

    public static String getFirstSessionTime() {
        String ret = MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_FIRST_SESSION_TIME, "");

        if (TextUtils.isEmpty(ret)) {
            ret = String.valueOf(System.currentTimeMillis());
            MMKV.defaultMMKV().encode(MMKV_BURY_POINT_FIRST_SESSION_TIME, ret);
        }

        return ret;
    }

    /**
     * Returns 1 when no count has been stored yet.
     */
    public static long getSessionCount() {
        long ret = MMKV.defaultMMKV().decodeLong(MMKV_BURY_POINT_SESSION_COUNT, 1);

        return ret;
    }

    public static void setSessionCountPlusOne() {
        long ret = getSessionCount();
        MMKV.defaultMMKV().encode(MMKV_BURY_POINT_SESSION_COUNT, ret + 1);
    }

    public static String  getLatestSessionId() {
        // The default is a new random 32-character hex id on each call and is not stored, so two
        // calls made before setLatestSessionId can return different ids.
        String ret = MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_LATEST_SESSION_ID, UUID.randomUUID().toString().replaceAll("-", ""));

        return ret;
    }

    public static void setLatestSessionId() {
        MMKV.defaultMMKV().encode(MMKV_BURY_POINT_LATEST_SESSION_ID,UUID.randomUUID().toString().replaceAll("-", ""));

    }
}
