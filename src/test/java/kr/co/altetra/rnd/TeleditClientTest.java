/*
 * Drives itemSend, confirm, deliver and bill through TeleditClient against the shared gateway and
 * checks the fields of each reply. A ServerInfo from itemSend is passed to the later call.
 */
package kr.co.altetra.rnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TeleditClientTest extends GatewayTestSupport {

    @Test
    public void itemSendTwiceThenConfirmEach() throws Exception {
        // The stand-in hands out Key_Seq 0, then 1: both keys are used.
        for (int i = 0; i < 2; i++) {
            String reply = itemSend();
            assertEquals(reply, "0", field(reply, "Result"));
            // The itemSend reply has no TID, and the TID first shows up in the confirm reply.
            assertNull(reply, field(reply, "TID"));
            assertTrue(reply, reply.contains("\nServerInfo = "));

            String confirm = client().confirm("ServerInfo=" + field(reply, "ServerInfo"));
            assertEquals(confirm, "0", field(confirm, "Result"));
            assertTrue(confirm, field(confirm, "TID").startsWith("TID"));
        }
    }

    @Test
    public void deliverDropsTid() throws Exception {
        String reply = client().deliver("ServerInfo=" + field(itemSend(), "ServerInfo"));
        assertEquals(reply, "0", field(reply, "Result"));
        // deliver succeeds but its reply drops the TID.
        assertNull(reply, field(reply, "TID"));
    }

    @Test
    public void billIsUnpaidUntilApproved() throws Exception {
        String serverInfo = "ServerInfo=" + field(itemSend(), "ServerInfo");
        String reply = client().bill(serverInfo);
        assertFalse(reply, "0".equals(field(reply, "Result")));
        assertTrue(reply, field(reply, "ErrMsg").startsWith("Unpaid"));

        // Approval is a flag on the gateway that all tests share, so it stays on for every later
        // bill in this JVM.
        gateway.approveCharges();
        reply = client().bill(serverInfo);
        assertEquals(reply, "0", field(reply, "Result"));
    }
}
