package g.e0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringHelpersTest {
    @Test
    public void replaceCoversEveryMatchCaseAndTheEmptyPattern() {
        assertEquals("a+b+c", d_2.replace("a-b-c", "-", "+", false));
        assertEquals("x.x.", d_2.replace("aB.Ab.", "ab", "x", true));
        assertEquals("aB.Ab.", d_2.replace("aB.Ab.", "ab", "x", false));
        assertEquals("-a-b-", d_2.replace("ab", "", "-", false));
        assertEquals("x-b-c", d_2.replaceFirst("a-b-c", "a", "x", false));
    }

    @Test
    public void comparisonsHonourIgnoreCaseAndNull() {
        assertTrue(d_2.startsWith("Hello", "hE", true));
        assertFalse(d_2.startsWith("Hello", "hE", false));
        assertTrue(d_2.equals(null, null, false));
        assertFalse(d_2.equals(null, "a", true));
        assertTrue(d_2.equals("ABC", "abc", true));
        assertEquals("key", d_2.substringBefore("key=value", "=", "none"));
        assertEquals("none", d_2.substringBefore("key", '=', "none"));
    }
}
