/*
 * Logs to Android logcat in five levels, adding the caller's location, and the mutable IS_DEBUG
 * switch turns off every method except forceLog. Each public level method can format its message
 * with String.format and then passes it to printLog. printLog calls wrapperContent, which reads
 * the caller's class, line and method from the current thread's stack and builds a tag and a
 * header. printDefault splits the result into chunks of at most MAX_LENGTH characters, and
 * printSub sends each chunk to the Log call of the same level. json instead pretty-prints an
 * object or array with a four-space indent and draws it inside a box at info level.
 */
package com.priberix.partner.framework.util;

import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMLog {

    /**
     * Level codes read by printSub; a value outside 1 to 5 logs nothing.
     */
    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARNING = 4;
    public static final int LEVEL_ERROR = 5;


    /**
     * Plain messages use the arrow prefix and JSON output the underscore prefix. A caller tag is
     * appended to either, so tag "Net" becomes "DMLog-->Net".
     */
    private static final String PRIBERIX_TAG_TEXT = "DMLog-->";
    private static final String PRIBERIX_TAG_JSON = "DMLog__>";

    private static final String NULL_TIPS = "Log with null object";
    private static final String NULL = "null";
    private static final String PARAM = "Param";

    /**
     * Joins the JSON header to its body and then splits the result back into lines, so both steps
     * use the same platform separator.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");//换行

    private static final String SUFFIX = ".java";

    /**
     * Chunk size for printDefault: each logcat call gets at most this many characters of the
     * message.
     */
    private static final int MAX_LENGTH = 4000;
    private static final int JSON_INDENT = 4;

    /**
     * Global switch read on every call; setting it to false silences every method except forceLog.
     */
    public static boolean IS_DEBUG = true; // 默认是debug

    private static final int STACK_TRACE_INDEX_4 = 4;
    private static final int STACK_TRACE_INDEX_5 = 5;

    /**
     * Draws the top or bottom edge of the JSON box, a row of box-drawing characters at info level
     * under the given tag. printJson calls it once before the body and once after.
     */
    private static void printLine(String tag, boolean isTop) {
        if (isTop) {
            Log.i(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            Log.i(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

    /******Verbose*********/
    public static void v(String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }

        printLog(LEVEL_VERBOSE, null, message);

    }

    public static void v(String tag, String message) {

        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_VERBOSE, tag, message);
    }

    /**
     * Formatting runs whenever args is non-null, so ("Net", "code=%d", 404) logs "code=404". A
     * malformed pattern makes String.format throw out of this call.
     */
    public static void v(String tag, String message, Object... args) {

        if (!IS_DEBUG || message == null) {
            return;
        }
        if (args != null) {
            message = String.format(message, args);
        }
        printLog(LEVEL_VERBOSE, tag, message);
    }

    /********Debug*********/
    public static void d(String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_DEBUG, null, message);
    }

    public static void d(String tag, String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_DEBUG, tag, message);

    }

    public static void d(String tag, String message, Object... args) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        if (args != null) {
            message = String.format(message, args);
        }
        printLog(LEVEL_DEBUG, tag, message);
    }

    /*****Info********/
    public static void i(String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }

        printLog(LEVEL_INFO, null, message);

    }

    public static void i(String tag, String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }

        printLog(LEVEL_INFO, tag, message);
    }

    public static void i(String tag, String message, Object... args) {
        if (!IS_DEBUG || message == null) {
            return;
        }

        if (args != null) {
            message = String.format(message, args);
        }

        printLog(LEVEL_INFO, tag, message);

    }

    /**
     * Logs at info level under tag FORCE even when IS_DEBUG is false. A null message is wrapped as
     * a one-element array holding null, so the body reads "null".
     */
    public static void forceLog(String message) {
        printLog(LEVEL_INFO, "FORCE", message);
    }


    /********Warning********/
    public static void w(String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_WARNING, null, message);

    }

    public static void w(String tag, String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_WARNING, tag, message);
    }

    public static void w(String tag, String message, Object... args) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        if (args != null) {
            message = String.format(message, args);
        }
        printLog(LEVEL_WARNING, tag, message);

    }

    /*******Error*******/
    public static void e(String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_ERROR, null, message);
    }

    public static void e(String tag, String message) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        printLog(LEVEL_ERROR, tag, message);
    }

    public static void e(String tag, String message, Object... args) {
        if (!IS_DEBUG || message == null) {
            return;
        }
        if (args != null) {
            message = String.format(message, args);
        }
        printLog(LEVEL_ERROR, tag, message);
    }

    /**
     * Skipped entirely when IS_DEBUG is false; the JSON box is printed at info level whatever the
     * content.
     */
    public static void json(String json) {
        if (IS_DEBUG) {
            printJson(null, json);
        }
    }

    public static void json(String tag, String json) {
        if (IS_DEBUG) {
            printJson(tag, json);
        }
    }

    /**
     * Appends the stack trace text of tr after two spaces and logs the whole message at error
     * level. A null message becomes empty, and formatting happens only when both message and args
     * are non-null.
     */
    public static void printErrStackTrace(String tag, Throwable tr, String message, Object... args) {
        if (!IS_DEBUG) {
            return;
        }
        if (args != null && message != null) {
            message = String.format(message, args);
        }
        if (message == null) {
            message = "";
        }
        message += "  " + Log.getStackTraceString(tr);

        printLog(LEVEL_ERROR, tag, message);
    }

    /**
     * Goes through wrapperContent so the JSON body gets the same caller header as text logs.
     * content[2] is the JSON text itself, because getObjectsString returns the toString of a
     * single object.
     */
    private static void printJson(String tag, String json) {

        String[] content = wrapperContent(PRIBERIX_TAG_JSON, tag, json);
        printJson(content[0], content[1], content[2]);
    }

    /**
     * Text starting with { or [ is parsed and re-serialized with a four-space indent. Anything
     * else is printed unchanged, and so is text that fails to parse, after the failure is reported
     * to CollectionTryCatchInfo.
     */
    private static void printJson(String tag, String headString, String json) {

        try {
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                json = jsonObject.toString(JSON_INDENT);
            } else if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                json = jsonArray.toString(JSON_INDENT);
            }
        } catch (JSONException e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }

        printLine(tag, true);
        // org.json escapes / as \/ when serializing; this replace undoes that so URLs read
        // normally.
        String message = headString + LINE_SEPARATOR + json.replace("\\/", "/");

        // Each line is logged separately behind a border prefix so the box stays aligned; these
        // lines are not checked against MAX_LENGTH.
        String[] lines = message.split(LINE_SEPARATOR);
        for (String line : lines) {
            Log.i(tag, "║ " + line);
        }
        printLine(tag, false);
    }

    /**
     * A single object yields its toString, or the text null. Several objects yield a leading
     * newline and then one "Param[i] = value" line each, so ("a", null) gives Param[0] = a and
     * Param[1] = null.
     */
    private static String getObjectsString(Object... objects) {
        if (objects.length > 1) {
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                builder.append(PARAM).append("[").append(i).append("]").append(" = ").append(object == null ? NULL : object.toString()).append("\n");
            }
            return builder.toString();
        } else {
            Object object = objects[0];
            return object == null ? NULL : object.toString();
        }
    }

    private static String[] wrapperContent(String tagPrefix, String tag, Object... objects) {

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Element 5 is counted past the stack-capture frames, wrapperContent itself, printLog or
        // printJson, and the public method, which leaves the code that called DMLog. Adding or
        // removing a level in that chain shifts which frame is read.
        StackTraceElement targetElement = stackTrace[STACK_TRACE_INDEX_5];
        String className = targetElement.getClassName();
        // Keeps only the simple name and adds .java. For com.x.Foo$Inner this gives
        // Foo$Inner.java, and the $ step below cuts it to Foo.java, naming the outer class.
        String[] classNameInfo = className.split("\\.");
        if (classNameInfo.length > 0) {
            className = classNameInfo[classNameInfo.length - 1] + SUFFIX;
        }

        if (className.contains("$")) {
            className = className.split("\\$")[0] + SUFFIX;
        }

        String methodName = targetElement.getMethodName();
        int lineNumber = targetElement.getLineNumber();

        // Negative line numbers, which mark an unknown position or a native frame, are shown as 0.
        if (lineNumber < 0) {
            lineNumber = 0;
        }

        String targetStr;

        // The header looks like [ (Foo.java:42)#onCreate ] and is placed in front of the message
        // body.
        targetStr = "[ (" + className + ":" + lineNumber + ")#" + methodName + " ] ";

        String body = objects == null ? NULL_TIPS : getObjectsString(objects);

        // Returns tag, header and body in that order; callers read the array by position.
        return new String[]{tagPrefix + (tag == null ? "" : tag), targetStr, body};
    }

    private static void printLog(int type, String tag, Object... objects) {

        String[] contents = wrapperContent(PRIBERIX_TAG_TEXT, tag, objects);
        String tagStr = contents[0];
        // Header and body are joined before chunking, so only the first chunk carries the caller
        // location.
        String msg = contents[1] + contents[2];
        printDefault(type, tagStr, msg);


    }

    /**
     * Splits msg into MAX_LENGTH pieces. For 9500 characters countOfSub is 2, which gives 0 to
     * 4000, 4000 to 8000 and the remaining 1500. Shorter messages go out in a single call.
     */
    private static void printDefault(int type, String tag, String msg) {

        int index = 0;
        int length = msg.length();
        int countOfSub = length / MAX_LENGTH;

        if (countOfSub > 0) {
            int i = 0;
            String sub;
            while (i < countOfSub) {
                sub = msg.substring(index, index + MAX_LENGTH);
                printSub(type, tag, sub);
                index += MAX_LENGTH;
                i++;
            }

            sub = msg.substring(index, length);
            printSub(type, tag, sub);
        } else {
            printSub(type, tag, msg);
        }

    }

    /**
     * An unknown level matches no case and falls through the switch, so nothing is logged.
     */
    private static void printSub(int type, String tag, String sub) {
        switch (type) {
            case LEVEL_VERBOSE:
                Log.v(tag, sub);
                break;

            case LEVEL_DEBUG:
                Log.d(tag, sub);
                break;

            case LEVEL_INFO:
                Log.i(tag, sub);
                break;

            case LEVEL_WARNING:
                Log.w(tag, sub);
                break;

            case LEVEL_ERROR:
                Log.e(tag, sub);
                break;
        }
    }
}
