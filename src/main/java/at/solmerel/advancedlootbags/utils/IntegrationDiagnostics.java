/*
 * Reports, for each of four item or tag plugins, whether the plugin is enabled and whether a known
 * API class of it can be loaded. getStatuses builds a fresh list on every call.
 */
package at.solmerel.advancedlootbags.utils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;

public final class IntegrationDiagnostics {

    private IntegrationDiagnostics() {
    }

    public static List<IntegrationStatus> getStatuses() {
        List<IntegrationStatus> statuses = new ArrayList<>();
        statuses.add(check("Nexo", "com.nexomc.nexo.api.NexoItems"));
        statuses.add(check("Oraxen", "io.th0rgal.oraxen.api.OraxenItems"));
        statuses.add(check("ItemsAdder", "dev.lone.itemsadder.api.CustomStack"));
        statuses.add(check("SupremeTags", "net.noscape.project.supremetags.SupremeTags"));
        return statuses;
    }

    private static IntegrationStatus check(String pluginName, String apiClass) {
        boolean enabled = Bukkit.getPluginManager().isPluginEnabled(pluginName);
        boolean apiPresent = classExists(apiClass);
        return new IntegrationStatus(pluginName, enabled, apiPresent, apiClass);
    }

    /**
     * Any Throwable, linkage errors included, counts as absent; Class.forName also initializes the
     * class when it is found.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public record IntegrationStatus(String pluginName, boolean pluginEnabled, boolean apiPresent, String apiClass) {
        /**
         * Both flags are required, so an enabled plugin whose API class fails to load is not
         * usable.
         */
        public boolean usable() {
            return pluginEnabled && apiPresent;
        }
    }
}
