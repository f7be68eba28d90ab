/*
 * Reads the system build.prop file into a Properties table when an instance is created and offers
 * lookups on it. Instances come only from loadBuildProp, which reads the file at once, so any
 * IOException surfaces from that call. AppUtil.isMiui uses it to probe MIUI properties.
 */
package com.lanrivex.qingyi.utils.other;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class BuildProp {

    private final Properties properties = new Properties();

    private BuildProp() throws IOException {
        // Environment.getRootDirectory() is the system partition, so this reads build.prop there
        // in the key=value format that Properties.load parses.
        FileInputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        properties.load(inputStream);
        inputStream.close();
    }

    public boolean hasKey(final Object key) {
        return properties.containsKey(key);
    }

    public boolean hasValue(final Object value) {
        return properties.containsValue(value);
    }

    /**
     * Returns the table's own entry set rather than a copy, so changes made through it alter this
     * object.
     */
    public Set<Map.Entry<Object, Object>> getEntries() {
        return properties.entrySet();
    }

    public String getProperty(final String key) {
        return properties.getProperty(key);
    }

    /**
     * Yields defaultValue when the key is absent, so isMiui's null default means the property is
     * missing.
     */
    public String getPropertyOrDefault(final String key, final String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public Enumeration<Object> getKeys() {
        return properties.keys();
    }

    public Set<Object> getKeySet() {
        return properties.keySet();
    }

    public int getSize() {
        return properties.size();
    }

    public Collection<Object> getValues() {
        return properties.values();
    }

    public static BuildProp loadBuildProp() throws IOException {
        return new BuildProp();
    }
}
