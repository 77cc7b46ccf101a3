/*
 * Binds to the BCDS server in two rounds on one connection and returns the Packet with its socket
 * still open. The first, plain BIND1 request sends only the CPID; its reply must carry Result 0
 * and a Key_Seq of 0 or 1, which is stored on the shared Initializer. The second, encoded BIND2
 * request sends CPID, CPPWD and Mode=0 and must also return Result 0.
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

public class Bind2 {
	private Manager manager;
	private Initializer initVars;
	
	//Manager 객체 저장
	public void setManager(Manager manager){
		this.manager = manager;
		this.initVars = manager.getInitializer();
	}
	//Manager 객체 얻기
	public Manager getManager(){
		return manager; 
	}
	
	/* 
	 * 바인드를 시도하는 서비스 모듈 
	 * \param CPID : BCDS서버에 바인드를 할 CPID
	 * \param CPPWD : 바인드에 사용될 CPPWD
	 * \exception BindException, MalFormattedParamException, TeleditClientException, IOException, TimeOutException
	 * 
	 * \return packet: 바인드가 성공한 Packet을 반환한다.
	 * 
	 */
	public Packet bind(String CPID,String CPPWD,Timer timer) throws MalFormattedParamException, TeleditClientException, IOException,TimeOutException, BindException, Exception{
		// setManager must have run first, since the address, port and key sequence all come from
		// initVars.
		String BCDS_IP = initVars.getBCDSIP();
		int BCDS_Port = initVars.getBCDSPort();
		initVars.getTimeoutLimit();
		initVars.getKey0();
		initVars.getKey1();
		
		int keySeq = initVars.getKey_seq();	
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		
		
		//Connect BCDS 
		TimerSocket timerSocket = new TimerSocket(initVars);
		// The connect happens outside the try, so a failed or timed-out connect throws with no
		// socket to close.
		Socket socket = timerSocket.createSocket(BCDS_IP, BCDS_Port, timer);
		try{
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ")
					.append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> SecIP : ")
					.append(BCDS_IP).append(" - SecPort : ").append(BCDS_Port).append(" ConnTimeout : ")
					.append(initVars.getConnectionTimeout()).append(" / ").toString());
		
			String command=new StringBuffer("Command=BIND1;ID=").append(CPID).append(";Version=").append("J1.1.7").append(".").append("14111").toString();
			Packet packet = new Packet(socket, command, initVars);
			packet.write(Packet.PLAIN);
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
		
			packet.read();
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
		
			String body=packet.getBodyString();
		
			// The outer default covers a failed BIND1 reply and the inner switch covers BIND2, so
			// each round reports its own Result and ErrMsg.
			switch(PacketStringHelper.getInt(body, "Result")){						
			case 0:
			
				// A Key_Seq other than 0 or 1, say 2, throws BindException, which the catch below
				// answers by closing the socket before rethrowing.
				keySeq = PacketStringHelper.getInt(body, "Key_Seq");

				if(keySeq!=0 && keySeq!=1){
					throw new BindException("Bind Exception - Key Seq must 0 or 1!");
				}
			
				initVars.setKeySeq(keySeq);

				command=new StringBuffer("Command=BIND2;ID=").append(CPID).append(";PWD=").append(CPPWD)
							.append(";Mode=0").append(";Version=").append("J1.1.7").append(".").append("14111").toString();
		
				// setBody resets msglen, which the previous read had overwritten with the reply's
				// length.
				packet.setBody(command);
				packet.write(Packet.ENCODED);
			
				now = new Date();
				getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <")
						.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
				packet.read();
			
				now = new Date();
				getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <")
						.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
				body=packet.getBodyString();
					
				switch(PacketStringHelper.getInt(body, "Result")){
				case 0:
				
					// Success hands the open socket to the caller inside the Packet; the caller
					// must close it.
					return packet;
							
				default:
					throw new TeleditClientException(PacketStringHelper.getInt(body, "Result"), PacketStringHelper.getString(body, "ErrMsg"));			
				}
			default:
				throw new TeleditClientException(PacketStringHelper.getInt(body, "Result"), PacketStringHelper.getString(body, "ErrMsg"));										
			
			}
		}catch(Exception e){
			//바인드에 실패하면 소켓을 닫는다.
			socket.close();
			throw e;
		}
		
		
		
	}	
}
