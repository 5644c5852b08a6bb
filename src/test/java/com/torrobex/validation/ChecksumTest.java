/*
 * Tests pin down how Checksum.chk flattens JSON into one string of name=value pairs joined by "&",
 * whether the input is raw text or an already-parsed tree.
 */
package com.torrobex.validation;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class ChecksumTest
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static String chk(String json) throws IOException
    {
        return Checksum.chk(MAPPER, json);
    }

    @Test
    public void textSortsObjectFieldsByName() throws IOException
    {
        assertEquals("baz=42&foo=bar", chk("{\"foo\":\"bar\",\"baz\":42}"));
    }

    @Test
    public void treeReadByMapper() throws IOException
    {
        assertEquals("a=x&b=true", Checksum.chk(MAPPER.readTree("{\"b\":true,\"a\":\"x\"}")));
    }

    @Test
    public void fieldOrderIsCaseSensitive() throws IOException
    {
        // Expects "Z" before "a" because uppercase letters sort earlier in plain character order.
        assertEquals("Z=2&a=1", chk("{\"a\":1,\"Z\":2}"));
    }

    @Test
    public void arraysAreKeyedByIndex() throws IOException
    {
        // The null element keeps its index but contributes an empty value.
        assertEquals("0=foo&1=&2=bar&3=baz", chk("[\"foo\",null,\"bar\",\"baz\"]"));
        assertEquals("", chk("[]"));
        assertEquals("", chk("{}"));
    }

    @Test
    public void nestedValuesAreInlined() throws IOException
    {
        // The nested array is flattened and placed after "a=" unescaped, so its "&" is
        // indistinguishable from a top-level separator.
        assertEquals("a=0=1&1=2", chk("{\"a\":[1,2]}"));
    }

    @Test
    public void topLevelScalarsAreTheirText() throws IOException
    {
        assertEquals("a\"b", chk("\"a\\\"b\""));
        assertEquals("1.5", chk("1.5"));
        assertEquals("true", chk("true"));
        // Top-level null yields an empty string, like the empty containers above.
        assertEquals("", chk("null"));
    }

    @Test
    public void malformedJsonThrows()
    {
        assertThrows(IOException.class, () -> chk("{\"a\":"));
    }
}
