/*
 * Checks how failures reach the caller: as a "Result = n" line with an ErrMsg, and not as an
 * exception. It covers a refused login, a bad ServerInfo, a closed port, a connect that is never
 * answered and a reply that is cut short. It checks that a refused bind or a timeout closes the
 * client's socket. It also checks that, with LogIF set, the request and reply are written to a
 * dated log with the PWD masked.
 */
package kr.co.altetra.rnd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.FutureTask;

import org.junit.Test;

import kr.co.altetra.rnd.util.Initializer;

public class ErrorsAndLogTest extends GatewayTestSupport {

    @Test
    public void errorsComeBackAsResultAndErrMsg() throws Exception {
        // A wrong PWD is refused by the gateway with Result 2 and its own ErrMsg.
        String reply = client().itemSend("ID=CPID;PWD=WRONG;ItemCount=1");
        assertTrue(reply, reply.startsWith("Result = 2 ") && reply.contains("Invalid ID or PWD"));

        reply = client().confirm("ServerInfo=zzzz");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Invalid ServerInfo"));

        // The settings point at a port that was freed again at once, so the connect is refused.
        reply = new TeleditClient(settingsFolder(KEYS + endpoints(deadPort())).getPath()).itemSend("ItemCount=1");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Socket Connect Exception"));
    }

    @Test
    public void rejectedBindsCloseTheirConnections() throws Exception {
        // Each call is refused at its bind: itemSend, SClient with ID and PWD, and cancel with ID
        // and PWD.
        assertConnectionsClosed(() -> client().itemSend("ID=CPID;PWD=WRONG;ItemCount=1"));
        assertConnectionsClosed(() -> client().SClient("Command=NQUERY;ID=CPID;PWD=WRONG"));
        assertConnectionsClosed(() -> client().cancel("ID=CPID;PWD=WRONG;TID=T1"));
    }

    @Test(timeout = 10000)
    public void aConnectThatIsNeverAnsweredTimesOut() throws Exception {
        // A backlog of 1 on loopback, and accept is never called.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // With two connections waiting to be accepted its backlog is full, and a third gets no answer.
        for (int i = 0; i < 2; i++) {
            new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        }
        // With Connection_Timeout=1 the connect has to give up well inside the test's 10-second
        // limit.
        String reply = new TeleditClient(settingsFolder(KEYS + endpoints(server.getLocalPort())
                + "Connection_Timeout=1\n").getPath()).itemSend("ItemCount=1");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Socket Timeout Exception"));
        server.close();
    }

    @Test
    public void aReplyCutShortTimesOutAndItsConnectionIsClosed() throws Exception {
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The peer announces a 40-byte plain body, sends 9 bytes of it and waits.
        FutureTask<Boolean> closedByClient = new FutureTask<Boolean>(() -> {
            try (Socket socket = server.accept()) {
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // The frame header says 40 bytes with flag 0, but only the 9 bytes of "Result=0;"
                // follow, so the client waits for 31 more.
                out.writeInt(40);
                out.writeInt(0);
                out.writeBytes("Result=0;");
                // Reading to end of stream returns true once the client closes its socket, and a
                // 5-second silence throws SocketTimeoutException and returns false.
                socket.setSoTimeout(5000);
                while (socket.getInputStream().read() != -1) {
                }
                return true;
            } catch (SocketTimeoutException e) {
                return false;
            }
        });
        new Thread(closedByClient).start();
        // Time_Out_Limit=1 bounds the wait for the rest of the body, and IP and PORT send
        // BILL_CANCEL straight to this socket.
        String reply = new TeleditClient(settingsFolder(KEYS + endpoints(deadPort()) + "Time_Out_Limit=1\n").getPath())
                .SClient("Command=BILL_CANCEL;IP=localhost;PORT=" + server.getLocalPort() + ";TID=T1");
        assertTrue(reply, reply.startsWith("Result = -1 ") && reply.contains("Socket Timeout Exception"));
        // get waits for the peer thread, so true means the client closed the connection after it
        // timed out.
        assertTrue(closedByClient.get());
        server.close();
    }

    @Test
    public void requestAndReplyAreLoggedWithPwdMasked() throws Exception {
        File logdir = temp.newFolder();
        File folder = settingsFolder(KEYS + endpoints(gateway.getPort())
                + "LogIF=Y\nLogdir=" + logdir.getPath() + "\nLogBlindField=PWD\n");
        try {
            new TeleditClient(folder.getPath()).itemSend("ID=CPID;PWD=CPPWD;ItemCount=1");
        } finally {
            // The log switch is set in static state, so it is turned back off even if the call
            // throws, or later tests in the same JVM would also write logs.
            Initializer.setLogIF("N");
        }
        // The log file name carries today's date as yyMMdd, and the file is read as EUC-KR.
        String log = new String(Files.readAllBytes(new File(logdir,
                "info." + new SimpleDateFormat("yyMMdd").format(new Date()) + ".log").toPath()), "EUC-KR");
        // makeBlind swaps each character after "PWD=" for '*', so the five characters of CPPWD
        // become five stars.
        assertTrue(log, log.contains("COMMAND=ITEMSEND2;ID=CPID;PWD=*****;ItemCount=1;"));
        assertFalse(log, log.contains("CPPWD"));
        // The reply is logged as well, with its fields joined by ';'.
        assertTrue(log, log.contains("Result=0;ErrMsg=ITEMSEND2 accepted;TID="));
    }
}
