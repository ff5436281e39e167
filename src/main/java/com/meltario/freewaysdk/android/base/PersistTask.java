/*
 * Writes one key/value pair to the store's SharedPreferences with a blocking commit on
 * PreferenceStore's write thread; a null value removes the key.
 */
package com.meltario.freewaysdk.android.base;

import android.content.SharedPreferences;

class PersistTask implements Runnable {
    final PreferenceStore store;
    final String key;
    final String value;

    PersistTask(PreferenceStore store, String key, String value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = this.store.prefs.edit();
        editor.putString(this.key, this.value);
        editor.commit();
    }
}
