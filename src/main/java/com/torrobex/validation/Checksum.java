package com.torrobex.validation;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

/**
 * Generate a checksum string for a JSON structure. To verify a checksum, generate a checksum and then compare it to the
 * expected checksum.
 * <p>
 * The algorithm is exceedingly simple. Regardless of the structure (object, array, string, number, date) values
 * are converted to strings, therefore the checksum algorithm must take into account date formats and numeric precision.
 * <p>
 * To calculate a checksum, the fields of an object are sorted by name and concatenated along the lines of:
 * <pre>
 * baz=42&foo=bar
 * </pre>
 * The resulting string is returned as the checksum.
 * <p>
 * For an array, the algorithm is the same but with the indexes being used as the keys. For
 * example, take the input array ["foo",null,"bar","baz"]. This would be represented as:
 * <pre>0=foo&1=&2=bar&3=baz</pre>
 * <p>
 * If the top level structure is neither an array or an object, the checksum string will be the structure.
 * <pre>foo</pre>
 */
public class Checksum
{
    public static String chk(ObjectMapper mapper, String json) throws IOException
    {
        StringBuilder builder = new StringBuilder();
        // Public callers always pass false, so their output never contains brackets.
        chk(builder, mapper.readTree(json), false);
        return builder.toString();
    }

    public static String chk(JsonNode node)
    {
        StringBuilder builder = new StringBuilder();
        chk(builder, node, false);
        return builder.toString();
    }

    // With debug set, arrays are wrapped in square brackets and objects in curly braces.
    private static void chk(StringBuilder str, JsonNode currentNode, boolean debug)
    {
        // A null node appends nothing, so a null array element or field still leaves its key. For
        // example, [null,"x"] gives "0=&1=x".
        if(currentNode.isNull()) return;
        if (currentNode.isArray())
        {
            Iterator<JsonNode> it = currentNode.elements();
            if(debug) str.append("[");
            int i = 0;
            while (it.hasNext()) {
                str.append(i).append("=");
                chk(str, it.next(), debug);
                // The separator goes only between entries, so there is no trailing "&". An empty
                // array or object appends nothing.
                if(it.hasNext()) str.append("&");
                i++;
            }
            if(debug) str.append("]");
        }
        else if (currentNode.isObject()) {
            // The tree map orders names by natural String order, which is case-sensitive: "Z"
            // sorts before "a".
            SortedMap<String, JsonNode> m = Maps.newTreeMap();
            for (Iterator<String> names = currentNode.fieldNames(); names.hasNext(); ) {
                String name = names.next();
                JsonNode value = currentNode.get(name);
                m.put(name, value);
            }
            if(debug) str.append("{");
            for(Iterator<Map.Entry<String, JsonNode>> it = m.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> entry = it.next();
                String name = entry.getKey();
                str.append(name).append("=");
                // Nested values are inlined without delimiters unless debug is set. For example,
                // {"a":[1,2]} gives "a=0=1&1=2".
                chk(str, entry.getValue(), debug);
                if(it.hasNext()) str.append("&");
            }
            if(debug) str.append("}");
        }
        else if(currentNode.isTextual())
        {
            // asText gives the raw string without the quotes and escapes that toString would add.
            str.append(currentNode.asText());
        }
        else
        {
            // Numbers and booleans use their JSON text, for example 42 or true.
            str.append(currentNode.toString());
        }
    }
}
