/*
 * Static registry, keyed by module name, that GARun uses to resolve calls. Each Module holds
 * service classes, service instances, cached method lists, an optional interceptor and a lifecycle
 * manager. registerModule must come first: every other setter looks the module up and only logs,
 * or with setMethods does nothing, when it is absent. Unregistering calls the manager's onDestroy
 * and then drops the whole entry.
 */
package com.priberix.run;

import com.priberix.gacommon.log.GALog;
import com.priberix.module.ModuleLifeCycle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class GAServices {
    static GALog log = new GALog(GAServices.class);//日志控制
    private static HashMap<String, Module> modules = new HashMap<>();

    /**
     * 取得某一模块的实例*
     */
    static Module getInstance(String app) {
        // Returns null for an unregistered module.
        Module instance = modules.get(app);
        if (instance != null) {
            return instance;
        } else {
            log.debug(app + "模块尚未注册，无法获得模块服务实例，请检查");
            return null;
        }
    }

    /**
     * Null when the module is unregistered or has no interceptor.
     */
    public static GARunInterceptor getInterceptor(String app) {
        Module instance = modules.get(app);
        if (instance != null) return instance.interceptor;
        return null;
    }

    /**
     * 获取某一服务类中的方法
     *
     * @param app
     * @param service
     * @return
     */
    static ArrayList<Method> getMethods(String app, String service) {
        // Null for an unknown module or an uncached service; GARun treats null and an empty list
        // alike and rebuilds.
        Module module = modules.get(app);
        ArrayList<Method> list = null;
        if (module != null) {
            list = module.methods.get(service);
        }
        return list;
    }

    /**
     * 用于通过module 和 service标识获取对应类路径
     *
     * @param app
     * @param service
     * @return
     */
    public static Class getService(String app, String service) {
        Module module = modules.get(app);
        if (module != null) {
            return module.services.get(service);
        } else {
            log.debug(app + "模块尚未注册，无法获得服务路径，请检查");
            return null;
        }
    }

    /**
     * 在已注册的模块下注册服务类及其实例
     */
    public static void registService(String app, String service, Class clz, Object serviceInstance) {
        // Registering the same service name again replaces both class and instance. A null
        // instance makes GARun create one on the first call.
        Module module = modules.get(app);
        if (module != null) {
            module.services.put(service, clz);
            module.serviceInstances.put(service, serviceInstance);
            modules.put(app, module);
        } else {
            log.debug(app + "模块尚未注册，无法设置服务路径，请先注册");
        }
    }

    /**
     * A duplicate name logs an error and keeps the original module. init runs after the module is
     * in the map, so init can call registService for it.
     */
    public static void registerModule(String moduleName, ModuleLifeCycle moduleManager) {
        Module m = modules.get(moduleName);
        if (m != null) {
            log.error(moduleName + " 已经注册过，请检查module信息");
            return;
        }
        m = new Module(moduleName);
        m.moduleManager = moduleManager;
        m.isRegist = true;
        modules.put(moduleName, m);
        moduleManager.init();
        log.debug("成功注册:" + moduleName);
    }

    /**
     * 移除模块缓存的实例和方法列表
     */
    static void removeInstance(String appLocated) {
        // Clearing methods forces GARun to rescan on the next call; the service instances are
        // kept.
        Module module = modules.get(appLocated);
        if (module != null) {
            module.instances = null;
            module.methods = new HashMap<>();
            modules.put(appLocated, module);
        } else {
            log.debug(appLocated + "模块尚未注册，无法移除模块服务实例，请检查");
        }
    }

    static void setInstance(String app, String service, Object instance) {
        Module module = modules.get(app);
        if (module != null) {
            module.serviceInstances.put(service, instance);
            modules.put(app, module);
        } else {
            log.debug(app + "模块尚未注册，无法添加模块服务实例，请检查");
        }
    }

    /**
     * 设置模块的服务拦截器
     */
    public static void setInterceptor(String app, GARunInterceptor interceptor) {
        // Replaces any interceptor set earlier for this module.
        Module module = modules.get(app);
        if (module != null) {
            module.interceptor = interceptor;
            modules.put(app, module);
        } else {
            log.debug(app + "模块尚未注册，添加服务拦截失败");
        }
    }

    /**
     * 缓存类中的方法列表
     */
    static void setMethods(String app, String service, ArrayList methods) {
        // Unknown modules are ignored without a log message.
        Module module = modules.get(app);
        if (module != null) {
            module.methods.put(service, methods);
            modules.put(app, module);
        }
    }

    /**
     * 移除模块注册
     */
    public static void unRegisterModule(String appLocated) {
        // A module with no lifecycle manager stays registered; otherwise onDestroy runs before the
        // entry is removed.
        Module module = modules.get(appLocated);
        if (module != null) {
            ModuleLifeCycle moduleManager = module.moduleManager;
            if (moduleManager == null) return;
            else {
                if (moduleManager instanceof ModuleLifeCycle) {
                    moduleManager.onDestroy();
                    modules.remove(appLocated);
                    log.debug(appLocated + " 模块已移除");
                }
            }

        } else {
            log.debug(appLocated + " 模块并未注册");
        }
    }

    /**
     * Per-module state; every map is keyed by service name.
     */
    static class Module {
        HashMap<String, Class> services = new HashMap<>();//services数据内包含模块类
        HashMap<String, Object> serviceInstances = new HashMap<>();//services数据内的服务实例
        HashMap<String, ArrayList<Method>> methods = new HashMap<>();
        GARunInterceptor interceptor;
        String moduleName;
        Object instances;
        boolean isRegist;
        ModuleLifeCycle moduleManager;

        public Module(String moduleName) {
            this.moduleName = moduleName;
        }
    }
}
