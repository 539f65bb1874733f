package com.brirolio.maplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointTest {
    @Test
    public void jsonRoundTrips() throws Exception {
        PointSAV g = new PointSAV();
        g.type = 2;
        g.suivi = "Modifié";
        g.typologie = "Poteau";
        g.jalon = "GR";
        g.gironde2 = "A11#C4bis#";
        g.photo = "p.jpg";
        PointSAV g2 = new PointSAV(new JSONObject(g.createjson().toString()));
        assertEquals(g.createjson().toString(), g2.createjson().toString());
        assertNull(g2.nature);

        PointSAVseine s = new PointSAVseine();
        s.TYPE = "Banc";
        s.SOUS_TYPE = "";
        s.CAPACITE = 4;
        s.DATE = new Date(1700000000000L);
        s.SOURCE = "Relevé GPS";
        PointSAVseine s2 = new PointSAVseine(new JSONObject(s.createjson().toString()));
        assertEquals(s.createjson().toString(), s2.createjson().toString());
        assertEquals(s.DATE, s2.DATE);
        assertNull(new PointSAVseine(new JSONObject()).DATE);

        PointSAVpatrimoine p = new PointSAVpatrimoine();
        p.NOM = "Eglise";
        p.COMMUNE = "Cabanac";
        p.photo3 = "c.jpg";
        PointSAVpatrimoine p2 = new PointSAVpatrimoine(new JSONObject(p.createjson().toString()));
        assertEquals(p.createjson().toString(), p2.createjson().toString());

        PointX x = new PointX();
        x.photo = "a.jpg";
        x.photo2 = "b.jpg";
        x.sound = "s.mp3";
        x.ttsok = true;
        x.filters = "Saison#été#";
        PointX x2 = new PointX(new JSONObject(x.createjson().toString()));
        assertEquals(x.createjson().toString(), x2.createjson().toString());

        // any JSON, or none, is accepted: another kind's payload gives a blank point
        new PointSAV(x.createjson());
        new PointSAV(null);
        assertNull(new PointX(s.createjson()).photo);
    }

    @Test
    public void pointXKinds() {
        PointX x = new PointX();
        assertTrue(x.isempty());
        x.photo = "a.jpg";
        assertTrue(x.isonlyonepicture() && !x.isdiaporama() && !x.isempty());
        x.sound = "s.mp3";
        assertTrue(x.hassound() && !x.isonlyonepicture());
        x.sound = null;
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
        Parcours p = new Parcours(new JSONObject("{\"Code\":\"AB-1\",\"Name\":\"walk\",\"Desc\":\"#Brand#Nice walk\",\"Prop\":\"dir\",\"Size\":\"2048\"}"));
        assertEquals("AB-1", p.code);
        assertEquals("", p.desclong);
        assertEquals(2048, p.size);
        assertEquals("Nice walk", p.getdesc());
        assertEquals("Brand", p.getcompany());
        p.desc = "plain #text";
        assertEquals("plain #text", p.getdesc());
        assertEquals("", p.getcompany());
        p.desclong = "V2024-01-01#2024-02-01";
        p.link = "https://storage.googleapis.com/tracks-bucket/dir/walk.zip";
        assertEquals("Code=AB-1&Name=walk&Desc=plain+%23text&Desclong=V2024-01-01%232024-02-01"
                + "&Link=https%3A%2F%2Fstorage.googleapis.com%2Ftracks-bucket%2Fdir%2Fwalk.zip&Prop=dir&Size=2048", p.encode());
        Parcours blank = new Parcours();
        assertNull(blank.getdesc());
        assertTrue(blank.encode().startsWith("Code=&Name=&"));
    }
}
