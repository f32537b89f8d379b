/*
 * Static helpers that read app assets and local files into strings, write strings to files, delete
 * file trees, list files by name suffix, check external storage and unpack zip archives. Failures
 * are printed or logged and turn into "", null, partial text or false, not exceptions; only the
 * unZipFiles pair throw. The path-based read and write methods are static synchronized, so they
 * share the class lock and do not interleave.
 */
package com.priberix.gacommon.base;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.priberix.burycode.CollectionTryCatchInfo;
import com.priberix.gacommon.log.GALog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SdUtil {
	private static GALog logger = new GALog(SdUtil.class);
	private Context mContext;
	public SdUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * Joins the lines without their line breaks, so "a\nb" comes back as "ab"; if opening fails,
	 * "" is returned and the error is only logged.
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(context.getResources()
					.getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				result += line;
			logger.debug("assets 读取：" + result);
		} catch (Exception e) {
			logger.debug("assets 读取出错：" + (e != null ? e.getMessage() : "null"));
			e.printStackTrace();
		} finally {
			try {
				if (inputReader != null)
					inputReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Unlike getFromAssets, keeps line breaks because the bytes are copied unchanged; returns null
	 * only when the asset cannot be opened.
	 */
	public static String getFromAssets2(Context context, String fileName){
         InputStream in = null;
         try {
                 in = context.getAssets().open(fileName);
         } catch (IOException e) {
        	 CollectionTryCatchInfo.collectCatchException(e);
                 Log.d("xxx", "read JS error!!!");
                 e.printStackTrace();
         }
         if(in != null){
                 return inputStreamToString(in);
         }
         return null;
	}
	/**
	 * Copies in 2048-byte chunks and decodes with the platform default charset; a read error
	 * returns what was copied so far. The stream is closed after a full read, so callers must not
	 * reuse it.
	 */
	public static String inputStreamToString(InputStream is){  
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
		byte[] buffer = new byte[2048];  
		int len = -1;  
		try{  
			while((len = is.read(buffer)) != -1){  
				outStream.write(buffer, 0, len);  
			}  
			is.close();  
		} catch(IOException e){  
			CollectionTryCatchInfo.collectCatchException(e);
			e.printStackTrace();  
		}  
		return new String(outStream.toByteArray());  
	}  
	/**
	 * Returns null for a missing path, otherwise the bytes decoded with the default charset.
	 */
	public synchronized static String getFileFromSd(String fileName){
		File file = new File(fileName);
		if(!file.exists()){
			return null;
		}
		InputStream inputStream = null;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			inputStream = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			while(true){
				int length = inputStream.read(bytes);
				if(-1 == length)break;
				bo.write(bytes,0,length);
			}
		} catch (FileNotFoundException e) {
			logger.debug(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new String(bo.toByteArray());
	}
	
	/**
	 * Clears any existing file or directory tree at path through delete and creates missing
	 * parents before writing; returns false only if opening or writing throws.
	 */
	public synchronized static boolean writeJsonToSD2(String path, String content){
		File file = new File(path);
		if(file.exists())
			delete(file);
		file.getParentFile().mkdirs();
		BufferedWriter bufferedWriter = null;
		try {
			bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path)));
			bufferedWriter.write(content);
		} catch (Exception e) {
			logger.debug("写入SD卡失败：" + e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			try {
				if(null != bufferedWriter)
					bufferedWriter.close();
			} catch (IOException e) {
				logger.debug(e.getMessage());
				e.printStackTrace();
			}
		}
		return true;
	}
	
	/**
	 * Same contract as writeJsonToSD2, but File.delete cannot remove a non-empty directory, and
	 * the whole content is logged on success.
	 */
	@Deprecated
	public synchronized static boolean writeJsonToSD(String path, String content){
		File file = new File(path);
		if(!file.exists()){
			file.getParentFile().mkdirs();
		}else{
			file.delete();
			file.getParentFile().mkdirs();
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(path);
			fileOutputStream.write(content.getBytes());
		} catch (FileNotFoundException e) {
			logger.debug("写入SD失败："+e.getMessage());
			return false;
		} catch (IOException e){
			logger.debug("写入SD失败："+e.getMessage());
			return false;
		} finally{
			try {
				if(fileOutputStream != null){
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		logger.debug("写入SD成功："+content);
		return true;
	}
	
	/**
	 * Depth-first: children go before their directory because File.delete refuses a directory that
	 * still has entries. A null listing counts as empty, and a path that is neither file nor
	 * directory is left alone.
	 */
	public static void delete (File f) {
	    if (f.isFile()) {
	        f.delete();
	        return;
	    }

	    if(f.isDirectory()){
	    	File[] childFiles = f.listFiles();
		    if (childFiles == null || childFiles.length == 0) {
		        f.delete();
		        return;
		    }
		    for (int i = 0; i < childFiles.length; i++) {
		        delete(childFiles[i]);
		    }
		    f.delete();
	    }
	}
	
	/**
	 * listFiles() returns null when the path is not a readable directory, and an empty list is
	 * returned then.
	 */
	public static List<File> getFileFromSd(String fileName,String endsWith){
		// Only direct children are checked, directories included; an empty endsWith matches every
		// entry.
		List<File> files = new ArrayList<File>();
		File fileRoot = new File(fileName);
		File[] fs =fileRoot.listFiles();
		if(fs == null) return files;
		for(File f :fs){
			if(!f.getName().endsWith(endsWith))continue;
			files.add(f);
		}
		return files;
	}
	
    public static boolean isSDCardAvailable(){  
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
    } 
    
    /**
     * Extracts each entry under outPath, overwriting existing files, then deletes the zip; an
     * IOException stops the loop and leaves the zip in place.
     */
    public static void unZipFiles(File infile,String outPath) throws IOException  
    {  
        InputStream in = null;  
        OutputStream out = null;
        File outputFile = new File(outPath);
		if (!outputFile.exists()) {
			outputFile.mkdirs();
		}
        // The trailing separator makes the prefix check reject siblings such as /data/out2 when
        // outPath is /data/out.
        String canonicalOutPath = outputFile.getCanonicalPath() + File.separator;
        ZipFile zipFile=new ZipFile(infile);
        for(Enumeration entries = zipFile.entries(); entries.hasMoreElements();)  
        {  
        	ZipEntry entry=(ZipEntry)entries.nextElement(); 
            String zipEntryName = entry.getName();     
            in=zipFile.getInputStream(entry);              
            zipEntryName = zipEntryName.replaceAll("\\*","/");              
            String outPathFile = outPath + File.separator + zipEntryName;     
            outPathFile = outPathFile.replaceAll("\\*","/"); 
            // Skips entries that resolve outside the output directory: with outPath /data/out,
            // entry ../x resolves to /data/x.
            if(!new File(outPathFile).getCanonicalPath().startsWith(canonicalOutPath))
            {
                in.close();
                continue;
            }
            // For a directory entry such as a/b/ the text ends in '/', so this creates the
            // directory itself and the isDirectory check below skips it.
            File file = new File(outPathFile.substring(0,outPathFile.lastIndexOf('/'))); 
            if(!file.exists())  
            {     
                file.mkdirs();                
            }
            
            if(new File(outPathFile).isDirectory())  
            {     
                continue;     
            }
            out=new FileOutputStream(outPathFile);  
            byte[] buf1 = new byte[1024];       
            int len;       
            while((len=in.read(buf1))>0)  
            {       
                out.write(buf1,0,len);       
            }       
            in.close();       
            out.close();
            
        }      
        
		boolean delete = infile.delete();
		logger.debug("解压成功后删除zip文件："+infile.getPath()+" ,删除成功?:"+delete);
    }
    
    public static void unZipFiles(String infile,String outPath) throws IOException  
    {  
    	unZipFiles(new File(infile),outPath);
    }
}
