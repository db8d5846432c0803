/*
 * Application subclass that stores itself in a static field when constructed, so getInstance works
 * even before onCreate. It gives AndroidQuery its context and, at startup, runs a background task
 * that deletes cache files at least one hour old, but only while the network is available.
 */
package com.app.nongyongjixie;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.androidquery.util.AQUtility;
import com.app.util.NetUtils;

import java.io.File;

public class TickerApplication extends Application {

    public static TickerApplication INSTANCE;

    public TickerApplication()
    {
        INSTANCE = this;
    }
    
    
    // Default expire time in milliseconds (1 hour)
    public static final long EXPIRE = 3600000;
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before the cleanup task, which reads the cache directory through
        // AQUtility.getContext().
        AQUtility.setContext(this);
        
        // 清除过期的缓存文件
        new CacheFileTask().execute((Void[]) null);
    }

    
    public static Context getInstance() {
        return INSTANCE;
    }
	
    
    public class CacheFileTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            
            // 仅在网络可用时清理，离线时保留缓存供读取
            if(NetUtils.isNetworkAvailable(AQUtility.getContext())){
            	File cacheDir = AQUtility.getCacheDir(AQUtility.getContext());
            	long now = System.currentTimeMillis();
                File[] files = cacheDir.listFiles();
                // listFiles returns null if the cache directory is missing or unreadable: nothing
                // to clear then.
                if(files == null)
                    return null;
                for(File file : files){
                    if(file.isFile()){
                        // Example: a file last modified 90 minutes ago has an age of 5,400,000 ms,
                        // which is at least EXPIRE, so it is deleted; a file from 30 minutes ago
                        // is kept.
                        long age = now - file.lastModified();
                        if(age >= EXPIRE){
                            file.delete();
                        }
                    }
                }
            }
            
            return null;
        }
    } 
    

}
