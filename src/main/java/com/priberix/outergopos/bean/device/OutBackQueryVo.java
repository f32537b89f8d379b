/*
 * Holds one parsed page of carry-out records; each DataBean carries a record's number, its
 * creator's name and a created value, read through getters only.
 */
package com.priberix.outergopos.bean.device;

import java.util.List;

/**
 * One page of carry-out (out-back) records.
 */
public class OutBackQueryVo {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String outBackNo;
        private String creatorName;
        private Long created;

        public String getOutBackNo() {
            return outBackNo;
        }

        public String getCreatorName() {
            return creatorName;
        }

        /**
         * The value is a boxed Long, so callers must check for null before unboxing it.
         */
        public Long getCreated() {
            return created;
        }
    }
}
