package kr.co.altetra.rnd;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

import gateway.GatewayStub;
import kr.co.altetra.rnd.util.PacketStringHelper;

/**
 * Starts the gateway stand-in on a free port and writes the settings that point the library at it.
 */
public abstract class GatewayTestSupport {
    protected static final String KEYS = "Key0=firstkey\nKey1=otherkey\nID=CPID\nPWD=CPPWD\n";

    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    protected static GatewayStub gateway;
    protected static File settings;

    @BeforeClass
    public static void startGateway() throws IOException {
        gateway = new GatewayStub(0, new File(settingsFolder(KEYS), "info.properties").getPath());
        gateway.start();
        settings = settingsFolder(KEYS + endpoints(gateway.getPort()));
    }

    @AfterClass
    public static void stopGateway() throws IOException {
        gateway.close();
    }

    protected static File settingsFolder(String lines) throws IOException {
        File folder = temp.newFolder();
        Writer writer = new FileWriter(new File(folder, "info.properties"));
        writer.write(lines);
        writer.close();
        return folder;
    }

    protected static String endpoints(int port) {
        return "NCMS_IP=127.0.0.1\nNCMS_PORT=" + port + "\nBCDS_IP=127.0.0.1\nBCDS_PORT=" + port + "\n";
    }

    protected static int deadPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        // Nothing listens on the port once it is closed, though another process could take it
        // before the test connects.
        return socket.getLocalPort();
    }

    protected static TeleditClient client() {
        return new TeleditClient(settings.getPath());
    }

    protected static String field(String reply, String key) throws Exception {
        // Replies use "\n" between fields because OutputHelper turns ";" into newlines. An absent
        // key gives null.
        return PacketStringHelper.getString(reply, key, "\n");
    }

    protected static String itemSend() {
        return client().itemSend("ID=CPID;PWD=CPPWD;ItemType=Amount;ItemCount=1;DstAddr=01000000000");
    }

    /** Sends the request twice and fails if the second leaves more files or sockets open than before it. */
    protected static void assertConnectionsClosed(Callable<String> request) throws Exception {
        request.call(); // the first call also opens the jars of the classes it loads
        long before = openFiles();
        request.call();
        // The stand-in closes its side of a connection a moment after the client.
        for (int i = 0; i < 60 && openFiles() > before; i++) {
            // The wait is at most 60 × 50 ms, which is 3 s.
            Thread.sleep(50);
        }
        assertTrue(openFiles() + " open, " + before + " before", openFiles() <= before);
    }

    private static long openFiles() {
        // The cast works only where the JVM provides the Unix bean, so these checks fail with
        // ClassCastException elsewhere.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }
}
