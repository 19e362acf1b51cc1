// Stand-in for the SupremeTags plug-in, not SupremeTags: tags come from plugins/SupremeTags/tags.yml,
// written as "<id>:" with "permission:"; a voucher is a name tag item for the tag.
package net.noscape.project.supremetags;

import java.io.File;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class SupremeTags {
    private static final SupremeTags INSTANCE = new SupremeTags();

    private SupremeTags() {
    }

    public static SupremeTags getInstance() {
        return INSTANCE;
    }

    public TagManager getTagManager() {
        return new TagManager();
    }

    public VoucherManager getVoucherManager() {
        return new VoucherManager();
    }

    public static final class TagManager {
        /** The tag under the id in tags.yml, or null. */
        public Tag getTag(String id) {
            File file = new File(Bukkit.getServer().getWorldContainer(), "plugins/SupremeTags/tags.yml");
            ConfigurationSection section = YamlConfiguration.loadConfiguration(file).getConfigurationSection(id);
            return section == null ? null : new Tag(section.getString("permission"));
        }
    }

    public static final class Tag {
        private final String permission;

        private Tag(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }

    public static final class VoucherManager {
        public void giveVoucher(Player player, String id) {
            ItemStack voucher = new ItemStack(Material.NAME_TAG);
            ItemMeta meta = voucher.getItemMeta();
            meta.displayName(Component.text("Tag Voucher: " + id));
            voucher.setItemMeta(meta);
            player.getInventory().addItem(voucher);
        }
    }
}
