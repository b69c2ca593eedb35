/*
 * Exercises the lenient value parsers that ApiParser gives its subclasses, through an anonymous
 * subclass whose parseApiResponse only returns an empty AppData. Text that fails to parse as a
 * number yields 0 or the default passed in, and the strings "NULL" and "null" yield the default or
 * null.
 */
package com.quavodor.mnframework.application.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quavodor.mnframework.application.model.data.AppData;

import org.junit.Test;

public class ApiParserTest {

    /** An app's parser, using the rules it inherits. */
    private final ApiParser parser = new ApiParser() {
        @Override
        public AppData parseApiResponse(String jsonResponse, String dataType) {
            return new AppData();
        }
    };

    @Test
    public void unparsableValuesFallBackToDefaults() {
        assertEquals(12, parser.parseInt("12"));
        assertEquals(0, parser.parseInt("12a"));
        assertEquals(7, parser.parseInt(null, 7));
        assertEquals(1.5f, parser.parseFloat("1.5"), 0f);
        assertEquals(0f, parser.parseFloat("abc"), 0f);
        // An empty string counts as unparsable too, so the given 2f comes back.
        assertEquals(2f, parser.parseFloat("", 2f), 0f);
        assertEquals("x", parser.parseString("x", "default"));
        assertEquals("default", parser.parseString("NULL", "default"));
        assertNull(parser.parseString("null"));
    }
}
