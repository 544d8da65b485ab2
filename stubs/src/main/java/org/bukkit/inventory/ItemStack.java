// Stand-in for the Bukkit API: a stack of items, with the damage of a tool.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;

public class ItemStack {
    private final Material type;
    private final int amount;
    private int damage;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    /** Null for AIR, else a copy that setItemMeta applies. */
    public Damageable getItemMeta() { return type.isAir() ? null : new Damageable(damage); }

    public void setItemMeta(Damageable meta) { damage = meta.getDamage(); }

    @Override
    public String toString() { return type + " x" + amount + (damage > 0 ? " damage " + damage : ""); }
}
