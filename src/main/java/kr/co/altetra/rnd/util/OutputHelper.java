/*
 * Reshapes a reply string according to an output option, then turns its ';' separators into line
 * breaks and trims the result.
 */
package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.service.ServerInfo;

public class OutputHelper {
  public static String getOutput(
    String output,
    int option,
    ServerInfo serverInfo)
    throws MalFormattedParamException {

    output = PacketStringHelper.adjustPacketString(output);

    switch (option) {
      case Config.OPTION4 :
        break;
      case 0 :
        break;
      case Config.OPTION1 ://정상 성공시(본딩요청의 경우)
        // Stores the reply's TID in serverInfo and appends the text from serverInfo.create() after
        // "ServerInfo = ". TID is then removed from the visible output.
        serverInfo.setTID(PacketStringHelper.getString(output, "TID"));
        output = new StringBuffer(String.valueOf(output))
          .append("ServerInfo = ")
          .append(serverInfo.create().trim())
          .toString();
        output = PacketStringHelper.deleteElement(output, "TID");
        break;

      case Config.OPTION2 ://정상 성공시(본딩요청이 아닐경우)
        output = PacketStringHelper.deleteElement(output, "TID");
        // case 3 처리로 이어짐
      case Config.OPTION3 :
        output = PacketStringHelper.deleteElement(output, "Command");
        break;

    }
    
    // For example, "A=1;B=2;" ends up as two lines, "A=1" and "B=2", after the trim.
    output = output.replace(';','\n');
    
    return output.trim();

  }
}
