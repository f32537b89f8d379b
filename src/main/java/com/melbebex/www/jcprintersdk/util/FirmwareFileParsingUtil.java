package com.melbebex.www.jcprintersdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirmwareFileParsingUtil {
    /**
     * 固件数据解析
     * @param firmwarePath 固件文件路径
     * @return 文件内容，文件不存在、为空或读取失败时返回null
     */
    public static byte[] FileParsing(String firmwarePath)  {
        FileInputStream file = null;
        File files = null;
        int length=0;
        try{
            files= new File(firmwarePath);
            // A missing file and an empty one both have length 0 and give null.
            if (files.length() > 0) {
               file = new FileInputStream(files);
                length = file.available();
                byte[] aboutMsg = new byte[length];
                // A single read call is used and its return value is not checked, so the array may
                // be only partly filled.
                file.read(aboutMsg);
                return aboutMsg;
            }
        }catch (IOException e){
            e.printStackTrace();
        }

        return null;
    }
}
