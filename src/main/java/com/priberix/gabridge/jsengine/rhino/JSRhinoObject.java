/*
 * Wraps a value returned from Rhino together with the engine that produced it, so Java code can
 * call script functions and set properties on it. Each operation checks the Rhino type of the
 * wrapped value and returns null or does nothing when it does not fit. Call results are wrapped
 * again with the same engine.
 */
package com.priberix.gabridge.jsengine.rhino;

import com.priberix.gabridge.jsengine.JSObject;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * rhino js object
 */
public class JSRhinoObject implements JSObject {
    private Object rhinoObject;
    private JSRhinoEngine rhinoEngine;

    /**
     * Wrap a rhino object
     * @param rhinoObject rhino scriptable-like object
     * @param rhinoEngine a js engine instance
     */
    public JSRhinoObject(Object rhinoObject,JSRhinoEngine rhinoEngine){
        this.rhinoObject = rhinoObject;
        this.rhinoEngine = rhinoEngine;
    }

    @Override
    public JSObject callMethod(String name, Object[] args) {
        if(!(rhinoObject instanceof NativeObject)){
            return null;
        }
        NativeObject nativeObject = (NativeObject) rhinoObject;
        Object func = nativeObject.get(name);
        if(func != null && func instanceof NativeFunction){
            Object result = ((NativeFunction) func).call(rhinoEngine.rhino,nativeObject,nativeObject,args);
            if(result != null){
                return new JSRhinoObject(result,rhinoEngine);
            }
        }
        return null;
    }

    @Override
    public void setProperty(String name, Object obj) {
        if(!(rhinoObject instanceof Scriptable)){
            return;
        }

        Scriptable scriptable = (Scriptable)rhinoObject;
        // A name is read as key[index] only when '[' comes after the first character and a ']'
        // follows it. For "items[2]" the key is "items" and index 2 is written on that child. A
        // name such as "items]2[" writes nothing.
        int indexModeStart = name.indexOf("[");

        // 形如 key[index] 的属性名按下标写入
        if(indexModeStart > 0) {
            int indexModeEnd = name.indexOf("]");
            if(indexModeEnd > indexModeStart) {
                String key = name.substring(0, indexModeStart);
                String propIndex = name.substring(indexModeStart + 1, indexModeEnd);

                // The child is reused only if it is already a NativeObject; a missing key or any
                // other value, arrays included, is replaced by a new empty NativeObject.
                Object orgObj = scriptable.get(key, scriptable);
                NativeObject targetObject = null;
                if (orgObj instanceof NativeObject) {
                    targetObject = (NativeObject) orgObj;
                }

                if (targetObject == null) {
                    targetObject = new NativeObject();
                    // This cast requires the wrapped value to be a NativeObject, not just any
                    // Scriptable.
                    scriptable.put(key, (NativeObject)rhinoObject,targetObject);
                }

                // A non-numeric index such as "items[a]" throws NumberFormatException, possibly
                // after the new child was already attached.
                int index = Integer.parseInt(propIndex);
                targetObject.put(index, targetObject, Context.javaToJS(obj, scriptable));
            }
        } else {
            // Context.javaToJS leaves strings, numbers, booleans and script objects as they are
            // and wraps other Java objects so scripts can call their methods.
            ScriptableObject.putProperty(scriptable, name, Context.javaToJS(obj, scriptable));
        }
    }

    @Override
    public Object unwrap() {
        return rhinoObject;
    }

    @Override
    public String toString() {
        // A wrapped Java object prints as that Java object's own toString; any other value uses
        // Rhino's.
        if(rhinoObject instanceof NativeJavaObject) {
            return ((NativeJavaObject)rhinoObject).unwrap().toString();
        }
        return rhinoObject.toString();
    }
}
