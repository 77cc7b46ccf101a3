/*
 * Cancels a transaction on the BCDS server. It opens its own connection to BCDS, fills a missing
 * ID or PWD from the Initializer, and binds through Bind2 using the same Timer. It then sends
 * "Command=BILL_CANCEL;" followed by the input string over the bound packet and returns the reply
 * body. The directly opened socket and the bound packet's socket are both closed when the method
 * returns or fails.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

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
 * 거래 취소
 */
public class Cancel {
	private Manager manager;
	private Initializer initVars;
	
	public void setManager(Manager manager) {
		this.manager = manager;
		this.initVars = manager.getInitializer();
	}
	
	public Manager getManager(){
		return manager;
	}
	
	public String cancel(String inputParam, Timer timer)
			throws MalFormattedParamException, TeleditClientException, IOException,
			TimeOutException, BindException, Exception {
		TimerSocket timerSocket = new TimerSocket(initVars);
		Bind2 bind2 = new Bind2();
		bind2.setManager(manager);
			
		String BCDS_IP = initVars.getBCDSIP();
		int BCDS_Port = initVars.getBCDSPort();
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss SSS");	

		Socket socket = timerSocket.createSocket(BCDS_IP, BCDS_Port, timer);
		Packet packet = null;
		try {
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now))
					.append(" FirIP : ").append(BCDS_IP).append(" - FirPort : ").append(BCDS_Port)
					.append(" ConnTimeout : ").append(initVars.getConnectionTimeout())
					.append(" / ").toString());
		
			String CPID = PacketStringHelper.getString(inputParam, "ID");
			String CPPWD = PacketStringHelper.getString(inputParam, "PWD");
		
			// These appends end with ";" so the body stays semicolon-separated. For example,
			// "X=1;" without an ID becomes "X=1;ID=A;".
			if (CPID == null) {
				CPID = initVars.getCPID();
				inputParam = new StringBuffer(String.valueOf(inputParam)).append("ID=").append(CPID).append(";").toString();
			}
		
			if (CPPWD == null) {
				CPPWD = initVars.getCPPWD();
				inputParam = new StringBuffer(String.valueOf(inputParam)).append("PWD=").append(CPPWD).append(";").toString();
			}
		
			// Bind2 opens a second connection and returns only after both bind steps succeed. Its
			// exceptions propagate from here, and the finally block still closes the first socket.
			packet = bind2.bind(CPID, CPPWD, timer);
		
			// The cancel request reuses the bound packet and is written encoded on the session
			// Bind2 established. An example body is "Command=BILL_CANCEL;X=1;ID=A;PWD=P;".
			packet.setBody(new StringBuffer("Command=BILL_CANCEL;").append(inputParam).toString());
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("input : ").append(sdf.format(now))
					.append(" / ").toString());
		
			packet.write(Packet.ENCODED);
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now))
					.append(" / ").toString());
	
			packet.read();
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now))
					.append(" / ").toString());
	
			// The reply body is returned as it is, and its Result is not checked in this method.
			return packet.getBodyString();
		} finally {
			// Both connections close whether the cancel went through or not.
			socket.close();
			// packet stays null when bind2.bind throws, so in that case only the first socket is
			// closed.
			if (packet != null)
				packet.getSocket().close();
		}
	}
}
