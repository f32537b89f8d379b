package com.priberix.partner.framework.page.rn.realm;

/**
 * One entry of the whereJson list that RealmModule.query/deleteItem read: a condition
 * (key, flag "=", ">" or "<", value) or a joiner (flag "and" / "or").
 */
public class Where {
    public String key;
    /**
     * The flag alone tells a condition from a joiner.
     */
    public String flag;
    public Object value;
}
