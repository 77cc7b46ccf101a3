/*
 * A stand-in for the payment gateway, which can't be had here: a plain replacement, not the real
 * service. One port plays the NCMS (merchant bind), the CPMS (requests) and the BCDS (cancels).
 * Frames are a 4-byte length, a 4-byte flag (0 plain, 1 DES/ECB over the zero-padded body under
 * Key0 or Key1) and the body. Charges are answered unpaid until a test calls approveCharges().
 *
 *   java -cp target/classes stubs/gateway/GatewayStub.java PORT SETTINGS
 */
package gateway;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kr.co.altetra.rnd.config.AckResult;

public class GatewayStub implements Runnable {
    private static final int PLAIN = 0;
    private static final int ENCODED = 1;

    private final Properties settings = new Properties();
    private final ServerSocket server;
    private final Map<String, Integer> tidKeySeqs = new HashMap<String, Integer>();
    private int binds = 0;
    private int lastTid = 0;
    private volatile boolean chargesApproved = false;

    public GatewayStub(int port, String settingsFile) throws IOException {
        InputStream in = new FileInputStream(settingsFile);
        try {
            settings.load(in);
        } finally {
            in.close();
        }
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        GatewayStub stub = new GatewayStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("Gateway stand-in listening on " + stub.getPort());
        stub.run();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The only way to have charges answered Result=0; for tests. */
    public void approveCharges() {
        chargesApproved = true;
    }

    public void start() {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    public void close() throws IOException {
        server.close();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                });
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            String first = read(in, 0);
            String command = field(first, "Command");
            if ("NCMS".equals(command) || "BIND1".equals(command)) {
                int keySeq;
                synchronized (this) {
                    keySeq = binds++ % 2;
                }
                write(out, "Result=0;Key_Seq=" + keySeq, PLAIN, keySeq);
                String second = read(in, keySeq);
                String id = "NCMS".equals(command) ? field(first, "CPID") : field(second, "ID");
                String pwd = "NCMS".equals(command) ? field(second, "CPPWD") : field(second, "PWD");
                if (!settings.getProperty("ID").equals(id) || !settings.getProperty("PWD").equals(pwd)) {
                    write(out, "Result=" + AckResult.E_AUTH_FAIL + ";ErrMsg=Invalid ID or PWD", ENCODED, keySeq);
                } else if ("NCMS".equals(command)) {
                    write(out, "Result=0;IP=" + InetAddress.getLoopbackAddress().getHostAddress()
                            + ";PORT=" + getPort(), ENCODED, keySeq);
                } else {
                    write(out, "Result=0", ENCODED, keySeq);
                    while (true) {
                        write(out, answer(read(in, keySeq), keySeq), ENCODED, keySeq);
                    }
                }
            } else {
                int keySeq = 0;
                String given = field(first, "Key_Seq");
                if ("0".equals(given) || "1".equals(given)) {
                    keySeq = Integer.parseInt(given);
                } else {
                    synchronized (this) {
                        Integer recorded = tidKeySeqs.get(field(first, "TID"));
                        if (recorded != null) {
                            keySeq = recorded.intValue();
                        }
                    }
                }
                write(out, answer(read(in, keySeq), keySeq), ENCODED, keySeq);
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private synchronized String answer(String request, int keySeq) {
        String command = field(request, "Command");
        if (command == null) {
            command = field(request, "COMMAND");
        }
        String tid = field(request, "TID");
        if (tid != null && !tidKeySeqs.containsKey(tid)) {
            return "Result=" + AckResult.E_NO_SESSION + ";ErrMsg=No session for TID " + tid;
        }
        if (command != null && command.endsWith("BILL") && !chargesApproved) {
            return "Result=" + AckResult.E_SYSFAIL + ";ErrMsg=Unpaid: this stand-in approves no charge";
        }
        if (tid == null) {
            tid = "TID" + (++lastTid);
            tidKeySeqs.put(tid, Integer.valueOf(keySeq));
        }
        return "Result=0;ErrMsg=" + command + " accepted;TID=" + tid;
    }

    private String read(DataInputStream in, int keySeq) throws Exception {
        int length = in.readInt();
        int flag = in.readInt();
        byte[] body = new byte[length];
        in.readFully(body);
        if (flag != PLAIN) {
            body = crypt(Cipher.DECRYPT_MODE, body, keySeq);
        }
        String message = new String(body).trim();
        System.out.println("request: " + message);
        return message;
    }

    private void write(DataOutputStream out, String message, int flag, int keySeq) throws Exception {
        byte[] body = message.getBytes();
        if (flag != PLAIN) {
            body = crypt(Cipher.ENCRYPT_MODE, Arrays.copyOf(body, (body.length + 7) / 8 * 8), keySeq);
        }
        out.writeInt(body.length);
        out.writeInt(flag);
        out.write(body);
        out.flush();
    }

    private byte[] crypt(int mode, byte[] body, int keySeq) throws Exception {
        String key = settings.getProperty(keySeq == 1 ? "Key1" : "Key0");
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(), "DES"));
        return cipher.doFinal(body);
    }

    private static String field(String message, String key) {
        String[] elements = message.split(";");
        for (int i = 0; i < elements.length; i++) {
            int index = elements[i].indexOf('=');
            if (index > 0 && elements[i].substring(0, index).trim().equals(key)) {
                return elements[i].substring(index + 1).trim();
            }
        }
        return null;
    }
}
