package com.telvevik.manager.page;

/**
 * The selected slide-menu entry, kept across activity restarts.
 */
public class MenuState {
    public static int menu;
}
