package me.PM2.AdvancedCrates.gui;

/**
 * Marks a menu whose slots take items freely: the listener routes only its page buttons.
 */
public interface DragAndDrop {
}
