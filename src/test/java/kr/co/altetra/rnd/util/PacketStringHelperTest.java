/*
 * Checks that deleteElement matches keys exactly, case included.
 */
package kr.co.altetra.rnd.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PacketStringHelperTest {

    @Test
    public void deleteElementDropsExactlyTheNamedKeyAndKeepsTheRestInOrder() {
        // Deleting ID must leave CPID, and deleting COMMAND must leave Command, and the result
        // ends with ';'.
        String param = "COMMAND=;Command=NCONFIRM;CPID=a;ID=b;TID=c;ServerInfo = x=y";
        assertEquals("Command=NCONFIRM;CPID=a;TID=c;ServerInfo = x=y;",
                PacketStringHelper.deleteElement(PacketStringHelper.deleteElement(param, "ID"), "COMMAND"));
    }
}
