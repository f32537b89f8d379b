/*
 * Holds one keyed element: a text key, a display name and a boolean value, exposed through plain
 * getters and setters with no other logic.
 */
package com.priberix.outergopos.bean.device;

public class SaleVo {
    /**
     * elementKey
     */
    private String elementKey;
    /**
     * elementName
     */
    private String elementName;
    /**
     * elementValue
     */
    private boolean elementValue;

    public String getElementKey() {
        return elementKey;
    }

    public String getElementName() {
        return elementName;
    }

    /**
     * Primitive boolean, so an unset value reads as false; the getter uses the get prefix rather
     * than is.
     */
    public boolean getElementValue() {
        return elementValue;
    }

    public void setElementKey(String elementKey) {
        this.elementKey = elementKey;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setElementValue(boolean elementValue) {
        this.elementValue = elementValue;
    }
}
