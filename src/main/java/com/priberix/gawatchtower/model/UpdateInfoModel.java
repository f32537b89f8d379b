/*
 * Describes an update response: polling settings, a Sources holder whose list contains SourceModel
 * entries, and a free-form map of extra key-value pairs. SettingPoll and Sources are inner,
 * non-static classes, so creating one needs an enclosing UpdateInfoModel instance.
 */
package com.priberix.gawatchtower.model;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 更新当前版本信息
 */

public class UpdateInfoModel {

    /**
     * Null until it is set.
     */
    public SettingPoll setting;//轮询设置
    public Sources sources;//资源列表
    public Map<String, Object> act;//自定义key=value

    public Map<String, Object> getAct() {
        return act;
    }

    public SettingPoll getSetting() {
        return setting;
    }

    public Sources getSources() {
        return sources;
    }

    public void setAct(Map<String, Object> act) {
        this.act = act;
    }

    public void setSetting(SettingPoll setting) {
        this.setting = setting;
    }

    public void setSources(Sources sources) {
        this.sources = sources;
    }

    @Override
    public String toString() {
        return "UpdateInfoModel{" +
                "setting=" + setting +
                ", sources=" + sources +
                ", act=" + act +
                '}';
    }

    public class SettingPoll {
        public long timeInterval;
        public int time;//状态码

        public int getTime() {
            return time;
        }

        public long getTimeInterval() {
            return timeInterval;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setTimeInterval(long timeInterval) {
            this.timeInterval = timeInterval;
        }

        @Override
        public String toString() {
            return "SettingPoll{" +
                    "timeInterval='" + timeInterval + '\'' +
                    ", time='" + time + '\'' +
                    '}';
        }
    }

    public class Sources {

        /**
         * Starts null. A CopyOnWriteArrayList lets other threads iterate over a snapshot while
         * entries are added or removed.
         */
        CopyOnWriteArrayList<SourceModel> list = null;
        /**
         * Has no accessor and is left out of toString, so only direct field access reads it.
         */
        public SourceModel sourceModel;

        public CopyOnWriteArrayList<SourceModel> getList() {
            return list;
        }

        public void setList(CopyOnWriteArrayList<SourceModel> list) {
            this.list = list;
        }

        @Override
        public String toString() {
            // Prints null when the list was never set, instead of throwing.
            return "Sources{" +
                    "list=" + (list == null ? null : list.toString()) +
                    '}';
        }
    }
}
