// Stand-in for the custom items of the Nexo, Oraxen and ItemsAdder plug-ins, not those plug-ins: an
// item read from plugins/<plug-in>/items.yml in the server folder, written as "<id>:" with
// "material:" and a MiniMessage "name:".
package standin;

import java.io.File;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CustomItem {
    private final ItemStack item;

    private CustomItem(ItemStack item) {
        this.item = item;
    }

    /** The item under the id in plugins/<plugin>/items.yml; null for an unknown id or material. */
    public static CustomItem find(String plugin, String id) {
        File file = new File(Bukkit.getServer().getWorldContainer(), "plugins/" + plugin + "/items.yml");
        ConfigurationSection section = YamlConfiguration.loadConfiguration(file).getConfigurationSection(id);
        Material material = section == null ? null : Material.matchMaterial(section.getString("material", "PAPER"));
        if (material == null) {
            return null;
        }
        ItemStack item = new ItemStack(material);
        if (section.contains("name")) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(MiniMessage.miniMessage().deserialize(section.getString("name")));
            item.setItemMeta(meta);
        }
        return new CustomItem(item);
    }

    public ItemStack build() {
        return item.clone();
    }

    public ItemStack getItemStack() {
        return item.clone();
    }
}
