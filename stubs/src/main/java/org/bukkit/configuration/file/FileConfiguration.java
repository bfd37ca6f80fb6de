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
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        Map<String, Object> values = toMap();
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), values.isEmpty() ? "" : new Yaml(options).dump(values), StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            load(reader);
        }
    }

    public void load(Reader reader) {
        Object loaded = new Yaml().load(reader);
        if (loaded instanceof Map<?, ?> map) {
            map.forEach((k, v) -> set(String.valueOf(k), v));
        } else if (loaded != null) {
            // A top level that is not a map throws IllegalArgumentException here, where Bukkit
            // throws InvalidConfigurationException.
            throw new IllegalArgumentException("Top level is not a Map.");
        }
    }
}
