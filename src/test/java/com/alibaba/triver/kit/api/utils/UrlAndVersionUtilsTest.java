/*
 * Checks two pure helpers. URL query parsing keeps only keys that have a non-empty value, and
 * leaves values encoded unless asked to decode them. Version comparison works segment by segment
 * as numbers, counts missing segments as zero, and treats any malformed version as neither bigger
 * nor smaller.
 */
package com.alibaba.triver.kit.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlAndVersionUtilsTest {

    @Test
    public void urlParamsAreReadFromTheQuery() {
        // "flag" has no '=' and is dropped, which leaves two entries, and the escaped slash in
        // page stays "%2F".
        Map<String, String> params = URLUtils.getUrlParams("https://m.example.com/app?appId=3000&page=pages%2Findex&flag");
        assertEquals(2, params.size());
        assertEquals("3000", params.get("appId"));
        assertEquals("pages%2Findex", params.get("page"));

        // Passing true decodes the value, so "%2F" comes back as "/".
        assertEquals("pages/index", URLUtils.getUrlParams("https://m.example.com/app?page=pages%2Findex", true).get("page"));
    }

    @Test
    public void badUrlsGiveNoParams() {
        assertTrue(URLUtils.getUrlParams(null).isEmpty());
        assertTrue(URLUtils.getUrlParams("").isEmpty());
        assertTrue(URLUtils.getUrlParams("https://m.example.com/app").isEmpty());
        // "k=" has an empty value and "flag" has none, so both are dropped and nothing is left.
        assertTrue(URLUtils.getUrlParams("https://m.example.com/app?k=&flag").isEmpty());
    }

    @Test
    public void versionsCompareSegmentBySegment() {
        // Segments compare as numbers, so 10 beats 9 even though "10" sorts before "9" as text.
        assertTrue(VersionCompareUtils.aBiggerThanB("1.10", "1.9"));
        assertTrue(VersionCompareUtils.aSmallerThanB("1.2", "1.2.3"));
        assertFalse(VersionCompareUtils.aSmallerThanB("2.0", "1.9.9"));
        // The missing third segment of "1.2" counts as 0 and matches the ".0".
        assertTrue(VersionCompareUtils.versionIsSame("1.2", "1.2.0"));
        assertTrue(VersionCompareUtils.versionIsSame("1.2.3", "1.2.3"));
    }

    @Test
    public void badVersionsCompareAsNeitherBiggerNorSmaller() {
        assertFalse(VersionCompareUtils.aBiggerThanB(null, "1.0"));
        // An empty segment between the dots makes the version unreadable, so the result is false
        // rather than true.
        assertFalse(VersionCompareUtils.aSmallerThanB("1..2", "1.3.0"));
        assertFalse(VersionCompareUtils.aBiggerThanB("1.x", "1.0"));
        assertFalse(VersionCompareUtils.aSmallerThanB("1.x", "1.0"));
    }
}
