/*
 * Checks that DbEntityProcessor turns a class's DbEntity annotation into a DbTableParseResult,
 * copying its table name, added version and indices, and returns null for a class without the
 * annotation.
 */
package com.heytap.baselib.database.annotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.heytap.baselib.database.annotation.parse.result.DbTableParseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbEntityProcessorTest {

    @DbEntity(tableName = "hosts", addedVersion = 2, indices = {"url"})
    static class HostRow {
    }

    @Test
    public void processReadsDbEntityOrGivesNull() {
        DbTableParseResult result = new DbEntityProcessor().process(HostRow.class);
        assertEquals("hosts", result.getTableName());
        assertEquals(2, result.getAddedVersion());
        assertArrayEquals(new String[]{"url"}, result.getIndices());
        // String carries no DbEntity annotation, so process gives null rather than a result filled
        // with defaults.
        assertNull(new DbEntityProcessor().process(String.class));
    }
}
