package kr.co.altetra.rnd;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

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
        return socket.getLocalPort();
    }

    protected static TeleditClient client() {
        return new TeleditClient(settings.getPath());
    }

    protected static String field(String reply, String key) throws Exception {
        return PacketStringHelper.getString(reply, key, "\n");
    }

    protected static String itemSend() {
        return client().itemSend("ID=CPID;PWD=CPPWD;ItemType=Amount;ItemCount=1;DstAddr=01000000000");
    }
}
