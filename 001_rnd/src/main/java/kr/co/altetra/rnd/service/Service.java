/*
 * Sends one request to a server and returns the response body. The input string gets a trailing
 * ";" and is turned into two bodies. The first holds the node's first command and only the keys
 * that the node lists. The second holds the second command and the whole input. For any bind type
 * other than 2, a new connection to the server in ServerInfo carries both bodies. For bind type 2,
 * the caller's packet carries only the second body. Each step is logged with a timestamp through
 * the Manager, and the packet's socket is closed in every case.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.rnd.config.ServiceNode;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.net.Packet;
import kr.co.altetra.rnd.net.TimerSocket;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.PacketStringHelper;
import kr.co.altetra.rnd.util.Timer;

public class Service 
{
	/**
	 * Must be set through setManager before execute runs, because execute logs through it and
	 * builds its socket helper from the Initializer it hands out.
	 */
	private Manager manager;
	private Initializer initVars;
	
	public void setManager(Manager manager)
	{
		this.manager = manager;
		this.initVars = manager.getInitializer();
	}
	
	public Manager getManager()
	{
		return this.manager;
	}
	
	public String execute(Packet packet, String inputString, ServiceNode serviceNode, int cryptoOption, Timer timer, ServerInfo serverInfo) 
		throws IOException, TimeOutException, MalFormattedParamException, Exception
	{
		// Ensures a trailing ";" so both bodies end in a complete key=value pair; for example
		// "A=1;B=2" becomes "A=1;B=2;".
		inputString = PacketStringHelper.adjustPacketString(inputString);
		
		TimerSocket timerSocket = new TimerSocket (this.initVars);
		
		Socket socket = null;
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		
		// Example: command1 "X", key list {"B"}, input "A=1;B=2;" gives "COMMAND=X;B=2;". A null
		// key list copies the whole input, and a listed key missing from the input is written as
		// "B=null;".
		String body1 = new StringBuffer("COMMAND=").append(serviceNode.getCommand1()).append(";").append(PacketStringHelper.makePacketString(serviceNode.getCommand1KeyList(), inputString)).toString();
		// Unlike body1, this one carries every field of the input unchanged.
		String body2 = new StringBuffer("COMMAND=").append(serviceNode.getCommand2()).append(";").append(inputString).toString();
		
		now = new Date();
		getManager().appendMessage(new StringBuffer("input : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> ").append(body2).append(" / ").toString());
	
		try
		{
			if(serviceNode.getBindType() != 2)
			{
				socket = timerSocket.createSocket(serverInfo.getCPMS_IP(), serverInfo.getCPMS_Port(), timer);	
				now = new Date();
				getManager().appendMessage(new StringBuffer("Connection : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> SecIP : ").append(serverInfo.getCPMS_IP()).append(" - SecPort : ").append(serverInfo.getCPMS_Port()).append(" ConnTimeout : ").append(this.initVars.getConnectionTimeout()).append(" / ").toString());
				packet = new Packet(socket, body1, this.initVars);
				// Stored on the shared Initializer before any write, so its getKey() picks key0 or
				// key1 by this sequence; the value stays set after this call returns.
				initVars.setKeySeq(serverInfo.getKey_Seq());
				packet.write(0);
				packet.setBody(body2);
				packet.write(1);
				now = new Date();
				getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> / ").toString());
				packet.read();
				now = new Date ();
				getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> / ").toString());
			}
			else
			{
				// Reuses the caller's packet and its already open socket, so packet must not be
				// null here; body1 is never sent on this path.
				packet.setBody(body2);
				packet.write(1);
				now = new Date();
				getManager().appendMessage(new StringBuffer("Write : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> / ").toString());
				packet.read();
				now = new Date();
				getManager().appendMessage(new StringBuffer("Read : ").append(sdf.format(now)).append(" <").append(System.currentTimeMillis()).append(" ms> / ").toString());
			}
		}
		finally
		{
			// The connection closes whether or not the write and read went through.
			if (packet != null) packet.getSocket().close();
		}
	
		// Reached only when write and read both finished; otherwise their exception propagates
		// after the socket has been closed.
		return packet.getBodyString();
	}
}
