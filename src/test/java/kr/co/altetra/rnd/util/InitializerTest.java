/*
 * Checks that a fresh Initializer with no Key_Seq set gives Key0's bytes from getKey.
 */
package kr.co.altetra.rnd.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class InitializerTest {

    @Test
    public void withNoKeySeqSetTheKeyIsKey0() throws Exception {
        Initializer initializer = new Initializer();
        assertArrayEquals(initializer.getKey0().getBytes(), initializer.getKey());
    }
}
