/*
 * One test parses a fixed JSON string with MWZJsonObject and calls each getter on a present key,
 * an absent key and a key whose value is JSON null.
 */
package com.dralevia.project.quppee;

import com.dralevia.project.quppee.service.MWZJsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The reply reader every caller relies on: absent (or null) keys give null or the fallback, never an exception. */
public class MWZJsonObjectTest extends BackendTestBase {

    @Test
    public void absentKeysGiveNullOrFallback() throws Exception {
        // "n" holds the string "7", yet getInt must return 7. "points" exists only inside "user",
        // so the top-level lookup must fall back to 5.
        MWZJsonObject js = new MWZJsonObject("{\"status\":\"ok\",\"gone\":null,\"n\":\"7\",\"user\":{\"points\":3}}");
        assertEquals("ok", js.getString("status"));
        assertNull(js.getString("msg"));
        // A key whose value is JSON null must read as null, the same as an absent key.
        assertNull(js.getString("gone"));
        assertEquals("-", js.getString("msg", "-"));
        assertEquals(7, js.getInt("n", 0));
        assertEquals(5, js.getInt("points", 5));
        assertEquals(1.5, js.getDouble("rating", 1.5), 0);
        assertFalse(js.getBoolean("favourited", false));
        assertNull(js.getJSONObject("restaurant"));
        assertNull(js.getJSONArray("notify"));
        // Wrapping the nested object in a new MWZJsonObject gives lookups on that object's own
        // keys.
        assertEquals(3, new MWZJsonObject(js.getJSONObject("user")).getInt("points", 0));
    }
}
