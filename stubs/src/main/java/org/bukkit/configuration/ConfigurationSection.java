// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section of a configuration: keys to values or sections, with paths split at '.'. A value
 * missing here is looked up at the same full path in the root's defaults, except where the
 * caller gives its own default.
 */
public class ConfigurationSection {
    /**
     * Holds each section's values in its own ordered map; nested sections share one root and know
     * their full dotted path, so a missing value falls back to the root's defaults at that full
     * path.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    public void setDefaults(ConfigurationSection defaults) { root.defaults = defaults; }

    private Object getDefault(String path) {
        if (root.defaults == null) return null;
        return root.defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path, null);
    }

    public Object get(String path) { return get(path, getDefault(path)); }

    public Object get(String path, Object def) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            Object val = map.get(path);
            return val != null ? val : def;
        }
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection s ? s.get(path.substring(dot + 1), def) : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object child = map.get(key);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) return;
                child = createSection(key);
            }
            ((ConfigurationSection) child).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            ConfigurationSection section = createSection(path);
            m.forEach((k, v) -> section.set(String.valueOf(k), v));
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            ConfigurationSection child = getConfigurationSection(path.substring(0, dot));
            if (child == null) child = createSection(path.substring(0, dot));
            return child.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, fullPath.isEmpty() ? path : fullPath + "." + path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection s ? s : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    /**
     * Keys come only from this section's map, and defaults are never added, unlike Bukkit, which
     * adds them when copyDefaults is on.
     */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof ConfigurationSection s) {
                s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
            }
        });
        return keys;
    }

    public boolean contains(String path) { return get(path) != null; }

    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null ? val.toString() : def;
    }

    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path) { return getBoolean(path, getDefault(path) instanceof Boolean b && b); }
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    /** The list's strings and numbers/booleans as strings; an empty list when there is none. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    result.add(String.valueOf(o));
                }
            }
        }
        return result;
    }

    /** The plain maps and lists of this section, as SnakeYAML dumps them. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
