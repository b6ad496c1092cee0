// Stand-in for Paper 1.21's org.bukkit.Sound: only the sound that the default blocker.yml names.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
