/*
 * Lets a type expose a String-keyed map of objects through one method.
 */
package com.priberix.garouter.protocol;

import java.util.Map;

/**
 * 可变换的共享元素
 */
public interface GAMagicMoveSet {

    Map<String, Object> magicMoveSet();

}
