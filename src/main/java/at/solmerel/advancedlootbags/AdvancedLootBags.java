/*
 * Runs the loot bag plugin. On enable it writes the default config, caches the settings other code
 * reads, creates the Adventure audience bridge and the loot bag manager, and wires the lootbag
 * command and the event listener. A static instance field exposes the running plugin.
 * reloadAllConfigs re-reads the file, then the cached settings, then the manager's bags. The
 * message helpers send chat through TextUtils with the configured prefix and send action bars and
 * titles through the audience bridge, which exists only between enable and disable.
 */
package at.solmerel.advancedlootbags;

import at.solmerel.advancedlootbags.command.LootBagCommand;
import at.solmerel.advancedlootbags.listener.LootBagListener;
import at.solmerel.advancedlootbags.manager.LootBagManager;
import at.solmerel.advancedlootbags.utils.TextUtils;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AdvancedLootBags extends JavaPlugin {
    private static AdvancedLootBags instance;
    private LootBagManager lootBagManager;
    private BukkitAudiences adventure;
    private boolean debugEnabled;
    private String messagePrefix;
    private String onInventoryFull;
    private boolean requirePermissionToOpen;
    private String requiredPermissionNode;

    public static AdvancedLootBags getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set before anything else, so getInstance already returns this plugin while the manager,
        // command and listener are being built.
        instance = this;
        saveDefaultConfig();
        // Runs after saveDefaultConfig so a config file exists, and before the manager is created
        // so cached settings such as the debug flag are in place.
        reloadCustomConfig();
        adventure = BukkitAudiences.create(this);
        lootBagManager = new LootBagManager(this);
        LootBagCommand command = new LootBagCommand(this);
        // Bukkit returns null for a command not declared in plugin.yml; in that case the command
        // is skipped and the plugin still enables.
        if (getCommand("lootbag") != null) {
            getCommand("lootbag").setExecutor(command);
            getCommand("lootbag").setTabCompleter(command);
        }

        getServer().getPluginManager().registerEvents(new LootBagListener(this), this);

        info("Enabled AdvancedLootBags!");
    }

    @Override
    public void onDisable() {
        // Closes the bridge and clears it; sendActionBar and sendTitle rely on it, so they are
        // only usable while the plugin is enabled.
        if (adventure != null) {
            adventure.close();
            adventure = null;
        }
        instance = null;
        info("Disabled AdvancedLootBags!");
    }

    /**
     * Order matters: the file is re-read first so that the cached settings and then the bags are
     * built from the new values.
     */
    public void reloadAllConfigs() {
        reloadConfig();
        reloadCustomConfig();
        lootBagManager.loadLootBags();
        info("Reloaded config and lootbags.");
    }

    /**
     * Missing keys fall back to the shown defaults, and the inventory-full mode is lowercased so
     * "DROP" and "drop" compare equal. If any read throws, the error is logged and each field
     * keeps whatever value it last held.
     */
    private void reloadCustomConfig() {
        try {
            debugEnabled = getConfig().getBoolean("debug", false);
            messagePrefix = getConfig().getString("message-prefix", "<gold>[LootBag]</gold> ");
            onInventoryFull = getConfig().getString("on-inventory-full", "drop").toLowerCase();
            requirePermissionToOpen = getConfig().getBoolean("require-permission-to-open", false);
            requiredPermissionNode = getConfig().getString("required-permission-node", "advancedlootbags.open");
        } catch (Exception e) {
            getLogger().severe("Error loading custom config: " + e.getMessage());
        }
    }
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public String getMessagePrefix() {
        return messagePrefix;
    }

    public String getOnInventoryFull() {
        return onInventoryFull;
    }

    public boolean isRequirePermissionToOpen() {
        return requirePermissionToOpen;
    }

    public String getRequiredPermissionNode() {
        return requiredPermissionNode;
    }

    public BukkitAudiences adventure() {
        return adventure;
    }

    public LootBagManager getLootBagManager() {
        return lootBagManager;
    }

    // Log/debug/message utilities
    public void info(String message) {
        getLogger().info("[LootBags] " + message);
    }

    /**
     * Printed only when the cached debug flag is true, so reloading with debug off silences these
     * lines.
     */
    public void debug(String message) {
        if (debugEnabled) getLogger().info("[DEBUG] " + message);
    }

    public void sendMiniMessage(CommandSender sender, String message) {
        TextUtils.send(sender, messagePrefix, message);
    }

    /**
     * Placeholders are filled for this player first, and the resulting text is then parsed into a
     * component.
     */
    public void sendActionBar(Player player, String raw) {
        Component comp = TextUtils.parseSmart(TextUtils.withPlaceholders(player, raw));
        adventure.player(player).sendActionBar(comp);
    }

    public void sendTitle(Player player, String rawTitle) {
        Component title = TextUtils.parseSmart(TextUtils.withPlaceholders(player, rawTitle));
        // The title is shown with an empty subtitle.
        adventure.player(player).showTitle(Title.title(title, Component.empty()));
    }
}
