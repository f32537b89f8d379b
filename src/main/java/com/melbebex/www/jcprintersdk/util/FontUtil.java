/*
 * Reports whether a non-empty path exists on the file system. Only existence is checked, so a
 * directory or any file counts.
 */
package com.melbebex.www.jcprintersdk.util;

import android.text.TextUtils;

import java.io.File;

public class FontUtil {
    /**
     * 判断字库文件是否存在于指定路径
     * @param sdcardPath 存储路径
     * @return 路径存在时返回true
     */
    public static boolean isHasFontFamilyFile(String sdcardPath){
        if(!TextUtils.isEmpty(sdcardPath)&&sdcardPath!=null){
            File directory = new File(sdcardPath);
            return directory.exists();
        }else{
            return false;
        }
    }
}
