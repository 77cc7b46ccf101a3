package kr.co.altetra.rnd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import kr.co.altetra.rnd.util.Initializer;

public class ErrorsAndLogTest extends GatewayTestSupport {

    @Test
    public void errorsComeBackAsResultAndErrMsg() throws Exception {
        String reply = client().itemSend("ID=CPID;PWD=WRONG;ItemCount=1");
        assertTrue(reply, reply.startsWith("Result = 2 ") && reply.contains("Invalid ID or PWD"));

        reply = client().confirm("ServerInfo=zzzz");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Invalid ServerInfo"));

        reply = new TeleditClient(settingsFolder(KEYS + endpoints(deadPort())).getPath()).itemSend("ItemCount=1");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Socket Connect Exception"));
    }

    @Test
    public void requestAndReplyAreLoggedWithPwdMasked() throws Exception {
        File logdir = temp.newFolder();
        File folder = settingsFolder(KEYS + endpoints(gateway.getPort())
                + "LogIF=Y\nLogdir=" + logdir.getPath() + "\nLogBlindField=PWD\n");
        try {
            new TeleditClient(folder.getPath()).itemSend("ID=CPID;PWD=CPPWD;ItemCount=1");
        } finally {
            Initializer.setLogIF("N");
        }
        String log = new String(Files.readAllBytes(new File(logdir,
                "info." + new SimpleDateFormat("yyMMdd").format(new Date()) + ".log").toPath()), "EUC-KR");
        assertTrue(log, log.contains("COMMAND=ITEMSEND2;ID=CPID;PWD=*****;ItemCount=1;"));
        assertFalse(log, log.contains("CPPWD"));
        assertTrue(log, log.contains("Result=0;ErrMsg=ITEMSEND2 accepted;TID="));
    }
}
