/*
 * Static file helpers: recursive deletion, removal of entries whose names contain mainifest.dat
 * from one directory, writing a string to a named file under a fixed external-storage xml
 * directory, and reading a whole file into a string. Failures are not reported to callers: delete
 * results are ignored, saveGameDataXML swallows exceptions, and readFile returns an empty string.
 */
package com.dalrivik.gamecenter.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * daysRootDirectory为xml文件存放目录
     */
    public static final String daysRootDirectory = Environment.getExternalStorageDirectory()
            + "/android/data/com.dalrivik.gamecenter/xml";
    
    /**
     * 
     * 删除文件夹
     * @param file
     */
    public static void deleteFile(File file){
        File[] fileListChildren     = null;
        // Children are listed only for a directory; a file or an empty directory goes to the else
        // branch.
        if(file.isDirectory()){
             fileListChildren     = file.listFiles();
        }
        if(fileListChildren!=null && fileListChildren.length>0){
            for(int i=0;i<fileListChildren.length;i++){
                // Children are removed first, since File.delete fails on a non-empty directory.
                deleteFile(fileListChildren[i]);
            }
        }else{
            file.delete();
        }
        // For a directory with children, this is the delete that removes it after they are gone.
        file.delete();
    }
    
    
    /**
     * 
     * 删除目录下名称包含mainifest.dat的文件
     * @param temp
     */
    public static void deleteFileNotApk(File temp){
        if(temp!=null && temp.exists()){
            File []files    = temp.listFiles();
            if(files!=null && files.length>0){
                // Only direct entries are checked; subdirectories are not searched.
                for(File file : files){
                    String fileName    = file.getName();
                    if(fileName.contains("mainifest.dat")){
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * 保存游戏数据到文件
     * 
     * @param jsonString
     * @param name
     */
    public static void saveGameDataXML(String jsonString, String name) {
        // Nothing is written when the storage check fails.
        if (StorageUtil.checkSDStatus()) {
            try {
                File xmlfile = new File(daysRootDirectory);
                if (!xmlfile.exists()) {
                    xmlfile.mkdirs();
                }
                xmlfile = new File(daysRootDirectory + "/" + name);
                xmlfile.createNewFile();
                // FileOutputStream truncates an existing file, so its content is replaced, not
                // appended; getBytes uses the platform default charset.
                OutputStream outstream = new FileOutputStream(xmlfile);
                byte[] in = jsonString.getBytes();
                outstream.write(in, 0, in.length);
                outstream.flush();
                outstream.close();
            } catch (Exception e) {

            }
        }
    }

    public static String readFile(String filePath) {
        String str = "";
        try {
            FileInputStream fis = new FileInputStream(new File(filePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len = 0;

            // Reads one byte per call until read returns -1 at the end of the file.
            while ((len = fis.read()) != -1) {
                baos.write(len);
            }

            baos.close();
            fis.close();
            // Decoded with the platform default charset; on any exception str stays empty.
            str = baos.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
