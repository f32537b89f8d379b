/*
 * Describes one column used by a schema Version: its name, a type string, primary-key, unique and
 * not-null flags, and a default value. Each setter returns this Field, so a column can be declared
 * in one chained expression.
 */
package com.priberix.gadbmodule.rulesmodel.rules;

public class Field {

    public String name;
    public String type;
    /**
     * These boolean flags stay false until their setters are called.
     */
    public boolean primaryKey;
    public boolean unique;
    public boolean notnull;
    /**
     * Held as an Object so a value of any type can be given; toString concatenates it, so null
     * prints as "null".
     */
    public Object defaultValue;
    //修改字段 给出目标修改名称
    public String targetName;

    public Field setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public Field setName(String name) {
        this.name = name;
        return this;
    }

    public Field setNotnull(boolean notnull) {
        this.notnull = notnull;
        return this;
    }

    public Field setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
        return this;
    }

    public Field setTargetName(String targetName) {
        this.targetName = targetName;
        return this;
    }

    public Field setType(String type) {
        this.type = type;
        return this;
    }

    public Field setUnique(boolean unique) {
        this.unique = unique;
        return this;
    }

    @Override
    public String toString() {
        return "VersionFields{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", unique='" + unique + '\'' +
                ", notnull='" + notnull + '\'' +
                ", defult='" + defaultValue + '\'' +
                ", targetName='" + targetName + '\'' +
                '}';
    }
}
