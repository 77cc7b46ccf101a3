/*
 * Binds to the BCDS server only, reading its address from the Initializer and taking the ID and
 * password from the caller. setManager must be called first. A plain BIND1 request is sent, and
 * its reply must report E_OK with a Key_Seq of 0 or 1, which is saved into the Initializer. An
 * encoded BIND2 request follows, and on a second E_OK the method returns the Packet with its
 * socket still open. Any exception after connecting closes the socket and is rethrown.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.rnd.config.AckResult;
import kr.co.altetra.rnd.exception.BindException;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.net.Packet;
import kr.co.altetra.rnd.net.TimerSocket;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.PacketStringHelper;
import kr.co.altetra.rnd.util.Timer;

/**
 * BCDS 와 연결 하는 클래스 
 */
public class Bind2 {
	private Manager manager;
	private Initializer initVars;
	
	/**
	 * Manager 및 Initializer 셋팅
	 * @param manager
	 */
	public void setManager(Manager manager) {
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
	 * BCDS에 바인딩 하는 메소드
	 * @param CPID
	 * @param CPPWD
	 * @param timer
	 * @return Packet
	 * @throws BindException
	 * @throws MalFormattedParamException
	 * @throws IOException
	 * @throws TimeOutException 
	 * @throws TeleditClientException 
	 * @throws Exception 
	 */
	public Packet bind(String CPID, String CPPWD, Timer timer) 
			throws MalFormattedParamException, TeleditClientException, IOException, TimeOutException, BindException, Exception {
		// keySeq is overwritten by the first reply's Key_Seq before it is ever read.
		String BCDS_IP = initVars.getBCDSIP();
		int BCDS_Port = initVars.getBCDSPort();
		int keySeq = initVars.getKey_seq();
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");

		TimerSocket timerSocket = new TimerSocket(initVars);
		
		// The socket is opened outside the try, so a failure to connect propagates without the
		// catch block below being involved.
		Socket socket = timerSocket.createSocket(BCDS_IP, BCDS_Port,
				timer);
		try {

			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now))
					.append(" SecIP : ").append(BCDS_IP).append(" - SecPort : ").append(BCDS_Port)
					.append(" ConnTimeout : ").append(initVars.getConnectionTimeout())
					.append(" / ").toString());

		
			// With CPID "A" the request is "Command=BIND1;ID=A;Version=J1.2.7.11111".
			String command = new StringBuffer("Command=BIND1;ID=").append(CPID).append(";Version=")
					.append("J1.2.7").append(".").append("11111").toString();

			Packet packet = new Packet(socket, command, initVars);
			packet.write(Packet.PLAIN);
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now))
					.append(" / ").toString());

			packet.read();
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now))
					.append(" / ").toString());

			String out = packet.getBodyString();
		
			// A first reply whose Result is not E_OK throws a TeleditClientException that carries
			// the server's Result and ErrMsg.
			switch(PacketStringHelper.getInt(out, "Result"))
			{
			case AckResult.E_OK:
				keySeq = PacketStringHelper.getInt(out, "Key_Seq");

				// Only 0 and 1 are accepted as Key_Seq. A reply with Key_Seq=2 throws here,
				// leaving the Initializer unchanged.
				if(!(keySeq == 0 || keySeq == 1))
					throw new BindException("Bind Exception - Key Seq must 0 or 1!");

				initVars.setKeySeq(keySeq);
			
				// Step two repeats the ID and version, adds the password and Mode=0, and is sent with
				// Packet.ENCODED instead of Packet.PLAIN.
				command = new StringBuffer("Command=BIND2;ID=")
						.append(CPID).append(";PWD=").append(CPPWD).append(";Mode=0").append(";Version=")
						.append("J1.2.7").append(".").append("11111").toString();
				packet.setBody(command);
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
					// The returned packet still owns the open socket, and the caller must close it
					// through packet.getSocket().
					return packet;
				default:
					throw new TeleditClientException(PacketStringHelper.getInt(out, "Result"),
							PacketStringHelper.getString(out, "ErrMsg"));
				}
			default:
				throw new TeleditClientException(PacketStringHelper.getInt(out, "Result"),
						PacketStringHelper.getString(out, "ErrMsg"));
			}
		} catch (Exception e) {
			// A failed bind closes its socket; only a bound packet keeps it open.
			socket.close();
			throw e;
		}
	}
}
