/*
 * Holds the CPMS address, TID and key sequence for one request, and converts them to and from an
 * opaque token. create formats "IP=..; Port=..; TID=..; Key_Seq=.." text, encrypts it with
 * Cryptography's fixed key and hex-dumps the bytes. setServerInfo reverses the hex dump and the
 * decryption, then parses the same keys back into the fields. Manager fills an instance either
 * from a ServerInfo parameter or through the setters, then passes it to the bind, service and
 * output helpers. EncodedTID is only stored and returned here.
 */
package kr.co.altetra.rnd.service;

import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.util.Cryptography;
import kr.co.altetra.rnd.util.HexaHelper;
import kr.co.altetra.rnd.util.PacketStringHelper;

public class ServerInfo {

    private String CPMS_IP;

    private int CPMS_Port;

    private String TID;

    private String EncodedTID;

    private int Key_Seq;

    public String create() {
        String serverInfo = "IP=" + CPMS_IP + "; " + "Port=" + CPMS_Port + "; " + "TID=" + TID + "; "
                + "Key_Seq=" + Key_Seq;
        byte[] serverInfoByte = serverInfo.getBytes();

        // Encrypts into a 2000-byte scratch buffer, and only the length that encrypt reports is
        // copied into newByte before the hex dump.
        byte[] tempByte = new byte[2000];
        int byteLength = Cryptography.encrypt(tempByte, serverInfoByte, Cryptography.FIXED_KEY, serverInfoByte.length);

        byte[] newByte = new byte[byteLength];
        for (int i = 0; i < byteLength; i++) {
            newByte[i] = tempByte[i];
        }
        serverInfo = HexaHelper.getHexaDump(newByte);
        return serverInfo.trim();
    }

    public void setServerInfo(String serverInfo) throws MalFormattedParamException, TeleditClientException {
        // Hexa Dump

        byte[] dehexaByte = HexaHelper.getDeHexaDumpBytes(serverInfo);

        // 복호화
        byte[] tempByte = new byte[2000];

        // The decrypt length is derived from the decoded byte count through getEncodedLength, not
        // from the hex text length.
        int byteLength = Cryptography.getEncodedLength(dehexaByte.length);

        Cryptography.decrypt(tempByte, dehexaByte, Cryptography.FIXED_KEY, byteLength);

        // The string spans the whole 2000-byte buffer, and trim removes the trailing zero bytes
        // because it strips every char at or below U+0020.
        serverInfo = new String(tempByte);
        serverInfo = serverInfo.trim();

        // Parses the same keys that create writes.
        CPMS_IP = PacketStringHelper.getString(serverInfo, "IP");
        CPMS_Port = PacketStringHelper.getInt(serverInfo, "Port");
        TID = PacketStringHelper.getString(serverInfo, "TID");
        Key_Seq = PacketStringHelper.getInt(serverInfo, "Key_Seq");
        return;
    }

    public String getCPMS_IP() {
        return CPMS_IP;
    }

    public int getCPMS_Port() {
        return CPMS_Port;
    }

    public String getEncodedTID() {
        return EncodedTID;
    }

    public int getKey_Seq() {
        return Key_Seq;
    }

    public String getTID() {
        return TID;
    }

    public void setCPMS_IP(String cpmsIp) {
        CPMS_IP = cpmsIp;
    }

    public void setCPMS_Port(int cpmsPort) {
        CPMS_Port = cpmsPort;
    }

    public void setEncodedTID(String encodedTid) {
        EncodedTID = encodedTid;
    }

    public void setKey_Seq(int keySeq) {
        Key_Seq = keySeq;
    }

    public void setTID(String tid) {
        TID = tid;
    }

}
