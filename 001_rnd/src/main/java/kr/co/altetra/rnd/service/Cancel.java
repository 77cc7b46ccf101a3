/*
 * Sends a BILL_CANCEL request on a bound BCDS connection and returns the raw reply body. It opens
 * one socket of its own and fills a missing ID or PWD in inputParam from the Initializer defaults.
 * It then lets Bind2 open and bind a second connection and writes the encoded request on that
 * Packet. The finally block closes both sockets whether the request succeeds or fails.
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

public class Cancel {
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
	
	//CMS서버에 결제 취소를 요청하는 Bean
	public String cancel(String inputParam,Timer timer) throws MalFormattedParamException, TeleditClientException, IOException, TimeOutException,BindException, Exception{

		//소켓 클래스 생성
		TimerSocket timerSocket = new TimerSocket(initVars);		
		//bind2 객체 가져오기
		Bind2 bind2 = new Bind2();
		// Bind2 gets the same manager so it reads the same Initializer and logs through the same
		// manager.
		bind2.setManager(manager);
		
			
			
		String BCDS_IP = initVars.getBCDSIP();
		int BCDS_Port = initVars.getBCDSPort();
		
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");	
		
		//BCDS서버에 접속
		Socket socket = timerSocket.createSocket(BCDS_IP, BCDS_Port, timer);
		Packet packet = null;
		try{
			now = new Date();
			getManager().appendMessage(new StringBuffer("Connection : ")
					.append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> FirIP : ")
					.append(BCDS_IP).append(" - FirPort : ").append(BCDS_Port).append(" ConnTimeout : ")
					.append(initVars.getConnectionTimeout()).append(" / ").toString());
			
			//CPID, CPPWD
			String CPID = PacketStringHelper.getString(inputParam, "ID");
			String CPPWD = PacketStringHelper.getString(inputParam, "PWD");
		
			//파라메터에 CPID CPPWD가 없을경우 초기화 값에서 기본값을 가져온다.
			if(CPID==null){
				CPID = initVars.getCPID();
				// Defaults are appended as key=value; pairs, so an inputParam of A=1; with no ID
				// becomes A=1;ID= followed by the default CPID and a semicolon.
				inputParam = new StringBuffer(String.valueOf(inputParam)).append("ID=").append(CPID).append(";").toString(); 
			}
			if(CPPWD==null){
				CPPWD = initVars.getCPPWD();
				inputParam = new StringBuffer(String.valueOf(inputParam)).append("PWD=").append(CPPWD).append(";").toString();
			}
		
		
			// Bind2 returns only after both bind rounds report Result 0; if it throws, it has
			// already closed its own socket and packet stays null.
			packet = bind2.bind(CPID, CPPWD,timer);
		
			// The whole inputParam, including any appended defaults, follows the command name in
			// the encoded body.
			packet.setBody(new StringBuffer("Command=BILL_CANCEL;")
					.append(inputParam)
					.toString());
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("input : ")
					.append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> ")
					.append(inputParam).append(" / ").toString());
		
			packet.write(Packet.ENCODED);
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Write : ")
					.append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> / ")
					.toString());
		
			packet.read();
		
			now = new Date();
			getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <")
					.append(System.currentTimeMillis()).append(" ms> / ").toString());
		
			// The reply is returned without checking its Result, so callers must parse it
			// themselves.
			return packet.getBodyString();
		}finally{
			//취소 성공 여부와 관계없이 두 연결을 모두 닫는다.
			socket.close();
			if(packet!=null) packet.getSocket().close();
		}
		
		
	}

}
