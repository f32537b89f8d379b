/*
 * Dispatches a call named by module, service and method to a @ServiceMethod of a registered
 * @ServiceClass using reflection, and returns the result as a string. A module interceptor can
 * answer first. Otherwise the service class is looked up in GAServices, its annotated methods are
 * scanned once and cached, and a method is matched by name and argument count. Double arguments
 * are narrowed to the parameter's primitive type. The method is then invoked on a cached or newly
 * created instance. The whole call is synchronized on the class, so dispatches run one at a time.
 */
package com.priberix.run;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class GARun {
    private static GALog logger = new GALog(GARun.class);
    private static Gson gson = new Gson();

    /**
     * A trailing "()" is dropped, so "getUser()" and "getUser" match the same method. A null
     * paramsValues counts as zero arguments.
     */
    static public synchronized String run(final String app, String service, String method, Object[] paramsValues) {
        String[] paramsType = null;
        if (method.endsWith("()")) {
            method = method.substring(0, method.length() - 2);
        }
        GARunInterceptResult intercept = null;
        GARunInterceptor interceptor = GAServices.getInterceptor(app);
        // The interceptor short-circuits only when it returns a non-null result with isIntercept
        // true; its result is then serialized to JSON.
        if (interceptor != null && (intercept = interceptor.handleIntercept(service, method, paramsValues)) != null && intercept.isIntercept) {
            return gson.toJson(intercept.result);
        }
        // Only the length of this array is used, as the argument count to match.
        paramsType = new String[paramsValues == null ? 0 : paramsValues.length];
        Class serviceClz = null;
        Object result = null;
        try {
            serviceClz = GAServices.getService(app, service);
            if (serviceClz != null && serviceClz.isAnnotationPresent(ServiceClass.class)) {
                ArrayList<Method> list = GAServices.getMethods(app, service);

                // The first call for a service scans declared (not inherited) methods for
                // @ServiceMethod and caches them, so later calls skip the scan until
                // removeInstance clears the cache.
                if (list == null || (list != null && list.size() == 0)) {
                    list = new ArrayList<>();
                    Method[] methods = serviceClz.getDeclaredMethods();
                    for (Method m : methods) {
                        if (m.isAnnotationPresent(ServiceMethod.class)) {
                            list.add(m);
                        }
                    }
                    GAServices.setMethods(app, service, list);
                }
                // With no annotated methods the loop below matches nothing and the result stays
                // null.
                if (list == null || (list != null && list.size() == 0)) {
                    logger.debug("根据method没有找到对应服务： " + service + "服务方法：" + method);
                }
                Method clzMethod = null;
                for (Method m : list) {
                    // Matching ignores parameter types, so among overloads with the same count,
                    // the first one getDeclaredMethods returns is used; that order is unspecified.
                    if (m.getName().equals(method) && m.getParameterTypes().length == paramsType.length) {
                        logger.debug("方法名 参数相同，则认为找到对应的服务方法:" + method);
                        clzMethod = m;
                        // Numbers arrive as Double; narrow them to the declared primitive type
                        Type[] genericParameterTypes = clzMethod.getGenericParameterTypes();
                        for (int i = 0; i < paramsType.length; i++) {
                            // Narrowing truncates, so 2.9 for an int parameter becomes 2.
                            // Parameters of types other than byte, int, long and float keep the
                            // Double.
                            if (paramsValues[i] instanceof Double) {
                                String type = genericParameterTypes[i].toString();
                                logger.debug("Double实际类型：" + type);
                                switch (type) {
                                    case "byte":
                                        paramsValues[i] = ((Double) paramsValues[i]).byteValue();
                                        break;
                                    case "int":
                                        paramsValues[i] = ((Double) paramsValues[i]).intValue();
                                        break;
                                    case "long":
                                        paramsValues[i] = ((Double) paramsValues[i]).longValue();
                                        break;
                                    case "float":
                                        paramsValues[i] = ((Double) paramsValues[i]).floatValue();
                                        break;
                                }
                            }
                        }
                        // Makes private annotated methods callable.
                        if (!clzMethod.isAccessible()) {
                            clzMethod.setAccessible(true);
                        }

                        Object serviceInstance = null;
                        GAServices.Module instances = null;
                        instances = GAServices.getInstance(app);
                        // An instance registered through registService is reused. Otherwise a new
                        // one is built with the no-argument constructor and cached for later
                        // calls.
                        serviceInstance = instances.serviceInstances.get(service);
                        if (instances != null && serviceInstance != null) {
                            result = clzMethod.invoke(serviceInstance, paramsValues);
                        } else {
                            serviceInstance = serviceClz.newInstance();
                            result = clzMethod.invoke(serviceInstance, paramsValues);
                            GAServices.setInstance(app, service, serviceInstance);
                        }
                        // Only the first matching method is invoked.
                        break;
                    }

                }

            } else {
                logger.debug("没有找到对应服务： " + service + ",服务方法：" + method);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            CollectionTryCatchInfo.collectCatchException(e);
        }
        // String results are returned raw rather than JSON-quoted: "ok" comes back as ok, while
        // toJson would give "\"ok\"". A null result serializes to "null".
        if (result instanceof String) {
            return (String) result;
        } else {
            return gson.toJson(result);
        }
    }
}
