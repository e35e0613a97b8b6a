/*
 * Keeps all items as one JSON object in the file share.data under the writable directory. Each set
 * reads and parses the whole file, puts the key, and rewrites the file. Each get parses the file
 * again. Changes are written at once, so commit has nothing to do. Removing a key stores an empty
 * string instead of deleting it.
 */
package com.brinovel.libbase.database;

import android.util.Log;

import com.brinovel.libbase.TinDirectoryManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TinDatabaseShared implements TinDatabaseInterface {
    private static final String shareFileDataName = "/share.data";
    /**
     * Static, but it is assigned only in the constructor. The static helpers always call
     * getInstance first, so the file is set before any read or write.
     */
    private static File _file;

    static private TinDatabaseShared s_instance;

    static public TinDatabaseShared getInstance() {
        if (s_instance == null) {
            s_instance = new TinDatabaseShared();
        }
        return s_instance;
    }

    static public void setItem(String key, String value) {
        TinDatabaseShared.getInstance()._setItem(key, value);
    }

    static public String getItem(String key) {
        return TinDatabaseShared.getInstance()._getItem(key);
    }

    static public void removeItem(String key) {
        TinDatabaseShared.getInstance()._removeItem(key);
    }

    static public void commit() {
        TinDatabaseShared.getInstance()._commit();
    }

    private TinDatabaseShared() {
        super();
        _file = new File(TinDirectoryManager.getWritablePath() + shareFileDataName);
    }

    @Override
    public void _setItem(String key, String value) {
        Log.i("TinBaseLog_Share", "key=" + key + ",value=" + value);
        //数据写入
        FileOutputStream fos = null;
        try {
            if (!_file.exists()) {
                _file.createNewFile();
            }
            byte[] buff = new byte[(int) _file.length()];
            FileInputStream fis = new FileInputStream(_file);
            fis.read(buff);
            fis.close();
            JSONObject obj = buff.length > 0 ? new JSONObject(new String(buff)) : new JSONObject();
            obj.put(key, value);

            // Passing false truncates the file, so the merged object replaces all previous
            // contents.
            fos = new FileOutputStream(_file, false);
            fos.write(obj.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public String _getItem(String key) {
        if (_file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(_file);
                byte[] buff = new byte[(int) _file.length()];
                fis.read(buff);

                String str = new String(buff);
                JSONObject obj = new JSONObject(str);
                // An absent key, an I/O error or invalid JSON each yields null. An empty file
                // fails to parse, so it yields null too.
                if (obj.has(key)) {
                    return obj.getString(key);
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void _removeItem(String key) {
        // After removal the key still exists with the value "", so getItem returns "" for it and
        // not null.
        _setItem(key, "");
    }

    /**
     * Nothing to flush: _setItem finishes writing the file before it returns.
     */
    @Override
    public void _commit() {

    }
}
