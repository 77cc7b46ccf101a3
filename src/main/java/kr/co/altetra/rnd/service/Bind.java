/*
 * Performs a two-step handshake with either the NCMS or the BCDS server, chosen by the service
 * node's bind type, and fills in ID and PWD from the Initializer when the input string lacks them.
 * setManager must be called first, because it supplies the Manager that receives the timing
 * messages and the Initializer that holds addresses, credentials and the key sequence. The first
 * request is written plain, and its reply must carry an E_OK Result and a Key_Seq of 0 or 1, which
 * is stored back into the Initializer. The second request carries the password and is written
 * encoded. An NCMS bind stores the returned IP, port and key sequence in the ServerInfo and
 * returns the extended input string, while a BCDS bind returns the still-open Packet.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.rnd.config.AckResult;
import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.config.ServiceNode;
import kr.co.altetra.rnd.exception.BindException;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.net.Packet;
import kr.co.altetra.rnd.net.TimerSocket;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.PacketStringHelper;
import kr.co.altetra.rnd.util.Timer;

public class Bind {
	/**
	 * Receives the timing lines logged during a bind and supplies the Initializer.
	 */
	private Manager manager;
	private Initializer initVars;
	
	/**
	 * Manager 및 Initializer 셋팅
	 * @param manager
	 */
	public void setManager(Manager manager) {
		// bind dereferences initVars without a null check, so this setter has to run before any
		// bind call.
		this.manager = manager;
		this.initVars = manager.getInitializer();
	}
	
	/**
	 * Manager 반환
	 * @return
	 */
	public Manager getManager(){
		return manager;
	}
	
	/**
	 * 서비스 별 Node에 따른 관련 서비스 접속
	 * @param inputParam
	 * @param serviceNode
	 * @param timer
	 * @param serverInfo
	 * @return Object
	 * @throws MalFormattedParamException
	 * @throws IOException
	 * @throws TimeOutException
	 * @throws TeleditClientException
	 * @throws BindException
	 * @throws Exception
	 */
	public Object bind(String inputParam, ServiceNode serviceNode, Timer timer, ServerInfo serverInfo)
			throws MalFormattedParamException, IOException, TimeOutException, TeleditClientException, BindException,
			Exception {
		
		String fstIP = null;
		int fstPort = 0;
		String str = null;
		
		
		// Only the two known bind types go on, and any other type is rejected before a socket is
		// opened. str holds the start of the first request, and the CPID is appended to it later.
		if (serviceNode.getBindType() == Config.NCMS_BIND) {
			fstIP = initVars.getNCMSIP();
			fstPort = initVars.getNCMSPort();
			str = "Command=NCMS;CPID=";
		} else if (serviceNode.getBindType() == Config.BCDS_BIND) {
			fstIP = initVars.getBCDSIP();
			fstPort = initVars.getBCDSPort();
			str = "Command=BIND1;ID=";
		} else {
			throw new TeleditClientException();
		}
		
		// A missing ID or PWD is taken from the Initializer and appended to inputParam, after
		// adjustPacketString is applied to the string before each append.
		String CPID = PacketStringHelper.getString(inputParam, "ID");
		String CPPWD = PacketStringHelper.getString(inputParam, "PWD");
		
		if (CPID == null) {
			inputParam = PacketStringHelper.adjustPacketString(inputParam);
			CPID = initVars.getCPID();
			inputParam = new StringBuffer(String.valueOf(inputParam)).append("ID=").append(CPID).toString();
		}
		
		if (CPPWD == null) {
			inputParam = PacketStringHelper.adjustPacketString(inputParam);
			CPPWD = initVars.getCPPWD();
			inputParam = new StringBuffer(String.valueOf(inputParam)).append("PWD=").append(CPPWD).toString();
		}
		
		inputParam = PacketStringHelper.adjustPacketString(inputParam);	
		// This starting value is replaced by the first reply's Key_Seq before it is used.
		int keySeq = initVars.getKey_seq();
		
		TimerSocket timerSocket = new TimerSocket(initVars);
		
		String out = null;
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");		
		Socket socket = null;
		// bound becomes true only on the BCDS success path, which tells the finally block to leave
		// the socket open for the returned Packet.
		boolean bound = false;
		
		try {
			socket = timerSocket.createSocket(fstIP, fstPort, timer);
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now))
					.append(" FirIP : ").append(fstIP).append(" - FirPort : ").append(fstPort)
					.append(" ConnTimeout : ").append(initVars.getConnectionTimeout())
					.append(" / ").toString());
			
			// For a BCDS bind with CPID "A" this builds "Command=BIND1;ID=A;Version=J1.2.7.11111".
			// For NCMS the same ID goes after "Command=NCMS;CPID=".
			String command = new StringBuffer(str).append(CPID).append(";Version=").append("J1.2.7").append(".").append("11111").toString();
			Packet packet = new Packet(socket, command, initVars);
			packet.write(Packet.PLAIN);
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now))
					.append(" / ").toString());
			
			packet.read();
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now))
					.append(" / ").toString());
			
			out = packet.getBodyString();
			
			// Any Result other than E_OK in the first reply becomes a TeleditClientException
			// carrying the server's Result and ErrMsg.
			switch(PacketStringHelper.getInt(out, "Result"))
			{
			case AckResult.E_OK:		
				keySeq = PacketStringHelper.getInt(out, "Key_Seq");
				
				// A Key_Seq outside 0 and 1 aborts the bind before the Initializer is updated. For
				// example, a reply with Key_Seq=2 throws here.
				if(!(keySeq == 0 || keySeq == 1))
					throw new BindException("Bind Exception - Key Seq must 0 or 1!");
				
				initVars.setKeySeq(keySeq);
				
				// The second request differs by type: NCMS sends only the password, while BCDS
				// repeats ID and version and adds PWD and Mode=0. Both are written ENCODED.
				if (serviceNode.getBindType() == Config.NCMS_BIND) {
					str = new StringBuffer("Command=NCMS;CPPWD=").append(CPPWD).toString();
				} else if (serviceNode.getBindType() == Config.BCDS_BIND) {
					str = new StringBuffer("Command=BIND2;ID=").append(CPID)
							.append(";PWD=").append(CPPWD).append(";Mode=0").append(";Version=")
							.append("J1.2.7").append(".").append("11111").toString();
				}
				packet.setBody(str);
				packet.write(Packet.ENCODED);
				
				now = new Date();
				getManager().appendMessage(new StringBuffer("Write : ")
						.append(sdf.format(now)).append(" / ").toString());
				
				packet.read();
				
				now = new Date();
				getManager().appendMessage(new StringBuffer("Read : ")
						.append(sdf.format(now)).append(" / ").toString());
				
				out = packet.getBodyString();
				
				switch(PacketStringHelper.getInt(out, "Result")) {
				case AckResult.E_OK:
					if (serviceNode.getBindType() == Config.NCMS_BIND) {
						// The NCMS connection is closed before returning. The caller reads the
						// CPMS address and key sequence from serverInfo and receives inputParam
						// with "Key_Seq=" and the value appended.
						socket.close();
						
						serverInfo.setCPMS_IP(PacketStringHelper.getString(out, "IP"));
						serverInfo.setCPMS_Port(PacketStringHelper.getInt(out, "PORT"));
						serverInfo.setKey_Seq(keySeq);
						
						inputParam = new StringBuffer(String.valueOf(inputParam)).append("Key_Seq=").append(keySeq).toString();
						
						return inputParam; // NCMS 후 CPMS IP / Port / Key_Seq 는 serverInfo 에 저장
					}
					else if (serviceNode.getBindType() == Config.BCDS_BIND) {
						// Ownership of the open socket passes to the caller along with the packet,
						// and the caller has to close it after use.
						bound = true;
						return packet; // 관련 서비스 사용 후 close 같이 필요! 
					}
				default:
					throw new TeleditClientException(PacketStringHelper.getInt(out, "Result"),
						PacketStringHelper.getString(out, "ErrMsg"));
				}
			default:
				throw new TeleditClientException(PacketStringHelper.getInt(out, "Result"),
						PacketStringHelper.getString(out, "ErrMsg"));
			}
		} catch(MalFormattedParamException e){
			// Each handler prints the stack trace and rethrows the same exception unchanged. The
			// finally block still runs, so the socket is closed on every failure.
			e.printStackTrace();
			throw e;
		} catch(UnknownHostException e){
			e.printStackTrace();
			throw e;
		} catch(IOException e){
			e.printStackTrace();
			throw e;
		} catch(Exception e){
			e.printStackTrace();
			throw e;
		} finally {
			// A failed bind closes its socket; only the packet handed to the caller keeps one open.
			if (socket != null && !bound)
				socket.close();
		}
	}  
}
