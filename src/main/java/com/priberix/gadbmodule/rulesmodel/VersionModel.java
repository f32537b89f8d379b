/*
 * Groups a list of Version operations under one version value kept as an Object, so it may be a
 * String, Integer or Double; Util.getObjVersion turns it into an int when lists of these models
 * are sorted. Setters return this for chaining.
 */
package com.priberix.gadbmodule.rulesmodel;

import com.priberix.gadbmodule.rulesmodel.rules.Version;

import java.util.Arrays;
import java.util.List;

public class VersionModel {

    public Object version;
    public List<Version> operationList;

    public VersionModel setOperationList(List<Version> operationList) {
        this.operationList = operationList;
        return this;
    }

    /**
     * Replaces the list with a fixed-size view of the array; a null array leaves the old list in
     * place.
     */
    public VersionModel setOperationList(Version... versions) {
        if (null != versions)
            this.operationList = Arrays.asList(versions);
        return this;
    }

    public VersionModel setVersion(Object version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return "VersionModel{" +
                "version=" + version +
                ", operationList=" + (operationList != null ? operationList.toString() : "") +
                '}';
    }
}
