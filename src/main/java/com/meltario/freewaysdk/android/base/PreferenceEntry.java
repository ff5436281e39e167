/*
 * Caches one preference value in memory; setValue updates the cache at once and queues the disk
 * write, so reads see the new value before it is saved.
 */
package com.meltario.freewaysdk.android.base;

public class PreferenceEntry {
    final PreferenceStore store;
    private String key;
    private String value;

    public PreferenceEntry(PreferenceStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
        this.store.persistAsync(this.key, this.value);
    }
}
