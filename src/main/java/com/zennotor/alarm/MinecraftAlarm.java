/*
 * Starts the plugin and holds its managers. onEnable copies bundled resource files, loads the data
 * store and creates the license manager, then passes finishEnable as the callback to the update
 * checker's checkAsync. finishEnable validates the license, builds the remaining managers, wires
 * up commands and listeners, and starts the repeating tasks. Other classes reach shared state
 * through this plugin instance's getters. A separate timer waits for the TAB plugin and, once per
 * data folder, replaces its config with a bundled template, marking success with a flag file.
 * reloadPlugin re-reads configuration in place, and onDisable stops tasks and saves data, skipping
 * any manager that was never created.
 */
package com.zennotor.alarm;

import airdrop.AirdropData;
import airdrop.AirdropMenu;
import alarm.AlarmController;
import app.command.AdminReportCommand;
import app.command.AlarmCommand;
import app.command.NickCommand;
import app.killeffect.KillEffectManager;
import killeffect.KillEffectListener;
import app.listeners.AdminActivityGuard;
import app.listeners.AlarmPlayerListener;
import app.listeners.ChatFormatListener;
import app.listeners.FeatureBlocker;
import app.listeners.PluginHubCommands;
import app.listeners.PreAlarmRestrictions;
import app.logout.LogoutListener;
import app.logout.LogoutPenaltyManager;
import app.messages.Prefix;
import app.spawn.SpawnListener;
import app.spawn.SpawnManager;
import app.startcage.StartCageListener;
import startcage.StartCageManager;
import app.teamui.TeamGlowManager;
import app.teamui.TeamGuiListener;
import app.teamui.TeamManager;
import application.ApplicationManager;
import border.BorderListener;
import border.WorldBorderManager;
import carry.CarryListener;
import carry.CarryManager;
import combat.CombatTagManager;
import combat.PvpListener;
import death.DeathListener;
import death.DeathManager;
import event.EventManager;
import graves.GraveListener;
import graves.GraveManager;
import license.LicenseManager;
import nick.JoinListener;
import nick.NickManager;
import com.zennotor.alarm.placeholder.AlarmPlaceholderExpansion;
import playtime.PlaytimeManager;
import playtime.WorldChangeListener;
import restriction.JoinRestriction;
import restriction.RestrictionListener;
import restriction.RestrictionManager;
import scoreboard.ScoreboardManager;
import spectatortools.SpectatorToolsManager;
import storage.DataStore;
import update.UpdateChecker;
import vote.VoteManager;
import webpanel.WebPanelManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Main plugin class. Apart from dataManager and premiumManager, every manager field is null until
 * finishEnable runs. They stay null if license validation disables the plugin first.
 */
public class MinecraftAlarm extends JavaPlugin {

    /**
     * Created and loaded in onEnable, before the license manager. It is saved last in onDisable.
     */
    private DataStore dataManager;
    private AlarmController alarmManager;
    private PlaytimeManager playtimeManager;
    private WorldBorderManager borderManager;
    private CombatTagManager combatManager;
    private CarryManager carryManager;
    private LogoutPenaltyManager logoutManager;
    private TeamManager teamManager;
    private DeathManager deathManager;
    
    /**
     * AirdropData and AirdropMenu are also registered directly as event listeners. The instances
     * stored here are therefore the ones that receive events.
     */
    private AirdropData airdropManager;
    private AirdropMenu airdropGuiManager;

    private NickManager nickManager;
    private RestrictionManager restrictionManager;
    private ScoreboardManager scoreboardManager;
    private TeamGlowManager teamGlowManager;
    /**
     * Created with the other managers but registered as a listener in registerListeners. The
     * stored instance is the one that handles GUI events.
     */
    private TeamGuiListener teamModifyGui;
    private EventManager eventManager;
    private VoteManager voteManager;
    private SpectatorToolsManager spectatorToolsManager;
    private LicenseManager premiumManager;
    private SpawnManager spawnManager;
    private KillEffectManager killEffectManager;
    private WebPanelManager webPanelManager;
    private JoinRestriction joinRestrictionManager;
    private ApplicationManager applicationManager;
    private StartCageManager startCageManager;
    /**
     * Created before registerCommands and registerListeners, because both use this same instance:
     * one as the report command's suspicion manager, the other as an event listener.
     */
    private AdminActivityGuard adminAbuseProtectListener;
    private GraveManager graveManager;
    /**
     * Kept in a field so reloadPlugin can unregister this exact listener before replacing the
     * grave manager it was built with.
     */
    private GraveListener graveListener;
    /**
     * Handle of the repeating TAB bootstrap timer, or null when none is running. It is cancelled
     * before rescheduling and in onDisable.
     */
    private BukkitTask tabIntegrationTask;

    @Override
    public void onEnable() {
        // Config laden
        saveDefaultConfig();
        // With replace set to false, existing copies in the data folder are kept. Only missing
        // files are written from the JAR.
        saveResource("loot.yml", false);
        saveResource("messages.yml", false);
        saveResource("events.yml", false);
        saveResource("dalrinia.yml", false);

        // DataManager früh starten (vor LicenseManager)
        dataManager = new DataStore(this);
        dataManager.load();

        // LicenseManager anlegen
        premiumManager = new LicenseManager(this);

        // Everything after this line happens in finishEnable, which runs only when the update
        // checker invokes the callback.
        new UpdateChecker(this).checkAsync(this::finishEnable);
    }

    /**
     * Second half of startup, run as the update check's callback. Construction order matters here.
     * Teams and nicknames are restored before listeners exist, and the join restriction,
     * application and admin guard objects exist before registerCommands and registerListeners read
     * them.
     */
    private void finishEnable() {
        try {
            // If this throws IllegalStateException, the plugin disables itself and returns. All
            // later managers stay null, which is why onDisable null-checks each one.
            premiumManager.validateLicense();
        } catch (IllegalStateException e) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // Started right after a valid license and before any manager exists. It only deals with
        // the TAB plugin's files and does not depend on the managers below.
        scheduleTabIntegrationBootstrap();

        // Manager initialisieren
        alarmManager     = new AlarmController(this);
        spawnManager     = new SpawnManager(this);
        startCageManager = new StartCageManager(this);
        playtimeManager  = new PlaytimeManager(this);
        borderManager    = new WorldBorderManager(this);
        combatManager    = new CombatTagManager(this);
        carryManager     = new CarryManager(this);
        teamManager      = new TeamManager(this);
        teamModifyGui  = new TeamGuiListener(this);
        deathManager     = new DeathManager(this);
        logoutManager    = new LogoutPenaltyManager(this);
        airdropManager   = new AirdropData(this);
        airdropGuiManager = new AirdropMenu(this);
        nickManager        = new NickManager(this);
        restrictionManager = new RestrictionManager(this);
        scoreboardManager  = new ScoreboardManager(this);
        teamGlowManager    = new TeamGlowManager(this);
        eventManager       = new EventManager(this);
        voteManager        = new VoteManager(this);
        spectatorToolsManager = new SpectatorToolsManager(this);
        graveManager           = new GraveManager(this);
        // The grave, spectator tools, airdrop and team GUI instances built above must exist before
        // registerListeners, which registers them or passes them to new listeners.
        killEffectManager = new KillEffectManager(this);

        // Teams laden (bevor die Listener registriert werden)
        teamManager.loadTeams();

        // Gespeicherte Nicknames wiederherstellen
        nickManager.restoreAll();
        // Runs after teams and nicknames are loaded, so it sees the restored state.
        premiumManager.disableOverFreeLimit();
        
        this.joinRestrictionManager = new JoinRestriction(this);
        this.applicationManager = new ApplicationManager(this);
        // Loaded before registerCommands.
        this.applicationManager.load();
        this.adminAbuseProtectListener = new AdminActivityGuard(this);

        // Commands registrieren
        registerCommands();

        // Listeners registrieren
        registerListeners();

        // Border initial setzen
        borderManager.refreshBorder();

        // Scheduler starten
        if (alarmManager.isActive()) {
            // The border task only starts while the alarm is active. reloadPlugin repeats the same
            // check.
            borderManager.start();
        }
        playtimeManager.schedule();
        combatManager.startTask();
        graveManager.start();
        scoreboardManager.startTask();
        teamGlowManager.start();
        // eventManager is reloaded here rather than started, the same call reloadPlugin uses.
        eventManager.reload();

        // TAB-Sichtbarkeit ausführen
        new AlarmPlayerListener(this).updateTabVisibility();

        // Web-Panel starten
        webPanelManager = new WebPanelManager(this);
        // The web panel is created after all other managers are running. Until this line,
        // getWebPanelManager returns null.
        webPanelManager.start();
        
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            // The expansion is registered only when PlaceholderAPI is enabled at this point.
            // Otherwise no placeholders from this plugin are available.
            new AlarmPlaceholderExpansion(this).register();
        }
        logTabAndPlaceholderStatus();
        
        logBannerEnabled();
    }

    /**
     * Logs how the TAB and PlaceholderAPI integration is set up. Nothing is printed when TAB is
     * absent. With TAB present, one line reports free or premium mode, and then either a warning
     * pair about missing PlaceholderAPI or a confirmation line.
     */
    private void logTabAndPlaceholderStatus() {
        boolean hasTab = getServer().getPluginManager().isPluginEnabled("TAB");
        boolean hasPapi = getServer().getPluginManager().isPluginEnabled("PlaceholderAPI");
        // Null-safe because the banner and status logs read this field.
        boolean premium = premiumManager != null && premiumManager.isPremium();

        if (!hasTab) {
            return;
        }

        if (!premium) {
            getLogger().info("TAB erkannt: Auto-Replace der TAB-Config ist aktiv ");
            getLogger().info("Hinweis: Eigene Alarm-Tablisten-Config (plugin-footer/editierbare Zeilen) ist Premium-only.");
        } else {
            getLogger().info("TAB erkannt: Premium aktiv, MinecraftAlarm kann TAB-Header/Footer über PlaceholderAPI liefern.");
        }

        if (!hasPapi) {
            getLogger().warning("PlaceholderAPI fehlt: TAB kann MinecraftAlarm-Placeholders nicht auflösen.");
            getLogger().warning("Installiere PlaceholderAPI, um das Alarm-TAB-Layout mit TAB zu verwenden.");
        } else {
            getLogger().info("PlaceholderAPI erkannt: TAB + MinecraftAlarm Placeholder-Integration ist aktiv.");
        }
    }

    /**
     * One-time replacement of TAB's config.yml, and groups.yml when its template is bundled. It
     * returns early if the flag file exists, TAB is missing or disabled, or TAB has no config.yml
     * yet. Backups are written before overwriting, and the flag is written only after the config
     * template was copied.
     */
    private void initializeTabIntegrationIfAvailable() {
        File setupFlag = new File(getDataFolder(), "tab-integration-initialized.flag");
        if (setupFlag.exists()) {
            return;
        }

        Plugin tab = getServer().getPluginManager().getPlugin("TAB");
        if (tab == null || !tab.isEnabled()) {
            return;
        }

        File tabConfig = new File(tab.getDataFolder(), "config.yml");
        if (!tabConfig.exists()) {
            return;
        }
        File tabGroups = new File(tab.getDataFolder(), "groups.yml");

        try {
            if (!tab.getDataFolder().exists() && !tab.getDataFolder().mkdirs()) {
                getLogger().warning("Konnte TAB-Ordner nicht erstellen: " + tab.getDataFolder().getAbsolutePath());
                return;
            }

            // The timestamp has second resolution, in the form year-month-day followed by
            // hour-minute-second. Two runs in the same second would overwrite each other's backup
            // because of REPLACE_EXISTING.
            String ts = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
            File backup = new File(tab.getDataFolder(), "config.alarm-backup-" + ts + ".yml");
            Files.copy(tabConfig.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Stays null when TAB has no groups.yml. No groups backup is logged then, although a
            // bundled groups template is still written.
            File groupsBackup = null;
            if (tabGroups.exists()) {
                groupsBackup = new File(tab.getDataFolder(), "groups.alarm-backup-" + ts + ".yml");
                Files.copy(tabGroups.toPath(), groupsBackup.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }

            try (InputStream template = getResource("tab-config-template.yml")) {
                if (template == null) {
                    getLogger().warning("tab-config-template.yml fehlt im Plugin-JAR. TAB-Config wurde nicht ersetzt.");
                    // Returning here skips writing the flag. The bootstrap timer therefore calls
                    // this method again on its next run while attempts remain.
                    return;
                }
                Files.copy(template, tabConfig.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            try (InputStream groupsTemplate = getResource("tab-groups-template.yml")) {
                if (groupsTemplate == null) {
                    getLogger().warning("tab-groups-template.yml fehlt im Plugin-JAR. TAB-Groups wurden nicht ersetzt.");
                } else {
                    Files.copy(groupsTemplate, tabGroups.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }

            // Once this flag exists, both this method and scheduleTabIntegrationBootstrap return
            // immediately on every later start. Deleting the file re-enables the replacement.
            Files.writeString(setupFlag.toPath(), "initialized=" + ts);
            getLogger().info("TAB-Config wurde gesichert und durch Alarm-Template ersetzt.");
            getLogger().info("Backup: " + backup.getAbsolutePath());
            if (groupsBackup != null) {
                getLogger().info("Groups-Backup: " + groupsBackup.getAbsolutePath());
            }
            // The reload is delayed by 40 ticks, 2 seconds at the normal 20 ticks per second.
            // dispatchCommand's boolean result decides which log line is written.
            getServer().getScheduler().runTaskLater(this, () -> {
                if (Bukkit.dispatchCommand(getServer().getConsoleSender(), "tab reload")) {
                    getLogger().info("TAB wurde nach dem Auto-Replace automatisch neu geladen.");
                } else {
                    getLogger().warning("TAB konnte nach dem Auto-Replace nicht automatisch neu geladen werden.");
                }
            }, 40L);
        } catch (IOException e) {
            // Any copy or write failure lands here. The flag is written only after the config
            // template copy succeeds, so a failure before that point leaves no flag and the timer
            // retries.
            getLogger().warning("TAB-Config Auto-Setup fehlgeschlagen: " + e.getMessage());
        }
    }

    /**
     * Polls for the TAB plugin, because TAB may enable after this plugin. The first run is after
     * 60 ticks, then one run every 100 ticks. The timer stops as soon as the flag file appears, or
     * after 60 attempts.
     */
    private void scheduleTabIntegrationBootstrap() {
        File setupFlag = new File(getDataFolder(), "tab-integration-initialized.flag");
        if (setupFlag.exists()) {
            return;
        }

        // Prevents two polling timers from running at once if this is called again.
        if (tabIntegrationTask != null) {
            tabIntegrationTask.cancel();
        }

        // A one-element array lets the lambda increment a counter, since captured locals must be
        // effectively final.
        final int[] attempts = {0};
        tabIntegrationTask = getServer().getScheduler().runTaskTimer(this, () -> {
            attempts[0]++;
            // Runs 1 to 60 may try the setup. Run 61 fires at 60 + 60 × 100 = 6060 ticks, about
            // 303 seconds, and only cancels.
            if (attempts[0] > 60) {
                // The lambda reads the field rather than a local variable. The field is already
                // set here, because the first run comes 60 ticks after runTaskTimer returns.
                tabIntegrationTask.cancel();
                tabIntegrationTask = null;
                return;
            }

            Plugin tab = getServer().getPluginManager().getPlugin("TAB");
            if (tab == null || !tab.isEnabled()) {
                return;
            }

            initializeTabIntegrationIfAvailable();

            // Checked again after the attempt, because initializeTabIntegrationIfAvailable can
            // return without writing the flag, for example when the template is missing or an
            // IOException occurs.
            if (setupFlag.exists()) {
                tabIntegrationTask.cancel();
                tabIntegrationTask = null;
            }
        }, 60L, 100L);
    }

    /**
     * Every manager is null-checked, because startup may have stopped at license validation or
     * never reached finishEnable.
     */
    @Override
    public void onDisable() {
        if (tabIntegrationTask != null) {
            tabIntegrationTask.cancel();
            tabIntegrationTask = null;
        }

        if (deathManager != null) {
            // Clears the voice block for every player still online before shutdown.
            for (Player p : getServer().getOnlinePlayers()) {
                deathManager.clearVoiceBlock(p);
            }
        }

        // Teams speichern
        if (teamManager    != null) teamManager.saveTeams();
        if (scoreboardManager != null) scoreboardManager.stopTask();
        if (teamGlowManager   != null) teamGlowManager.stop();
        if (eventManager   != null) eventManager.stopEvent();
        if (borderManager  != null) borderManager.stop();
        if (airdropManager != null) airdropManager.shutdown();
        if (carryManager   != null) carryManager.reset();
        if (logoutManager  != null) logoutManager.shutdown();
        if (graveManager != null) graveManager.stop();
        if (webPanelManager != null) webPanelManager.stop();
        if (voteManager != null) voteManager.shutdown();
        if (spectatorToolsManager != null) spectatorToolsManager.stop();
        if (startCageManager != null) startCageManager.stop();
        // Paired with the license validation at startup.
        if (premiumManager != null) premiumManager.unlockLicense();
        if (spawnManager != null) spawnManager.saveConfig();
        // The data store is saved after every other manager has been stopped or saved.
        if (dataManager != null) dataManager.saveAll();
        logBannerDisabled();
    }

    private void logBannerEnabled() {
        String version = this.getPluginMeta().getVersion();
        // Read at the end of finishEnable, after all managers exist.
        String prefix = Prefix.getPrefix(this);
        String premium = premiumManager != null && premiumManager.isPremium() ? "Aktiv ✓" : "Inaktiv ✗";
        getLogger().info("======================================");
        getLogger().info("  Alarm Plugin v" + version);
        getLogger().info("  Developed by: Kestrelmoor");
        getLogger().info("  Status:  Enabled ✓");
        getLogger().info("  Premium: " + premium);
        getLogger().info("  Prefix:  " + prefix);
        getLogger().info("======================================");
    }

    private void logBannerDisabled() {
        String version = this.getPluginMeta().getVersion();
        getLogger().info("======================================");
        getLogger().info("  Alarm Plugin v" + version + "  Disabled ✗");
        getLogger().info("======================================");
    }

    /**
     * getCommand returns null when a command is not declared in the plugin description. Each
     * registration is skipped in that case. One object serves as both the executor and the tab
     * completer of its command.
     */
    private void registerCommands() {
        AlarmCommand alarmCmd = new AlarmCommand(this);

        PluginCommand alarm = getCommand("alarm");
        if (alarm != null) {
            alarm.setExecutor(alarmCmd);
            alarm.setTabCompleter(alarmCmd);
        }

        PluginCommand nickCmd = getCommand("nick");
        if (nickCmd != null) {
            NickCommand nickExecutor = new NickCommand(this);
            nickCmd.setExecutor(nickExecutor);
            nickCmd.setTabCompleter(nickExecutor);
        }

        AdminReportCommand adminReport =
                new AdminReportCommand(this);
        // Hands over the same AdminActivityGuard instance that registerListeners registers, so the
        // report command and the listener share its state.
        adminReport.setSuspicionManager(adminAbuseProtectListener);
        PluginCommand adminReportCmd = getCommand("adminreport");
        if (adminReportCmd != null) {
            adminReportCmd.setExecutor(adminReport);
            adminReportCmd.setTabCompleter(adminReport);
        }
    }

    /**
     * Managers that implement Listener are registered as the instances stored in fields, so event
     * handling and getters use the same object. Other listeners are created fresh and keep no
     * field, except graveListener.
     */
    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new PvpListener(this), this);
        getServer().getPluginManager().registerEvents(new CarryListener(this), this);
        getServer().getPluginManager().registerEvents(new LogoutListener(this), this);
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new RestrictionListener(this), this);
        getServer().getPluginManager().registerEvents(new PreAlarmRestrictions(this), this);
        getServer().getPluginManager().registerEvents(new FeatureBlocker(this), this);

        getServer().getPluginManager().registerEvents(adminAbuseProtectListener, this);
        getServer().getPluginManager().registerEvents(new WorldChangeListener(this), this);
        getServer().getPluginManager().registerEvents(new BorderListener(this), this);

        getServer().getPluginManager().registerEvents(new JoinListener(this), this);
        getServer().getPluginManager().registerEvents(new AlarmPlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PluginHubCommands(this), this);

        // Chat-Format
        getServer().getPluginManager().registerEvents(new ChatFormatListener(this), this);
        getServer().getPluginManager().registerEvents(new SpawnListener(this), this);
        getServer().getPluginManager().registerEvents(new StartCageListener(this), this);
        getServer().getPluginManager().registerEvents(new KillEffectListener(this), this);
        this.graveListener = new GraveListener(this, graveManager);
        getServer().getPluginManager().registerEvents(graveListener, this);
        // The spectator tools manager is its own listener, so its reload in reloadPlugin affects
        // the registered instance.
        getServer().getPluginManager().registerEvents(spectatorToolsManager, this);

        // Airdrop & Kit GUI     
        getServer().getPluginManager().registerEvents(airdropManager, this);
        getServer().getPluginManager().registerEvents(airdropGuiManager, this);
        getServer().getPluginManager().registerEvents(teamModifyGui, this);
    }

    /**
     * Re-reads config.yml and pushes it to the managers that already exist. It assumes
     * finishEnable completed, since most managers are used without null checks. The grave manager
     * and its listener are the only objects replaced. Everything else is reconfigured in place.
     */
    public void reloadPlugin() {
        reloadConfig();
        try {
            premiumManager.refreshLicense();
        } catch (IllegalStateException e) {
            getLogger().severe("Reload abgebrochen: " + e.getMessage());
            getLogger().severe("Plugin wird beim nächsten Tick deaktiviert.");
            // On a failed license refresh, disabling is deferred to the next tick through the
            // scheduler rather than done inside the reload call. None of the managers are
            // reloaded.
            getServer().getScheduler().runTask(this, () -> {
                logBannerDisabled();
                getServer().getPluginManager().disablePlugin(this);
            });
            return;
        }
        playtimeManager.reload();
        borderManager.loadConfig();
        borderManager.refreshBorder();
        if (alarmManager.isActive()) {
            borderManager.start();
        }
        combatManager.loadConfig();
        carryManager.loadConfig();
        logoutManager.reload();
        teamManager.reloadConfig();
        
        // Alten Manager beenden
        graveManager.stop();
        
        // Neue Instanz erzeugen und starten
        graveManager = new GraveManager(this);
        graveManager.start();   
        
        // GraveListener neu erstellen und registrieren
        if (graveListener != null) {
            // The old listener still holds the stopped manager, so it must be removed before the
            // new pair is registered. Otherwise events would reach both.
            HandlerList.unregisterAll(graveListener);
        }
        this.graveListener = new GraveListener(this, graveManager);
        getServer().getPluginManager().registerEvents(graveListener, this);

        airdropManager.reload();
        killEffectManager.loadConfig();
        restrictionManager.reload();
        scoreboardManager.reloadSettings();
        teamGlowManager.loadConfig();
        scoreboardManager.startTask();
        teamGlowManager.start();
        eventManager.reload();
        voteManager.loadConfig();
        spectatorToolsManager.reload();
        deathManager.refreshAllPlayers();
        if (startCageManager != null) startCageManager.reload();
        if (joinRestrictionManager != null) joinRestrictionManager.reload();
        if (webPanelManager != null) webPanelManager.start();
        // Repeated after reload, as at the end of startup, so the limit applies to the freshly
        // loaded configuration.
        premiumManager.disableOverFreeLimit();
        scoreboardManager.updateAll();
        // A throwaway AlarmPlayerListener instance is used only to call updateTabVisibility. It is
        // not the registered listener.
        new AlarmPlayerListener(this).updateTabVisibility();
    }
    /**
     * The getters return whatever the fields hold right now: null before finishEnable, or after a
     * failed license check. getGraveManager returns a new instance after each reload, so callers
     * should not cache it across reloads.
     */
    public DataStore getDataManager()          { return dataManager; }
    public AlarmController getAlarmManager()             { return alarmManager; }
    public SpawnManager getSpawnManager() { return spawnManager; }
    public PlaytimeManager getPlaytimeManager()        { return playtimeManager; }
    public WorldBorderManager getBorderManager()         { return borderManager; }
    public CombatTagManager getCombatManager()          { return combatManager; }
    public CarryManager getCarryManager()            { return carryManager; }
    public LogoutPenaltyManager getLogoutManager()           { return logoutManager; }
    public TeamManager getTeamManager()            { return teamManager; }
    public DeathManager getDeathManager()           { return deathManager; }
    public AirdropData getAirdropManager()         { return airdropManager; }
    public AirdropMenu getAirdropGuiManager()      { return airdropGuiManager; }

    public NickManager getNickManager()              { return nickManager; }
    public RestrictionManager getRestrictionManager()       { return restrictionManager; }
    public ScoreboardManager getScoreboardManager()         { return scoreboardManager; }
    public TeamGlowManager getTeamGlowManager()            { return teamGlowManager; }
    public TeamGuiListener getTeamModifyGui() { return teamModifyGui; }
    public EventManager getEventManager()               { return eventManager; }
    public VoteManager getVoteManager() { return voteManager; }
    public SpectatorToolsManager getSpectatorToolsManager() { return spectatorToolsManager; }
    public LicenseManager getPremiumManager()              { return premiumManager; }
    public KillEffectManager getKillEffectManager()           { return killEffectManager; }
    public WebPanelManager getWebPanelManager()              { return webPanelManager; }
    public JoinRestriction getJoinRestrictionManager() { return joinRestrictionManager; }
    public ApplicationManager getApplicationManager() { return applicationManager; }
    public StartCageManager getStartCageManager() { return startCageManager; }
    public GraveManager getGraveManager() { return graveManager; }
}
