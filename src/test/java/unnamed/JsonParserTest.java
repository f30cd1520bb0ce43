package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class JsonParserTest {

    static void assertMalformed(String json) {
        try {
            new JsonParser(json);
            fail("accepted " + json);
        } catch (JsonException expected) {
        }
    }

    @Test
    public void readsNestedValuesAndRendersThemBack() throws Exception {
        JsonParser p = new JsonParser(" { \"a\" : [1, {\"b\":\"c\"}, [true, null]], \"n\": -2.5, \"f\": false, \"s\": \"x\" } ");
        assertEquals("[1,{\"b\":\"c\"},[true,null]]", p.getString("a"));
        assertEquals("-2.5", p.getString("n"));
        assertEquals("false", p.getString("f"));
        assertEquals("x", p.getString("s"));
    }

    @Test
    public void anEmptySlotIsNullAndATrailingCommaEndsTheArray() throws Exception {
        JsonParser p = new JsonParser("{\"a\":[1,,2],\"b\":[1,2,],\"c\":[],\"d\":[,1]}");
        assertEquals("[1,null,2]", p.getString("a"));
        assertEquals("[1,2]", p.getString("b"));
        assertEquals("[]", p.getString("c"));
        assertEquals("[null,1]", p.getString("d"));
    }

    @Test
    public void escapesAreReadAndWritten() throws Exception {
        JsonParser p = new JsonParser("{\"s\":\"q\\\"b\\\\s\\/n\\nt\\tu\\u0041\"}");
        assertEquals("q\"b\\s/n\nt\tuA", p.getString("s"));
        assertEquals("\"q\\\"b\\\\s/n\\nt\\tuA\\u0001\"", JsonParser.toJson(p.getString("s") + "\u0001"));
    }

    @Test
    public void aMissingMemberThrows() throws Exception {
        try {
            new JsonParser("{\"url\":\"u\"}").getString("image");
            fail();
        } catch (JsonException expected) {
            assertTrue(expected.getMessage().indexOf("image") >= 0);
        }
    }

    @Test
    public void malformedTextThrows() {
        assertMalformed("[1,2]");
        assertMalformed("{\"a\":[1 2]}");
        assertMalformed("{\"a\":\"open");
        assertMalformed("{\"a\" 1}");
        assertMalformed("{\"a\":1");
        assertMalformed("{\"a\":tru}");
    }
}
