/*
 * Exposes navigation to script code by passing each call to the GANavigator singleton, after
 * turning the JSON parameter string into a map with GAStringUtils.jsonStrToMap. Every method
 * except getContext and setContext first checks that the singleton exists. If it does not, the
 * method logs an error and returns without acting. getContext always returns an empty string, and
 * setContext ignores its argument.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;

import java.util.HashMap;

public class PriberixGalleonNavigatorJsBridge{
    public DMEvaluateScript priberixJscontext;
    GALog logger = new GALog(PriberixGalleonNavigatorJsBridge.class);

    /**
     * step, path and the parsed map go to GANavigator.backward unchanged; this class applies no
     * limit or check to step.
     */
    public void backward(int step,String path,String jsonStr) {
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        HashMap<String, Object> hashMap = GAStringUtils.jsonStrToMap(jsonStr);
        GANavigator.getInstance().backward(step,path,hashMap);
    }

    public void forward(String path,String paramsJsonStr){
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        HashMap<String, Object> hashMap = GAStringUtils.jsonStrToMap(paramsJsonStr);
        GANavigator.getInstance().forward(path, hashMap);
    }

    /**
     * The singleton is read once into a local, so the null check and the parent swap act on the
     * same navigator. When that navigator has a parent, the parent performs the forward; otherwise
     * this one does.
     */
    public void forwardParent(String path,String paramsJsonStr){
        GANavigator navigator = GANavigator.getInstance();
        if (null == navigator){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        HashMap<String, Object> hashMap = GAStringUtils.jsonStrToMap(paramsJsonStr);
        // 有父导航器时由父导航器跳转
        if (null != navigator.gaNavigatorParent)
            navigator = navigator.gaNavigatorParent;
        navigator.forward(path,hashMap);
    }

    public String getContext(){
        return "";
    }
    public void setContext(String contextJsonStr){

    }

    public void popFlow(String path,String paramsJsonStr){
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        HashMap<String, Object> hashMap = GAStringUtils.jsonStrToMap(paramsJsonStr);
        GANavigator.getInstance().popFlow(path, hashMap);
    }

    public void pushFlow(){
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        GANavigator.getInstance().pushFlow();
    }

    public void replace(String path, String jsonStr){
        logger.debug(path);
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        HashMap<String, Object> hashMap = GAStringUtils.jsonStrToMap(jsonStr);
        // The middle argument is always null here, so only path and the parsed map reach the
        // navigator.
        GANavigator.getInstance().replace(path, null,hashMap);
    }

    /**
     * Does not navigate: it stores path on the current top page, which Page later returns from
     * getReplaceStateUrl. The top page is cast to Page, so it must be a non-null Page.
     */
    public void replaceState(String path){
        if (null == GANavigator.getInstance()){
            logger.e(" null == GANavigator.getInstance()");
            return;
        }

        Page page = (Page) GANavigator.getInstance().getTopPage();
        page.setReplaceStateUrl(path);
    }
}
