/*
 * Keeps every preference as a string in memory and serves all reads from that copy. The copy is
 * loaded once at construction from the "preferences" SharedPreferences file, with each key's
 * default. Writes update the in-memory entry and then queue a PersistTask on one static
 * single-thread executor, so saves happen off the caller's thread in submission order across all
 * stores. Typed getters and setters convert to and from strings.
 */
package com.meltario.freewaysdk.android.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.core.Component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferenceStore implements Component {
    private static final PreferenceKey[] keys = PreferenceKey.values();
    private static final ExecutorService persistExecutor = Executors.newSingleThreadExecutor();
    /**
     * Indexed by PreferenceKey ordinal, so each key maps to exactly one entry.
     */
    private PreferenceEntry[] entries = new PreferenceEntry[keys.length];
    public SharedPreferences prefs;
    private Context context;

    public PreferenceStore(Context ctx) {
        this.context = ctx;
        this.prefs = this.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        for(PreferenceKey key : keys) {
            this.entries[key.ordinal()] = new PreferenceEntry(this, key.name(), this.prefs.getString(key.name(), key.defaultValue));
        }

    }

    // Writes the value to the shared preferences on a background thread
    void persistAsync(String key, String value) {
        persistExecutor.execute(new PersistTask(this, key, value));
    }

    public String getString(PreferenceKey key) {
        return this.entries[key.ordinal()].getValue();
    }

    public void setInt(PreferenceKey key, int value) {
        this.entries[key.ordinal()].setValue(String.valueOf(value));
    }

    public void setLong(PreferenceKey key, long value) {
        this.entries[key.ordinal()].setValue(String.valueOf(value));
    }

    public void setString(PreferenceKey key, String value) {
        this.entries[key.ordinal()].setValue(value);
    }

    public void setBoolean(PreferenceKey key, boolean value) {
        this.entries[key.ordinal()].setValue(String.valueOf(value));
    }

    /**
     * Returns true only for "true", ignoring case; a null value reads as false.
     */
    public boolean getBoolean(PreferenceKey key) {
        return Boolean.parseBoolean(this.entries[key.ordinal()].getValue());
    }

    /**
     * Throws NumberFormatException when the value is null or not numeric, for example for keys
     * whose default is null.
     */
    public long getLong(PreferenceKey key) {
        return Long.parseLong(this.entries[key.ordinal()].getValue());
    }

    public int getInt(PreferenceKey key) {
        return Integer.parseInt(this.entries[key.ordinal()].getValue());
    }

    @Override
    public void init() {

    }
}
