/*
 * Sends one service request to a server over a socket and returns the reply body. execute builds
 * two request bodies from the ServiceNode's commands and the input string, and logs each step with
 * a timestamp through the Manager. Depending on the node's bind type, it then either opens a new
 * connection to the address in ServerInfo or reuses the socket of a Packet the caller supplies.
 * setManager must run before execute, because execute reads the Initializer taken from the
 * Manager.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.config.ServiceNode;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.net.Packet;
import kr.co.altetra.rnd.net.TimerSocket;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.PacketStringHelper;
import kr.co.altetra.rnd.util.StringUtil;
import kr.co.altetra.rnd.util.Timer;

public class Service {
  private Manager manager;
  /**
   * Taken from the Manager in setManager. execute passes it to TimerSocket and Packet and writes
   * the server's key sequence into it, so every other holder of the same Initializer sees that
   * change.
   */
  private Initializer initVars;

  public void setManager(Manager manager) {
    this.manager = manager;
    this.initVars = manager.getInitializer()  ;
  }

  public Manager getManager() {
    return manager;
  }

  /**
   * Writes the request and then blocks on a single read. The socket of the resulting packet is
   * closed before the method returns, even on failure. The packet parameter is used as given only
   * in the BCDS branch; the other branch replaces it with a new Packet on a fresh socket.
   */
  public String execute(Packet packet, String inputString, ServiceNode serviceNode,
      int cryptoOption, Timer timer, ServerInfo serverInfo, String serviceType) throws IOException, TimeOutException,
      MalFormattedParamException, Exception {
    inputString = PacketStringHelper.adjustPacketString(inputString);
    TimerSocket timerSocket = new TimerSocket(initVars);
    Socket socket = null;
    Date now = new Date() ;
    
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS") ;
    
    // Pairs the first command with the input as reshaped by makePacketString using the node's key
    // list, so for a first command X the body starts "COMMAND=X;". body2 instead carries the whole
    // adjusted input after the second command.
    String body1 = new StringBuffer("COMMAND=").append(serviceNode.getCommand1()).append(";")
        .append(PacketStringHelper.makePacketString(serviceNode.getCommand1KeyList(), inputString))
        .toString();
    String body2 = new StringBuffer("COMMAND=").append(serviceNode.getCommand2())
        .append(";").append(inputString).toString();
    
    // SCLIENT 서비스인 경우 COMMAND 필드 제거
    if( "SCLIENT".equals(serviceType) ){
      body2 = PacketStringHelper.deleteElement(body2, "COMMAND");
    }
    now = new Date() ;
    
    // Only body2 is logged, after passing through StringUtil.makeBlind; body1 is never written to
    // the Manager's log.
    getManager().appendMessage(new StringBuffer("input : ").append(sdf.format(now)).append(" / ").append(StringUtil.makeBlind(body2)).append(" / ").toString());
    
    try {
      // Any bind type other than BCDS_BIND opens a new connection, while BCDS_BIND expects the
      // caller's packet to be connected already.
      if (serviceNode.getBindType() != Config.BCDS_BIND) {//일반본딩

        // The connection uses the timer passed in; the connection timeout shown in the next log
        // line comes from the Initializer.
        socket = timerSocket.createSocket(serverInfo.getCPMS_IP(),
            serverInfo.getCPMS_Port(), timer);
      
        now = new Date() ;      
      
        getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now)).append(" SecIP : ").append(serverInfo.getCPMS_IP()).append(" - SecPort : ").append(serverInfo.getCPMS_Port()).append(" ConnTimeout : ").append(initVars.getConnectionTimeout()).append(" / ").toString());

        packet = new Packet(socket, body1, initVars);

        // Stored before the encoded write, so the shared Initializer holds the server's key
        // sequence when the encoded body goes out.
        initVars.setKeySeq(serverInfo.getKey_Seq());

        // The first body is sent in plain form. The same Packet is then given body2 and sends it
        // encoded, and one read follows both writes.
        packet.write(Packet.PLAIN);
        packet.setBody(body2);
        packet.write(Packet.ENCODED);
        now = new Date() ;      
        getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" / ").toString());
        packet.read();
      
        now = new Date() ;      
        getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" / ").toString());

      } else { //예약본딩

        // Only the second body is sent here: the plain first exchange is skipped and the key
        // sequence is left unchanged.
        packet.setBody(body2);
        packet.write(Packet.ENCODED);
        now = new Date() ;      
        getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" / ").toString());
        packet.read();
      
        now = new Date() ;      
        getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" / ").toString());

      }
    } finally {
      // The connection closes whether or not the write and read went through.
      if (packet != null)
        packet.getSocket().close();
    }
    // Returns the body read into the packet. If the write or the read threw, the exception
    // propagates after the socket is closed.
    return packet.getBodyString();
  }

}
