// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package org.bukkit.configuration.file;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** A configuration read from and written to YAML through SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration() {
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public void loadFromString(String contents) {
        for (String key : getKeys(false)) set(key, null);
        Object loaded = new Yaml().load(contents);
        if (loaded instanceof Map<?, ?> map) {
            map.forEach((k, v) -> set(String.valueOf(k), v));
        } else if (loaded != null) {
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }

    public void load(File file) throws IOException {
        loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
    }

    public void load(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) > 0; ) sb.append(buf, 0, n);
        loadFromString(sb.toString());
    }
}
