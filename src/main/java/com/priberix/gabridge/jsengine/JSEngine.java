package com.priberix.gabridge.jsengine;

public interface JSEngine {

  /**
   * 取得Window对象
   */
  JSObject getWindowObject();

  JSObject getGalleonObject();

  JSObject evaluate(String script);

  /**
   * 调用一个函数并得到结果
   *
   * @param script String 函数相关的脚本
   * @return 结果
   */
  String evaluateMethodScript(String script);
}
