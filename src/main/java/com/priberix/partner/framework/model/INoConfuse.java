package com.priberix.partner.framework.model;

/**
 * 标识不混淆接口
 */

public interface INoConfuse {
}
