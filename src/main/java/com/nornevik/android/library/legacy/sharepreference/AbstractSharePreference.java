/*
 * Reduces typed preferences to string operations that a subclass supplies. Every save writes the
 * value's string form, and every load parses it back, falling back to the caller's default when
 * the key is missing. Loads see whatever loadKey returns, so whether an uncommitted save is
 * visible depends on the subclass.
 */
package com.nornevik.android.library.legacy.sharepreference;

/**
 * Base of the preference classes: every value is stored as a string through saveKey/loadKey,
 * and the typed helpers convert it. Changes reach storage only on commit().
 */
public abstract class AbstractSharePreference {

    protected abstract String loadKey(String key);

    protected abstract void saveKey(String key, String value);

    protected abstract void removeKey(String key);

    public abstract boolean commit();

    public void saveStringKey(String key, String value) {
        saveKey(key, value);
    }

    public String loadStringKey(String key, String defaultValue) {
        String value = loadKey(key);
        // A missing key (null from loadKey) gives the default, but a stored empty string is
        // returned as it is.
        return value == null ? defaultValue : value;
    }

    public void saveBooleanKey(String key, boolean value) {
        saveKey(key, String.valueOf(value));
    }

    public boolean loadBooleanKey(String key, boolean defaultValue) {
        String value = loadKey(key);
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other stored
        // text, e.g. "1", reads as false, not as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void saveIntKey(String key, int value) {
        saveKey(key, String.valueOf(value));
    }

    /** A stored value that is not a number gives the default. */
    public int loadIntKey(String key, int defaultValue) {
        String value = loadKey(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // E.g. a stored "42" gives 42, while "4.2" or a value too large for int, such as
            // "3000000000", gives the default.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void saveLongKey(String key, long value) {
        saveKey(key, String.valueOf(value));
    }

    /** A stored value that is not a number gives the default. */
    public long loadLongKey(String key, long defaultValue) {
        String value = loadKey(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Same rule as loadIntKey, but with the long range, so "3000000000" parses here.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
