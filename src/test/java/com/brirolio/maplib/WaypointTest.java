/*
 * Checks how Waypoint reads its comment field, where a prefix picks the form of the Base64 text
 * after it. "#$" holds a Gironde SAV payload, "#${Name}" a named SAV form, "##" a PointX payload
 * and "#*" a single photo path. Plain text and unprefixed Base64 still count as a comment but give
 * no JSON and no photo name. A broken payload gives null rather than throwing.
 */
package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaypointTest {
    /**
     * NO_WRAP keeps line breaks out of the Base64 text, so the whole payload follows the prefix on
     * one line.
     */
    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    static Waypoint wpt(String cmt) {
        // The waypoint is built with null, so only cmt differs between cases.
        Waypoint w = new Waypoint(null);
        w.cmt = cmt;
        return w;
    }

    @Test
    public void cmtPrefixes() throws Exception {
        Waypoint gironde = wpt("#$" + b64("{\"type\":2,\"photo\":\"g.jpg\"}"));
        assertTrue(gironde.isjsonsav() && !gironde.isjsonx() && gironde.hascomment());
        assertEquals("Gironde", gironde.jsonsavtype());
        assertEquals(2, gironde.givejson().getInt("type"));
        // Photo index 0 reads "photo"; the later cases show index 1 reading "photo2" and index 2
        // reading "photo3".
        assertEquals("g.jpg", gironde.hasphotoname(0));
        assertNull(gironde.hasphotoname(1));

        // The name between the braces becomes the SAV type, here "Seine", and the JSON follows the
        // closing brace.
        Waypoint seine = wpt("#${Seine}" + b64("{\"TYPE\":\"Banc\"}"));
        assertTrue(seine.isjsonsav());
        assertEquals("Seine", seine.jsonsavtype());
        assertEquals("Banc", seine.givejson().getString("TYPE"));
        Waypoint patrimoine = wpt("#${Patrimoine}" + b64("{\"NOM\":\"Eglise\",\"photo2\":\"p2.jpg\"}"));
        assertEquals("Patrimoine", patrimoine.jsonsavtype());
        assertEquals("p2.jpg", patrimoine.hasphotoname(1));

        Waypoint x = wpt("##" + b64("{\"photo\":\"a.jpg\",\"photo3\":\"c.jpg\"}"));
        assertTrue(x.isjsonx() && !x.isjsonsav());
        assertNull(x.jsonsavtype());
        assertEquals("c.jpg", x.hasphotoname(2));

        // After "#*" the payload is a path, not JSON: givejson gives null and the path itself is
        // photo 0.
        Waypoint one = wpt("#*" + b64("images/one.jpg"));
        assertFalse(one.isjsonx() || one.isjsonsav());
        assertNull(one.givejson());
        assertEquals("images/one.jpg", one.hasphotoname(0));
        assertNull(one.hasphotoname(1));

        // old form and plain text: no JSON, no photo name, still a comment
        Waypoint old = wpt(b64("\u00ff\u00d8 jpeg bytes"));
        Waypoint plain = wpt("just a description");
        for (Waypoint w : new Waypoint[] {old, plain}) {
            assertTrue(w.hascomment());
            assertNull(w.givejson());
            assertNull(w.hasphotoname(0));
            assertFalse(w.isjsonsav() || w.isjsonx());
        }
        Waypoint none = wpt(null);
        assertFalse(none.hascomment());
        assertNull(none.givejson());
        // a broken payload gives no JSON rather than an exception
        assertNull(wpt("##not base64 {").givejson());
        // A named prefix without its closing brace also gives null.
        assertNull(wpt("#${Seine").givejson());
    }
}
