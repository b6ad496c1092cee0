package com.example.tlogin.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyFormat;

public final class ColorUtil {
    // &#RRGGBB or #RRGGBB, but not the colour of a MiniMessage tag such as <#FF0033> or </#FF0033>.
    private static final Pattern HEX = Pattern.compile("(?<![</])&?#([0-9A-Fa-f]{6})");
    private static final Pattern SECTION = Pattern.compile("§x((?:§[0-9A-Fa-f]){6})|§([0-9a-fk-or])");

    private ColorUtil() {
        // Prevent instantiation
    }

    /**
     * Hex and & codes in Minecraft's § form, for plain strings; all other text stays as it is.
     */
    public static String getTranslated(String message) {
        Matcher matcher = HEX.matcher(message);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(sb, "§x" + matcher.group(1).replaceAll("(.)", "§$1"));
        }
        matcher.appendTail(sb);
        return sb.toString().replaceAll("&([0-9a-fk-or])", "§$1");
    }

    /**
     * Hex and & codes become MiniMessage tags, so MiniMessage tags in the text work beside them. As in
     * the legacy form, a colour ends the decorations before it.
     */
    public static Component toComponent(String message) {
        Matcher matcher = SECTION.matcher(getTranslated(message));
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            String tag;
            if (matcher.group(1) != null) {
                tag = "<reset><#" + matcher.group(1).replace("§", "") + ">";
            } else {
                LegacyFormat format = LegacyComponentSerializer.parseChar(matcher.group(2).charAt(0));
                if (format.color() != null) {
                    tag = "<reset><" + format.color().asHexString() + ">";
                } else if (format.decoration() != null) {
                    tag = "<" + TextDecoration.NAMES.key(format.decoration()) + ">";
                } else {
                    tag = "<reset>";
                }
            }
            matcher.appendReplacement(sb, tag);
        }
        matcher.appendTail(sb);
        return MiniMessage.miniMessage().deserialize(sb.toString());
    }
}
