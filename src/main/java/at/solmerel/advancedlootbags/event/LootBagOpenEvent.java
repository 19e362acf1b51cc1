package at.solmerel.advancedlootbags.event;

import at.solmerel.advancedlootbags.model.LootBag;
import at.solmerel.advancedlootbags.model.LootEntry;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired whenever a player opens a loot bag.
 *
 * <p>The event is fired after the winning reward has been selected and
 * <em>before</em> the bag item is consumed from the player's hand and the reward
 * is delivered (item, command, or SupremeTags). Cancelling this event prevents
 * reward delivery and leaves the bag in the player's hand.</p>
 *
 * <p>Example listener:</p>
 * <pre>{@code
 * @EventHandler
 * public void onLootBagOpen(LootBagOpenEvent event) {
 *     if (event.getLootBag().getId().equals("crate")
 *             && event.getPlayer().getWorld().getName().equals("pvp")) {
 *         event.setCancelled(true);
 *         event.getPlayer().sendMessage("Loot bags cannot be opened in PvP.");
 *     }
 * }
 * }</pre>
 */
public class LootBagOpenEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up this static list through getHandlerList(), so every instance returns the
     * same one from getHandlers().
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final LootBag lootBag;
    private final LootEntry reward;
    /**
     * Starts false; once a listener sets it, the bag is not consumed and no reward is delivered.
     */
    private boolean cancelled;

    /**
     * All three arguments are required; a null makes the constructor throw
     * IllegalArgumentException before the event can be fired.
     */
    public LootBagOpenEvent(Player player, LootBag lootBag, LootEntry reward) {
        if (player == null || lootBag == null || reward == null) {
            throw new IllegalArgumentException("Player, lootBag, and reward must not be null");
        }
        this.player = player;
        this.lootBag = lootBag;
        this.reward = reward;
    }

    /** The player who opened the bag. */
    public Player getPlayer() {
        return player;
    }

    /** The loot bag that was opened. */
    public LootBag getLootBag() {
        return lootBag;
    }

    /** The reward that was selected for delivery. */
    public LootEntry getReward() {
        return reward;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
