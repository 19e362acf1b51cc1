// Stand-in for the ItemsAdder plug-in's item API, not ItemsAdder: items come from
// plugins/ItemsAdder/items.yml.
package dev.lone.itemsadder.api;

import standin.CustomItem;

public final class CustomStack {
    private CustomStack() {
    }

    /**
     * Returns a CustomItem here, where ItemsAdder returns a CustomStack.
     */
    public static CustomItem getInstance(String id) {
        return CustomItem.find("ItemsAdder", id);
    }
}
