/*
 * Stores one string in a file under a shared cache directory and reads it back only while the file
 * is younger than a set lifetime. The constructor creates the directory and fixes the file.
 * Callers then use update to write, get to read and clear to delete. Before get returns any
 * content, exists and valid must both pass; otherwise get returns an empty string. Every I/O
 * failure is logged and never thrown.
 */
package com.yunos.baseservice.cmns_client.cache;

import android.util.Log;

import com.yunos.baseservice.cmns_client.client.LoginStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileCache {

    /**
     * This value is copied from LoginStatus.cacheFilePath once, when the class is first
     * initialized. CmnsService.onCreate therefore has to set that path before any FileCache is
     * used, and later changes to it are not seen here.
     */
    private final static String rootPath = LoginStatus.cacheFilePath;
    private String filePath = null;
    private String TAG = LoginStatus.TAG;
    private File file = null;
    private long lifeTime;// 有效时间 毫秒

    public FileCache(String filePath,long lifeTime){
        this.filePath = filePath;
        this.lifeTime = lifeTime;
        mkdirRoot();
        file = new File(rootPath,filePath);
    }

    public void mkdirRoot(){
        File fileroot = new File(rootPath);
        if(!fileroot.exists()){
            fileroot.mkdirs();
        }
    }

    public String get(){
        StringBuffer fileContent = new StringBuffer();
        if(exists() && valid()){
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = null;
                // Lines are appended without separators, so content that spans several lines comes
                // back joined into one.
                while((line=reader.readLine()) != null){
                    fileContent.append(line);
                }
                return fileContent.toString();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "get cache file error", e);
            } catch (IOException e) {
                Log.e(TAG, "get cache file error", e);
            }finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "get cache file error", e);
                    }
                }
            }
        }
        return "";
    }

    public boolean valid(){
        if(exists()){
                // A negative lifeTime turns expiry off, which is how getDeviceToken uses -1.
                // Example: with lifeTime 60000 and a file written 90 s ago, 90000 > 60000, so the
                // file counts as stale.
                if(lifeTime >= 0){
                    // 文件最后一次更改时间
                    long lastModifyTime = file.lastModified();
                    long currentTime = System.currentTimeMillis();
                    if(currentTime - lastModifyTime > lifeTime){
                        return false;
                    }
                }
            return true;
        }else{
            return false;
        }
    }

    public void clear(){
        if(exists()){
            file.delete();// 删除缓存文件
        }
    }

    public boolean exists(){
        return file.exists();
    }

    public void update(String content){
        OutputStreamWriter writer = null;
        try {
            // FileOutputStream without append truncates the file, so each update replaces the
            // whole previous content. The text is written in the platform default charset.
            writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "updata cache file error", e);
        }finally{
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "updata cache file error", e);
                }
            }
        }
    }
}
