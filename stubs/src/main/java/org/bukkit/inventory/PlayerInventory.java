// Stand-in for the Bukkit API: a player's 36 slots, slot 0 held in the main hand; each change is printed.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory {
    private final Player holder;
    private final ItemStack[] slots = new ItemStack[36];

    public PlayerInventory(Player holder) { this.holder = holder; }

    public Player getHolder() { return holder; }

    /** Null for an empty slot. */
    public ItemStack[] getContents() { return slots.clone(); }

    /** An AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() { return slots[0] != null ? slots[0] : new ItemStack(Material.AIR, 0); }

    /** Into the first empty slot. */
    public void addItem(ItemStack item) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) { slots[i] = item; break; }
        }
        System.out.println(holder.getName() + " item added: " + item);
    }

    public void clear() {
        Arrays.fill(slots, null);
        System.out.println(holder.getName() + " inventory cleared");
    }

    @Override
    public String toString() { return Arrays.stream(slots).filter(Objects::nonNull).toList().toString(); }
}
