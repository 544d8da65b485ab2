// Stand-in for the Bukkit API: colour codes in chat text.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {}

    /** The given character followed by a colour or format code (0-9, a-f, k-o, r) becomes '§' and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll("(?i)" + Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-or])", "§$1");
    }
}
