/*
 * Describes one downloadable resource: its name, type, download link, storage and cleanup paths,
 * version, id and page URL, plus integer flags for using the old path and for blocking. A nested
 * Setting holds an Unzip part with install options and an Update part with a block value.
 * isDownload and Unzip.isUnzip record whether the download and the unzip have finished. Each level
 * has a toString that prints its fields, so a whole model can be logged in one line.
 */
package com.priberix.gawatchtower.model;

/**
 *下载文件model
 *
 */

public class SourceModel {
    public String name;//名称
    public int type;//类型
    public String link;//下载链接
    public String dir;//存储路径
    public String version;//版本
    public String delPath;//清理路径
    public String id;//下载id
    public String url;//H5地址
    /**
     * Kept as an int, not a boolean, so any value can be stored; the code here attaches no meaning
     * to particular numbers.
     */
    public int useOld;//是否使用老路径
    public int innerBlock;//是否拦截

    public Setting setting;
    /**
     * Starts false. Its accessors are named getIsDownload and setDownload rather than matching the
     * field name.
     */
    public boolean isDownload;//下载完成

    public String getDelPath() {
        return delPath;
    }

    public String getDir() {
        return dir;
    }

    public String getId() {
        return id;
    }

    public int getInnerBlock() {
        return innerBlock;
    }

    public boolean getIsDownload() {
        return isDownload;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public Setting getSetting() {
        return setting;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getUseOld() {
        return useOld;
    }

    public String getVersion() {
        return version;
    }

    public void setDelPath(String delPath) {
        this.delPath = delPath;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInnerBlock(int innerBlock) {
        this.innerBlock = innerBlock;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseOld(int useOld) {
        this.useOld = useOld;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * setting is printed through its own toString, or as null when unset. useOld and innerBlock
     * are wrapped in quotes even though they are ints.
     */
    @Override
    public String toString() {
        return "SourceModel{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", dir='" + dir + '\'' +
                ", version='" + version + '\'' +
                ", setting=" + setting +
                ", link='" + link + '\'' +
                ", isDownload=" + isDownload +
                ", delPath='" + delPath + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", useOld='" + useOld + '\'' +
                ", innerBlock='" + innerBlock + '\'' +
                '}';
    }

    /**
     * 配置相关的内容
     */
    public class Setting {
        /**
         * Setting is an inner, non-static class, so each Setting needs an enclosing SourceModel
         * instance, and each Unzip or Update needs an enclosing Setting.
         */
        public Unzip unzip;
        public Update update;

        public Unzip getUnzip() {
            return unzip;
        }

        public Update getUpdate() {
            return update;
        }

        public void setUnzip(Unzip unzip) {
            this.unzip = unzip;
        }

        public void setUpdate(Update update) {
            this.update = update;
        }

        @Override
        public String toString() {
            // The null checks make a missing update or unzip print as null rather than throw.
            return "Setting{" +
                    "update=" + (update == null ? null : update.toString()) +
                    ", unzip=" + (unzip == null ? null : unzip.toString()) +
                    '}';
        }

        // 配置项（安装动作）
        public class Unzip {
            /**
             * Unlike the other models' public fields, these fields are package-private, so code
             * outside this package reaches them only through the getters and setters.
             */
            int block;
            String time;
            int type;//安装动作
            int unzipMethod;//解压方式
            /**
             * Starts false and becomes true only through setUnzip.
             */
            boolean isUnzip = false;//解压安装结束
            int deleteOrigin;//是否删除zip包

            public String getTime() {
                return time;
            }

            public int getType() {
                return type;
            }

            public int getUnzipMethod() {
                return unzipMethod;
            }

            public int getBlock() {
                return block;
            }

            public int getDeleteOrigin() {
                return deleteOrigin;
            }

            public boolean isUnzip() {
                return isUnzip;
            }

            public void setBlock(int block) {
                this.block = block;
            }

            public void setDeleteOrigin(int deleteOrigin) {
                this.deleteOrigin = deleteOrigin;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setUnzip(boolean unzip) {
                isUnzip = unzip;
            }

            public void setUnzipMethod(int unzipMethod) {
                this.unzipMethod = unzipMethod;
            }

            @Override
            public String toString() {
                return "Unzip{" +
                        "block=" + block +
                        ", time='" + time + '\'' +
                        ", type='" + type + '\'' +
                        ", unzipMethod='" + unzipMethod + '\'' +
                        ", deleteOrigin=" + deleteOrigin +
                        ", isUnzip=" + isUnzip +
                        '}';
            }
        }

        // 配置项（更新时机）
        public class Update {
            public int block;

            public int getBlock() {
                return block;
            }

            public void setBlock(int block) {
                this.block = block;
            }

            @Override
            public String toString() {
                // The label is printed in lowercase as update, and block is wrapped in quotes
                // although it is an int.
                return "update{" +
                        "block='" + block + '\'' +
                        '}';
            }
        }
    }
}
