/*
 * Checks Config's routing: retrieveOldCommand maps a Command name to one of the old command
 * groups, and getServiceNode picks a ServiceNode from the request text. A decodable ServerInfo
 * gives a node with no bind and the SENDTID command. An ID and PWD alone give a BCDS bind with the
 * SENDCPID command.
 */
package kr.co.altetra.rnd.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kr.co.altetra.rnd.service.ServerInfo;

public class ConfigTest {
    private final Config config = Config.getInstance();

    @Test
    public void retrieveOldCommandMapsSecondCommandsAndFallsBackToSclient() {
        // Names ending in 2, and BILL_CANCEL, map to their old commands, while anything unknown,
        // even null, falls back to SCLIENT.
        assertEquals(Config.ITEMSEND, config.retrieveOldCommand("ITEMSEND2"));
        assertEquals(Config.CANCEL, config.retrieveOldCommand("BILL_CANCEL"));
        assertEquals(Config.DELIVER, config.retrieveOldCommand("DELIVER"));
        assertEquals(Config.SCLIENT, config.retrieveOldCommand("NCONFIRM"));
        assertEquals(Config.SCLIENT, config.retrieveOldCommand(null));
    }

    @Test
    public void sclientNodeIsMadeFromTheRequest() throws Exception {
        // This request has no ServerInfo, so getServiceNode gives a BCDS bind that sends SENDCPID
        // with the itemSend keys and answers in OPTION1 form.
        ServiceNode bind = config.getServiceNode(Config.SCLIENT, "Command=NQUERY;ID=a;PWD=b;");
        assertEquals(Config.BCDS_BIND, bind.getBindType());
        assertEquals("SENDCPID", bind.getCommand1());
        assertArrayEquals(Config.itemSendList, bind.getCommand1KeyList());
        assertEquals(Config.OPTION1, bind.getOutputType());

        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setCPMS_IP("localhost");
        serverInfo.setCPMS_Port(1);
        serverInfo.setTID("T1");
        // A ServerInfo from create(), with CPMS address and TID set, gives a node that needs no
        // bind and sends SENDTID with the sendTID keys.
        ServiceNode noBind = config.getServiceNode(Config.SCLIENT, "ServerInfo=" + serverInfo.create() + ";");
        assertEquals(Config.NO_BIND, noBind.getBindType());
        assertEquals("SENDTID", noBind.getCommand1());
        assertEquals("", noBind.getCommand2());
        assertArrayEquals(Config.sendTIDList, noBind.getCommand1KeyList());
        assertEquals(Config.OPTION3, noBind.getOutputType());

        // A valid ServerInfo keeps the request off the BCDS even with ID and PWD.
        noBind = config.getServiceNode(Config.SCLIENT, "ID=a;PWD=b;ServerInfo=" + serverInfo.create() + ";");
        assertEquals(Config.NO_BIND, noBind.getBindType());
    }
}
