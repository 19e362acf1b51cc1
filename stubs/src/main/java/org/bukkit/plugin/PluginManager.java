// Stand-in for Paper's org.bukkit.plugin.PluginManager, not the real server: loads a plug-in from
// a jar or a class folder by its plugin.yml, enables and disables plug-ins, and calls the
// @EventHandler methods of registered listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    /** Names of the other plug-ins' stand-ins enabled by name; loaded plug-ins keep their own flag. */
    private final Set<String> standIns = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(JavaPlugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Unlike Bukkit, this stub does not check the depend or softdepend entries of plugin.yml
     * before it builds the main class.
     */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) {
            throw new IOException("No plugin.yml in " + file);
        }
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        server.getLogger().info("Loading " + name + " v" + description.getString("version"));
        JavaPlugin plugin = loader.loadClass(description.getString("main")).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(server.getWorldContainer(), "plugins/" + name), loader);
        plugins.add(plugin);
        return plugin;
    }

    public List<JavaPlugin> getPlugins() {
        // This returns the live list, unlike Bukkit's PluginManager, whose getPlugins gives an
        // array.
        return plugins;
    }

    public void enablePlugin(JavaPlugin plugin) {
        server.getLogger().info("Enabling " + plugin.getName());
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.getLogger().severe("Error occurred while enabling " + plugin.getName() + ": " + t);
            plugin.setEnabled(false);
        }
    }

    /** Stand-in for starting one of the other plug-ins whose API classes the stand-in holds. */
    public void enablePlugin(String name) {
        server.getLogger().info("Enabling " + name + " (stand-in)");
        standIns.add(name);
    }

    public void disablePlugins() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin plugin = plugins.get(i);
            if (plugin.isEnabled()) {
                server.getLogger().info("Disabling " + plugin.getName());
                plugin.setEnabled(false);
                handlers.removeIf(handler -> handler.plugin() == plugin);
            }
        }
    }

    public boolean isPluginEnabled(String name) {
        return standIns.contains(name)
                || plugins.stream().anyMatch(plugin -> plugin.isEnabled() && plugin.getName().equals(name));
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    /** Runs every handler for the event in registration order; a handler's failure is logged. */
    public void callEvent(Event event) {
        // This stub never reads the priority of @EventHandler, unlike Bukkit, which calls handlers
        // by EventPriority from LOWEST to MONITOR.
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                server.getLogger().severe("Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName() + ": " + e.getCause());
            }
        }
    }
}
