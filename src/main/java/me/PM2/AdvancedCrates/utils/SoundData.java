/*
 * Holds an XSound with its volume and pitch, and plays it at a location to a single player,
 * looking up the platform sound through XSeries on each play.
 */
package me.PM2.AdvancedCrates.utils;

import com.cryptomorin.xseries.XSound;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A configured sound with its volume and pitch.
 */
public class SoundData {
    private final XSound sound;
    private final float volume, pitch;

    public SoundData(XSound sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public void playTo(Player player, Location location) {
        player.playSound(location, sound.parseSound(), volume, pitch);
    }
}
