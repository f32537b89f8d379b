/*
 * Keeps string key-value pairs in an MMKV store opened in multi-process mode with a crypt key,
 * kept in an mmkv folder under the app's files directory. The constructor sets up MMKV and then
 * copies any entries from an older unencrypted default store into the encrypted one. The other
 * methods read, write, count and remove entries. transferTo copies every entry into another
 * KVInterface and then clears this store.
 */
package com.priberix.gastorage;

import android.content.Context;

import com.priberix.gacommon.log.GALog;
import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;

public class MMKVImpl implements KVInterface {

    private MMKV kv;

    public MMKVImpl(final Context context) {
        String path = context.getFilesDir().getAbsolutePath()+"/mmkv";
        // MMKV must be initialized before any instance is opened. The loader hands native library
        // loading to ReLinker.
        MMKV.initialize(path, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(context,libName);
            }
        });
        MMKV.setLogLevel(MMKVLogLevel.LevelInfo);
        File file = new File(path,"mmkv.default");
        if(file.exists()){
            // 将默认存储中的旧数据迁移到加密存储
            MMKV oldKV = MMKV.defaultMMKV();
            kv = MMKV.mmkvWithID("priberixCryptData", MMKV.MULTI_PROCESS_MODE, "xxxxxxx");
            String[] keys = oldKV.allKeys();
            // When the default store has no keys, the constructor returns before deleting the
            // default file, so the next construction tries the copy again.
            if(keys==null){
                return;
            }
            for (String key : keys){
                GALog.d(key + " = " + getFromKV(key));
                kv.encode(key,oldKV.decodeString(key,""));
            }
            file.delete();
        }else{
            kv = MMKV.mmkvWithID("priberixCryptData", MMKV.MULTI_PROCESS_MODE, "xxxxxxx");
        }

    }

    @Override
    public String getKVName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void saveToKV(String key, String content) {
        kv.encode(key,content);
    }

    @Override
    public String getFromKV(String key) {
        return kv.decodeString(key,"");
    }

    @Override
    public String[] allKeys() {
        return kv.allKeys();
    }

    @Override
    public void removeFromKV(String key) {
        kv.remove(key);
    }

    @Override
    public int getKVCount() {
        return (int) kv.count();
    }

    @Override
    public void transferTo(KVInterface t) {
        // Stores are matched by simple class name, ignoring case, so a target that is also an
        // MMKVImpl is skipped.
        if(t==null || getKVName().equalsIgnoreCase(t.getKVName())){
            return;
        }
        String[] keys = kv.allKeys();
        if(keys!=null) {
            for (String key : keys) {
                t.saveToKV(key, kv.decodeString(key, ""));
            }
            kv.clearAll();
        }
    }
}
