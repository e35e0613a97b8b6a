/*
 * Contract for a key-value store that sets, reads and removes string items, then commits.
 */
package com.brinovel.libbase.database;

interface TinDatabaseInterface {
    void _setItem(String key, String value);
    String _getItem(String key);
    void _removeItem(String key);
    void _commit();
}
