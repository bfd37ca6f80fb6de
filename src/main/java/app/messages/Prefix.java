/*
 * Builds the colorized chat prefix from the plugin config, using LicenseManager.PREFIX when no
 * free text is set, and puts it in front of colorized messages. The config is read again on every
 * call.
 */
package app.messages;

import com.zennotor.alarm.MinecraftAlarm;
import license.LicenseManager;

public final class Prefix {

    private Prefix() {
    }

    // The colorized chat prefix. prefix.custom.text replaces the free prefix only with premium.
    public static String getPrefix(MinecraftAlarm plugin) {
        String prefix = plugin.getConfig().getString("prefix.free-text", LicenseManager.PREFIX);
        if (plugin.getPremiumManager().isPremiumFeatureEnabled("prefix.custom.enabled")) {
            // A missing custom text keeps the free prefix.
            prefix = plugin.getConfig().getString("prefix.custom.text", prefix);
        }
        return ColorUtil.colorize(prefix);
    }

    public static String withPrefix(MinecraftAlarm plugin, String text) {
        return getPrefix(plugin) + ColorUtil.colorize(text);
    }
}
