/*
 * Binds a client to one of two configured servers in two request/reply rounds over a socket opened
 * by TimerSocket under the caller's Timer. The first round is sent plain and must come back with
 * Result 0 and a Key_Seq of 0 or 1. That Key_Seq is stored on the shared Initializer. The second
 * round is sent encoded and carries the password. For bind type 1 the connection is closed and the
 * reply's server address goes into the caller's ServerInfo; for type 2 the open Packet itself is
 * handed back.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
	 * Set only through setManager, which must run before bind, since bind reads addresses and
	 * defaults from initVars and logs through the manager.
	 */
	private Manager manager;
	private Initializer initVars;
	
	//Manager 객체 저장
	public void setManager(Manager manager){
		this.manager = manager;
		this.initVars = manager.getInitializer();
	}
	//Manager 객체 얻기
	public Manager getManager(){
		return this.manager;
	}
	
	
	/* 
	 * 바인드를 시도하는 서비스 모듈 
	 * \param item: Manager로 부터 받은 Query문
	 * \exception BindException: 바인드 시도 중 예외가 발생하면 실패
	 * 
	 * \param Bindtype : 바인드 타입에 따라서 설정된 CMS서버와 바인드를 시도한다.
	 * 					   1: NCMS , 2:BCDS, 나머지는 에러를 발생시킨다.
	 * 
	 * \return NCMS는 바인드가 성공한 쿼리를, BCDS는 바인드된 Packet을 반환한다.
	 * 
	 */
	public Object bind(String item,ServiceNode serviceNode,Timer timer,ServerInfo serverInfo) throws MalFormattedParamException,IOException, TimeOutException, TeleditClientException, BindException, Exception {
		// Returns a String for bind type 1 and a Packet for type 2, so callers must check the
		// type; for type 2 closing the Packet's socket is the caller's job.
		String value = null;
		String _IP = null;
		int _PORT = 0;
		String _COMMAND = null;
		// Only types 1 and 2 are accepted; any other value throws before connecting, and that
		// exception's message reads Result = 0 with ErrMsg = null.
		if(serviceNode.getBindType() == 1){
			_IP = initVars.getNCMSIP();
			_PORT = initVars.getNCMSPort();
			_COMMAND = "Command=NCMS;CPID=";
		}else if(serviceNode.getBindType() == 2){
			_IP = initVars.getBCDSIP();
			_PORT = initVars.getBCDSPort();
			_COMMAND = "Command=BIND1;ID=";	
		}else{
			throw new TeleditClientException();
		}
		
		
		initVars.getTimeoutLimit();
		initVars.getKey0();
		initVars.getKey1();
		
		//CPID, CPPWD
		String ID = PacketStringHelper.getString(item, "ID");
		String PWD = PacketStringHelper.getString(item, "PWD");

		if(ID==null){
			item = PacketStringHelper.adjustPacketString( item );
			ID = initVars.getCPID();
			item += new StringBuffer("ID=").append(ID).toString();
		}
		if(PWD==null){
			item = PacketStringHelper.adjustPacketString( item );
			PWD = initVars.getCPPWD();
			item += new StringBuffer("PWD=").append(PWD).toString();
		}
		item = PacketStringHelper.adjustPacketString( item );
		
		//기본 값
		int keySeq = initVars.getKey_seq();	
		String TID = null;
		//클래스 생성
		TimerSocket timerSocket = new TimerSocket(initVars);
		
		String body=null;
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		Socket socket = null;
		boolean bound = false;
		
		try {
			// TimerSocket may throw TimeOutException here if too little of the caller's time
			// budget remains.
			socket = timerSocket.createSocket(_IP, _PORT, timer);

			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> FirIP : ")
					.append(_IP).append(" - FirPort : ").append(_PORT)
					.append(" ConnTimeout : ").append(initVars.getConnectionTimeout())
					.append(" / ").toString());
			
			String command = new StringBuffer(_COMMAND).append(ID).append(";Version=").append("J1.1.7").append(".").append("14111").toString();
				
			Packet packet = new Packet(socket, command, initVars);
			packet.write(Packet.PLAIN);
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
			packet.read();
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
			body = packet.getBodyString();
	
			// Any Result other than 0 aborts with the server's Result code and ErrMsg text.
			switch(PacketStringHelper.getInt(body, "Result")){
				case 0:
					break;
				default:
					throw new TeleditClientException(PacketStringHelper.getInt(body, "Result"), PacketStringHelper.getString(body, "ErrMsg"));											
			}

			// A reply with Key_Seq=2, for example, throws BindException; 0 or 1 replaces the
			// Initializer's value before the encoded round.
			keySeq = PacketStringHelper.getInt(body, "Key_Seq");

			//키값은 무조건 0,1로만 사용되어야한다. 다른 값들이 입력되면 에러를 발생하게 된다.
			if(keySeq!=0 && keySeq!=1){
				throw new BindException("Bind Exception - Key Seq must 0 or 1!");
			}
			
			initVars.setKeySeq(keySeq);

			//NCMS를 통해 바인드를 시도한다면
			if( serviceNode.getBindType() == 1 ){
				
				// Type 1 sends only the password in the second round; type 2 repeats ID and PWD
				// with Mode=0.
				_COMMAND = new StringBuffer("Command=NCMS;CPPWD=").append(PWD).toString();

			}else if(serviceNode.getBindType() == 2 ){

				_COMMAND = new StringBuffer("Command=BIND2;ID=").append(ID).append(";PWD=").append(PWD)
							.append(";Mode=0").append(";Version=").append("J1.1.7").append(".").append("14111").toString();	
				
			}
			
			// setBody resets msglen to the new command's length, which the preceding read had
			// overwritten.
			packet.setBody(_COMMAND);
			packet.write(Packet.ENCODED);
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
			packet.read();
			
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
			
			body = packet.getBodyString();
					
			switch(PacketStringHelper.getInt(body, "Result")){
			case 0:
				break;
			default:
				throw new TeleditClientException(PacketStringHelper.getInt(body, "Result"), PacketStringHelper.getString(body, "ErrMsg"));
			}							
			
			//NCMS는 결과의 IP와 PORT를 serverInfo에 저장하고 item에 Key Seq 값을 추가한다.
			if(serviceNode.getBindType() == 1){		
				// The type 1 connection ends here; the reply's IP and PORT go into serverInfo and
				// Key_Seq is appended to item.
				socket.close();
				serverInfo.setCPMS_IP(PacketStringHelper.getString(body, "IP"));
				serverInfo.setCPMS_Port(PacketStringHelper.getInt(body, "PORT"));
				item += new StringBuffer("Key_Seq=").append(keySeq).toString();
			}else if(serviceNode.getBindType() == 2){
				// Marking the bind as done keeps the finally block from closing the socket the
				// returned Packet still uses.
				bound = true;
				return packet;
			}

		} catch (MalFormattedParamException e) {
			e.printStackTrace();
			throw e;
		}catch(UnknownHostException e){
			e.printStackTrace();
			throw e;
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}catch(Exception e){
			e.printStackTrace();
			throw e;		
		}finally{
			//실패한 바인드는 소켓을 닫는다. 반환된 Packet의 소켓만 열린 채로 남는다.
			if(socket!=null && !bound) socket.close();
		}
		
		// Reached only for type 1.
		return item;

	}
}
