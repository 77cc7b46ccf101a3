/*
 * Classifies a request parameter string and chooses the command, key list and output option for
 * it. Each public method upper-cases the stored parameter and reads named fields from it through
 * PacketStringHelper, so later calls see the upper-cased text. A request counts as bonded only
 * when it has neither a decryptable SERVERINFO field nor an IP and PORT pair, but does carry both
 * ID and PWD. That same ID and PWD test also selects the command, the key list and the default
 * output option.
 */
package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;

public class InputHelper {

  private String inputparameter = "";

  public InputHelper(String inputparameter) {
    this.inputparameter = inputparameter;
  }

  /**
   * Decodes the hex SERVERINFO field and decrypts it with the fixed key into a 2000-byte buffer.
   * It is valid only when the decrypted text holds IP, PORT, TID and KEY_SEQ. A missing SERVERINFO
   * returns false, while malformed hex throws from HexaHelper.
   */
  private boolean isServerInfoValidCheck()
    throws MalFormattedParamException, TeleditClientException {

    boolean isValid = false;
    if (inputparameter == null || inputparameter.trim().length() == 0) {
      return false;
    }

    inputparameter = inputparameter.toUpperCase();

    String serverInfo =
      PacketStringHelper.getString(inputparameter, "SERVERINFO");

    if (serverInfo == null)
      return false;

    byte[] dehexaByte = HexaHelper.getDeHexaDumpBytes(serverInfo);
    byte tempByte[] = new byte[2000];
    // The length passed to decrypt comes from the decoded byte count through getEncodedLength, not
    // from the buffer size.
    int byteLength = Cryptography.getEncodedLength(dehexaByte.length);

    Cryptography.decrypt(
      tempByte,
      dehexaByte,
      Cryptography.FIXED_KEY,
      byteLength);
    // Trimming removes the zero bytes left in the unfilled part of the buffer, because trim strips
    // every character up to a space.
    serverInfo = new String(tempByte);
    serverInfo = serverInfo.trim().toUpperCase();
    String ip = PacketStringHelper.getString(serverInfo, "IP");
    String port = PacketStringHelper.getString(serverInfo, "PORT");
    String TID = PacketStringHelper.getString(serverInfo, "TID");
    String key_seq = PacketStringHelper.getString(serverInfo, "KEY_SEQ");

    if (ip != null && port != null && TID != null && key_seq != null)
      isValid = true;
    return isValid;

  }

  public boolean IsBindCheck()
    throws MalFormattedParamException, TeleditClientException {

    boolean isBind = false;

    if (inputparameter == null || inputparameter.trim().length() == 0)
      return false;

    this.inputparameter = inputparameter.toUpperCase();

    //일반타입
    if (isServerInfoValidCheck())
      return false;
    // A plain IP and PORT pair also marks a direct connection, so ID and PWD are consulted only
    // when neither form is present.
    String ip = PacketStringHelper.getString(inputparameter, "IP");
    String port = PacketStringHelper.getString(inputparameter, "PORT");

    if (ip != null && port != null) {
      return false;
    }
    //타입 2일경우
    String id = PacketStringHelper.getString(inputparameter, "ID");
    String pwd = PacketStringHelper.getString(inputparameter, "PWD");

    if (id != null && pwd != null) {
      isBind = true;
    }

    return isBind;
  }

  /**
   * ID and PWD together select SENDCPID; anything else, including only one of the two, selects
   * SENDTID. Empty input returns null.
   */
  public String GetCommand()
    throws MalFormattedParamException, TeleditClientException {

    if (inputparameter == null || inputparameter.trim().length() == 0)
      return null;

    inputparameter = inputparameter.toUpperCase();

    String id = PacketStringHelper.getString(inputparameter, "ID");
    String pwd = PacketStringHelper.getString(inputparameter, "PWD");

    if (id != null && pwd != null) {
      return "SENDCPID";
    } else {
      return "SENDTID";
    }
  }

  /**
   * Uses the same ID and PWD test as GetCommand, so the returned key list matches the chosen
   * command.
   */
  public String[] GetCommandKeyList()
    throws MalFormattedParamException, TeleditClientException {

    if (inputparameter == null || inputparameter.trim().length() == 0)
      return null;

    inputparameter = inputparameter.toUpperCase();

    String id = PacketStringHelper.getString(inputparameter, "ID");
    String pwd = PacketStringHelper.getString(inputparameter, "PWD");

    if (id != null && pwd != null)
      return Config.itemSendList;
    else
      return Config.sendTIDList;
  }

  /**
   * An OUTPUTOPTION that parses as an integer wins. Otherwise the default is OPTION1 with ID and
   * PWD and OPTION3 without them, and empty input gives OPTION4; for example, "OUTPUTOPTION=X"
   * fails to parse and falls back to the default.
   */
  public int GetOutputOption()
    throws MalFormattedParamException, TeleditClientException {

    if (inputparameter == null || inputparameter.trim().length() == 0)
      return Config.OPTION4;

    inputparameter = inputparameter.toUpperCase();

    int outputType = 0;

    boolean outputTypeFlag = false;

    String id = PacketStringHelper.getString(inputparameter, "ID");
    String pwd = PacketStringHelper.getString(inputparameter, "PWD");
    String outputOption =
      PacketStringHelper.getString(inputparameter, "OUTPUTOPTION");

    if (outputOption != null) {
      try {
        outputType = Integer.parseInt(outputOption);
        outputTypeFlag = true;
      } catch (NumberFormatException e) {
        //무시하고 넘어갑니다.
      }
    }

    if (id != null && pwd != null) //타입1
      return outputTypeFlag ? outputType : Config.OPTION1;
    else
      return outputTypeFlag ? outputType : Config.OPTION3;
  }

}
