/*
 * SlidingArray(10, 3) starts at index 10 and holds three items.
 */
package org.renvivel.dfslog;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SlidingArrayTest {

    @Test
    void appendPastCapacitySlidesAndPrependDropsTheHighest() {
        SlidingArray s = new SlidingArray(10, 3);
        for (int i = 0; i < 5; i++) {
            s.append("a" + i);
        }
        // Five appends fill indices 10 to 14, but only the last three are kept, giving 12 to 14.
        assertEquals(12, s.startIndex());
        assertEquals(14, s.endIndex());
        assertEquals("a2", s.get(12));
        assertEquals("a4", s.get(14));
        assertNull(s.get(11));
        assertNull(s.get(15));

        // Prepending puts p at 11 and drops a4 from the top, leaving 11 to 13.
        s.prepend("p");
        assertEquals(11, s.startIndex());
        assertEquals(13, s.endIndex());
        assertEquals("p", s.get(11));
        assertEquals("a3", s.get(13));
        assertNull(s.get(14));
    }
}
