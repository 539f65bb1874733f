package com.brirolio.gamelib;

/** Rules of the names used by a game's sequences. */
public class Prog {
    /** Letters, digits and _ only, not empty, no digit first. */
    public static boolean nameok(String name) {
        return name != null && name.matches("[\\p{L}_][\\p{L}\\p{Nd}_]*");
    }
}
