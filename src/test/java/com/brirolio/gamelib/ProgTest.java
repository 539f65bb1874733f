package com.brirolio.gamelib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProgTest {
    @Test
    public void nameok() {
        for (String s : new String[] {"a", "_x1", "Etape_2", "été3"}) assertTrue(s, Prog.nameok(s));
        for (String s : new String[] {"", null, "2a", "a b", "a-b", "a.b", "é!"}) assertFalse(s, Prog.nameok(s));
    }
}
