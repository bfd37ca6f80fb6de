// Stand-in for the Paper API (not Paper's code): only what MinecraftAlarm calls.
package io.papermc.paper.plugin.configuration;

import org.yaml.snakeyaml.Yaml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A plug-in's plugin.yml: name, main class, version, soft dependencies and commands. */
public class PluginMeta {
    private final String name;
    private final String mainClass;
    private final String version;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;

    public PluginMeta(String name, String mainClass, String version, List<String> softDepend,
                      Map<String, Map<String, Object>> commands) {
        this.name = name;
        this.mainClass = mainClass;
        this.version = version;
        this.softDepend = softDepend;
        this.commands = commands;
    }

    @SuppressWarnings("unchecked")
    public static PluginMeta parse(InputStream in) {
        Map<String, Object> yml = new Yaml().load(in);
        Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
        Object cmds = yml.get("commands");
        if (cmds instanceof Map<?, ?> map) {
            map.forEach((k, v) -> commands.put(String.valueOf(k),
                    v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
        List<String> soft = new ArrayList<>();
        if (yml.get("softdepend") instanceof List<?> list) {
            list.forEach(o -> soft.add(String.valueOf(o)));
        }
        // A missing name, main or version becomes the text "null" here, whereas Bukkit's loader
        // rejects a plugin.yml that has no name or main.
        return new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("main")),
                String.valueOf(yml.get("version")), soft, commands);
    }

    public String getName() { return name; }
    public String getMainClass() { return mainClass; }
    public String getVersion() { return version; }
    public List<String> getPluginSoftDependencies() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
