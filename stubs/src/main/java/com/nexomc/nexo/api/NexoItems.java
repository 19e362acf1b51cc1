// Stand-in for the Nexo plug-in's item API, not Nexo: items come from plugins/Nexo/items.yml.
package com.nexomc.nexo.api;

import standin.CustomItem;

public final class NexoItems {
    private NexoItems() {
    }

    public static CustomItem itemFromId(String id) {
        return CustomItem.find("Nexo", id);
    }
}
