/*
 * Stores string key-value pairs in the app's private SharedPreferences file "tinman" through one
 * lazily created instance. Each static helper gets that instance and forwards to the matching
 * instance method. The context from TinBaseContextRegister must be available before the first
 * call.
 */
package com.brinovel.libbase.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinovel.libbase.TinBaseContextRegister;

public class TinDatabaseLocal implements TinDatabaseInterface {

    static private  TinDatabaseLocal    s_instance;

    static public   TinDatabaseLocal   getInstance(){
        if(s_instance == null){
            s_instance = new TinDatabaseLocal(TinBaseContextRegister.getContext());
        }
        return s_instance;
    }

    static public void setItem(String key , String value){
        TinDatabaseLocal.getInstance()._setItem(key,value);
    }
    static public String getItem(String key ){
        return TinDatabaseLocal.getInstance()._getItem(key);
    }
    static public void removeItem(String key){
        TinDatabaseLocal.getInstance()._removeItem(key);
    }
    static public void commit(){
        TinDatabaseLocal.getInstance()._commit();
    }
    private SharedPreferences _sharedPreferences;

    private TinDatabaseLocal(Context c){
        super();
        _sharedPreferences = c.getSharedPreferences("tinman",Context.MODE_PRIVATE);
    }

    @Override
    public void _setItem(String key, String value) {
        SharedPreferences.Editor edit = _sharedPreferences.edit();
        edit.putString(key,value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // change needs no later commit.
        edit.apply();
    }

    @Override
    public String _getItem(String key)
    {
        // A key that is absent yields an empty string rather than null.
        return _sharedPreferences.getString(key,"");
    }

    @Override
    public void _removeItem(String key) {
        SharedPreferences.Editor edit = _sharedPreferences.edit();
        edit.remove(key);
        edit.apply();
    }

    @Override
    public void _commit() {
        // Opens an editor with no changes and applies it; every set and remove has already applied
        // its own change.
        SharedPreferences.Editor edit = _sharedPreferences.edit();
        edit.apply();
    }
}
