package com.priberix.bridge.injector;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.bridge.BaseBridgeModel;
import com.priberix.bridge.ExcepExecutor;
import com.priberix.bridge.IBridgeCallback;
import com.priberix.bridge.utils.GsonUtils;
import com.priberix.bridge.utils.Log;
import com.priberix.bridge.utils.gsonadapter.GsonAdpaterUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * A bridge module injected into a page. A message {className, method, data} that names this
 * module (isModel) and one of its @BridgeMethod methods is handed to that method: data becomes its
 * argument (JSON text for a String, a map for a Map, else the parameter's type) and an
 * IBridgeCallback.IResult argument gets the page's answer channel. A method without that argument
 * answers at once with {"data": its return value}. A failing call answers the error 1000.
 */
public class BaseInjectModel extends BaseBridgeModel implements IBridgeCallback {

    private static final GsonAdpaterUtil.GsonNumberAdapter NUMBERS = new GsonAdpaterUtil.GsonNumberAdapter();

    @Override
    public boolean onCallback(String value, IResult result) {
        JsonObject message;
        try {
            // Text that is not a JSON object is not a bridge message. Returning false lets the
            // next listener try it.
            message = JsonParser.parseString(value).getAsJsonObject();
        } catch (Exception e) {
            return false;
        }
        // A missing field or a JSON null reads as null. A number reads as its text.
        String className = text(message.get("className"));
        String methodName = text(message.get("method"));
        if (TextUtils.isEmpty(methodName) || !isModel(className, methodName)) {
            return false;
        }
        // The method is looked up again after isModel. A subclass that overrides isModel can still
        // reach here without one.
        Method method = findMethod(methodName);
        if (method == null) {
            return false;
        }
        // From here the message is taken. A failed call answers error 1000, and a method with an
        // IResult argument answers itself.
        invoke(method, message.get("data"), result);
        return true;
    }

    /**
     * Whether a message for className.method is this module's: an empty className matches any
     * module having the method, otherwise the module's name must match, ignoring case: its
     * BridgeClass name, else its simple class name less "Module" (SystemModule answers "system").
     */
    public boolean isModel(String className, String method) {
        if (findMethod(method) == null) {
            return false;
        }
        // className "SYSTEM" matches SystemModule. An empty or null className matches any module
        // that has the method.
        return TextUtils.isEmpty(className) || className.equalsIgnoreCase(bridgeName());
    }

    private String bridgeName() {
        BridgeClass bridgeClass = getClass().getAnnotation(BridgeClass.class);
        // The default "empty_name", in any case, counts as no name given.
        if (bridgeClass != null && !TextUtils.isEmpty(bridgeClass.name()) && !"empty_name".equalsIgnoreCase(bridgeClass.name())) {
            return bridgeClass.name();
        }
        String name = getClass().getSimpleName();
        // Only a trailing "Module" is cut, so "ModuleX" stays as it is.
        return name.endsWith("Module") ? name.substring(0, name.length() - "Module".length()) : name;
    }

    private Method findMethod(String name) {
        if (name == null) {
            return null;
        }
        // getMethods lists public methods, inherited ones included, so a callable method must be
        // public. When two share a name, the first found wins, in an order reflection does not
        // fix.
        for (Method method : getClass().getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod != null && name.equals(TextUtils.isEmpty(bridgeMethod.name()) ? method.getName() : bridgeMethod.name())) {
                return method;
            }
        }
        return null;
    }

    private void invoke(Method method, JsonElement data, IResult result) {
        boolean answersItself = false;
        try {
            Class<?>[] types = method.getParameterTypes();
            Type[] genericTypes = method.getGenericParameterTypes();
            Object[] args = new Object[types.length];
            // Every parameter except IResult gets the same data, converted to that parameter's own
            // type.
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IResult.class) {
                    args[i] = result;
                    answersItself = true;
                } else {
                    args[i] = argument(types[i], genericTypes[i], data);
                }
            }
            // invoke wraps an exception thrown by the method in InvocationTargetException.
            // ExcepExecutor reports its cause instead.
            Object value = method.invoke(this, args);
            // Nulls are serialized, so a void method answers {"data":null}.
            if (!answersItself) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("data", value);
                result.onResult(GsonUtils.g.toJson(answer));
            }
        } catch (Exception e) {
            Log.e("bridge call " + method.getName() + " failed: " + e);
            ExcepExecutor.execute(result, "1000", e);
        }
    }

    private static Object argument(Class<?> type, Type genericType, JsonElement data) {
        // Missing or null data gives null to every such parameter. A primitive parameter then
        // fails the call with error 1000.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            // Primitives pass as their text, so "x" arrives unquoted and 5 arrives as "5". Objects
            // and arrays arrive as JSON text.
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        if (Map.class.isAssignableFrom(type)) {
            // Whole numbers arrive as Long: {"id":12} gives id = 12L. Data that is not an object
            // fails the cast below and answers error 1000.
            Object map = NUMBERS.fromJsonTree(data);
            // The parsed map is a LinkedTreeMap. A parameter type it does not fit, such as
            // HashMap, gets a copy.
            return type.isInstance(map) ? map : new HashMap<>((Map<?, ?>) map);
        }
        // Gson gets the generic type, so a List<Foo> parameter keeps its element type.
        return GsonUtils.g.fromJson(data, genericType);
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
