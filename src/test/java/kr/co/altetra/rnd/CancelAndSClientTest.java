/*
 * Runs TeleditClient's cancel and SClient calls against the gateway that GatewayTestSupport
 * starts, and reads the Result and ErrMsg lines of each reply with field. issuedTid gets a TID the
 * gateway has recorded, so a cancel of it can succeed while a made-up TID gets Result 12. The
 * SClient tests show how the request's fields choose the way: Command=ITEMSEND2, a ServerInfo, an
 * ID with a PWD, or an IP with a PORT.
 */
package kr.co.altetra.rnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CancelAndSClientTest extends GatewayTestSupport {

    /**
     * The itemSend reply carries no TID, so the TID is taken from the confirm that its ServerInfo
     * makes possible.
     */
    private static String issuedTid() throws Exception {
        return field(client().confirm("ServerInfo=" + field(itemSend(), "ServerInfo")), "TID");
    }

    @Test
    public void cancelWithTheSettingsIdAndPwd() throws Exception {
        String reply = client().cancel("TID=" + issuedTid());
        assertEquals(reply, "0", field(reply, "Result"));

        // A TID the gateway never handed out is refused with Result 12.
        reply = client().cancel("TID=NEVERISSUED");
        assertEquals(reply, "12", field(reply, "Result"));
        // Sending the failing cancel twice checks that it leaves no sockets or files open.
        assertConnectionsClosed(() -> client().cancel("TID=NEVERISSUED"));
    }

    @Test
    public void sclientItemSend2TakesTheItemSendWay() throws Exception {
        // Only ITEMSEND2 is given, so the Command alone sends this down the itemSend way.
        String reply = client().SClient("Command=ITEMSEND2;ID=CPID;PWD=CPPWD;ItemCount=1");
        assertEquals(reply, "ITEMSEND2 accepted", field(reply, "ErrMsg"));
        // Only the NCMS way puts the CPMS address into the ServerInfo that confirm needs.
        String confirm = client().confirm("ServerInfo=" + field(reply, "ServerInfo"));
        assertEquals(confirm, "0", field(confirm, "Result"));
    }

    @Test
    public void sclientWithServerInfoKeepsItsCommand() throws Exception {
        String reply = client().SClient("Command=NCONFIRM;ServerInfo=" + field(itemSend(), "ServerInfo"));
        assertEquals(reply, "0", field(reply, "Result"));
        assertEquals(reply, "NCONFIRM accepted", field(reply, "ErrMsg"));
    }

    @Test
    public void sclientWithIdAndPwdGoesOverTheBcdsBind() throws Exception {
        // An ID and PWD with no ServerInfo binds over the BCDS, and the reply still carries a
        // ServerInfo.
        String reply = client().SClient("Command=NQUERY;ID=CPID;PWD=CPPWD;Amount=1");
        assertEquals(reply, "0", field(reply, "Result"));
        assertEquals(reply, "NQUERY accepted", field(reply, "ErrMsg"));
        assertTrue(reply, reply.contains("\nServerInfo = "));
    }

    @Test
    public void sclientBillCancelWithIpAndPortGoesStraightThere() throws Exception {
        // The settings point the NCMS and the BCDS where nothing listens.
        String reply = new TeleditClient(settingsFolder(KEYS + endpoints(deadPort())).getPath())
                .SClient("Command=BILL_CANCEL;IP=localhost;PORT=" + gateway.getPort() + ";TID=NEVERISSUED");
        // Both configured endpoints are on a closed port, so a 12 can only come from the gateway
        // named by IP and PORT in the request.
        assertEquals(reply, "12", field(reply, "Result"));
    }
}
