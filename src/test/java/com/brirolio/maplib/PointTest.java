/*
 * Checks the point classes built from JSON. The two SAV forms stay blank when a key or the JSON
 * itself is missing. PointX reports its kind of content from its photo, sound, filter and
 * second-photo fields. Parcours reads its fields from JSON, splits a "#company#text" description
 * and encodes itself as a URL-encoded form.
 */
package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointTest {
    @Test
    public void savFormsWithoutDateOrJsonAreBlank() {
        // An object with no DATE key leaves DATE null rather than failing.
        assertNull(new PointSAVseine(new JSONObject()).DATE);
        // a broken Gironde payload gives no JSON: the form is blank
        assertNull(new PointSAV(null).suivi);
    }

    @Test
    public void pointXKinds() {
        // Each step sets one field and clears it before the next, so each assertion sees one kind
        // of content on top of the photo.
        PointX x = new PointX();
        assertTrue(x.isempty());
        x.photo = "a.jpg";
        assertTrue(x.isonlyonepicture() && !x.isdiaporama() && !x.isempty());
        x.sound = "s.mp3";
        assertTrue(x.hassound() && !x.isonlyonepicture());
        x.sound = null;
        // Filters alone are enough to stop the point from counting as a single picture.
        x.filters = "F#v#";
        assertFalse(x.isonlyonepicture());
        x.filters = null;
        x.photo2 = "b.jpg";
        assertTrue(x.isdiaporama() && !x.isonlyonepicture());
        x.photo2 = null;
        x.photo = "film.mp4";
        assertTrue(x.isvideo() && !x.isonlyonepicture());
        x.photo = "https://example.org";
        assertTrue(x.ishttp() && !x.ispdf() && !x.isonlyonepicture());
        x.photo = "doc.pdf";
        assertTrue(x.ispdf());
    }

    @Test
    public void parcours() throws Exception {
        // Desc "#Brand#Nice walk" splits into company "Brand" and text "Nice walk", Size "2048"
        // becomes the int 2048, and the missing Desclong becomes "".
        Parcours p = new Parcours(new JSONObject("{\"Code\":\"AB-1\",\"Name\":\"walk\",\"Desc\":\"#Brand#Nice walk\",\"Prop\":\"dir\",\"Size\":\"2048\"}"));
        assertEquals("AB-1", p.code);
        assertEquals("", p.desclong);
        assertEquals(2048, p.size);
        assertEquals("Nice walk", p.getdesc());
        assertEquals("Brand", p.getcompany());
        // With no leading "#", the whole text is the description and the company is empty.
        p.desc = "plain #text";
        assertEquals("plain #text", p.getdesc());
        assertEquals("", p.getcompany());
        p.desclong = "V2024-01-01#2024-02-01";
        p.link = "https://storage.googleapis.com/tracks-bucket/dir/walk.zip";
        // Keys come out in a fixed order with form-encoded values: "#" as %23, a space as "+", and
        // ":" and "/" as %3A and %2F.
        assertEquals("Code=AB-1&Name=walk&Desc=plain+%23text&Desclong=V2024-01-01%232024-02-01"
                + "&Link=https%3A%2F%2Fstorage.googleapis.com%2Ftracks-bucket%2Fdir%2Fwalk.zip&Prop=dir&Size=2048", p.encode());
        // A Parcours built without JSON has a null desc, yet encode still writes empty Code and
        // Name values.
        Parcours blank = new Parcours();
        assertNull(blank.getdesc());
        assertTrue(blank.encode().startsWith("Code=&Name=&"));
    }
}
