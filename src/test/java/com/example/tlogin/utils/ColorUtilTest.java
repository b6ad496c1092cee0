/*
 * Compares ColorUtil's output with literal § strings, checking toComponent by serializing its
 * result back to legacy text.
 */
package com.example.tlogin.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.junit.jupiter.api.Test;

class ColorUtilTest {
    /**
     * Writes hex colours in the same §x plus six § digits form that getTranslated produces, so
     * both methods can be compared as strings.
     */
    private static final LegacyComponentSerializer HEX_LEGACY =
        LegacyComponentSerializer.builder().hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    @Test
    void getTranslatedTurnsHexAndLegacyCodesIntoSectionCodes() {
        assertEquals("§x§0§0§f§f§a§a§lHi §x§F§F§F§F§F§Fthere §cnow & #then",
            ColorUtil.getTranslated("&#00ffaa&lHi #FFFFFFthere &cnow & #then"));
        assertEquals("", ColorUtil.getTranslated(""));
    }

    @Test
    void toComponentColoursHexLegacyAndMiniMessage() {
        assertEquals("§x§0§0§f§f§a§a§lHi §cthere", HEX_LEGACY.serialize(ColorUtil.toComponent("&#00FFAA&lHi &cthere")));
        assertEquals("§x§f§f§0§0§3§3No access", HEX_LEGACY.serialize(ColorUtil.toComponent("<#FF0033>No access</#FF0033>")));
    }
}
