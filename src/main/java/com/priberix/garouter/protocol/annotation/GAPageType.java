package com.priberix.garouter.protocol.annotation;

/**
 * How many instances of a page the stack may hold, as named: standard, unique, single.
 */
public enum GAPageType {
    standard,   //标准
    unique,     //唯一
    single;     //单一

}
