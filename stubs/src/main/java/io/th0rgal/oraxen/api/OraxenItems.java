// Stand-in for the Oraxen plug-in's item API, not Oraxen: items come from plugins/Oraxen/items.yml.
package io.th0rgal.oraxen.api;

import standin.CustomItem;

public final class OraxenItems {
    private OraxenItems() {
    }

    /**
     * Returns a CustomItem here, where Oraxen returns an ItemBuilder.
     */
    public static CustomItem getItemById(String id) {
        return CustomItem.find("Oraxen", id);
    }
}
