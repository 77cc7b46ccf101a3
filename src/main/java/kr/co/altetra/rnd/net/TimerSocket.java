/*
 * Opens a socket whose connect and read timeouts are cut to fit the time left on a shared Timer.
 * It throws TimeOutException when less than the minimum processing time remains before or after
 * connecting. Time spent is added to the timer after each step.
 */
package kr.co.altetra.rnd.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.Timer;

public class TimerSocket {
	
	private Initializer initVars;
	private boolean timerStarted=false;
	private long timeout;

	public TimerSocket(Initializer initVars){
		this.initVars = initVars;
	}
	
	public Socket createSocket(String IP,int port,Timer timer) throws SocketTimeoutException, IOException,TimeOutException{
		Socket socket;
		
		// A fresh instance starts the timer; on a later call the same instance first books the
		// time used since its last call.
		if(!timerStarted)
			timer.start();
		else{
			timer.stopAndAddUsedTime();
			timer.start();
		}	
		
		if(timer.getMarginTime() < initVars.getMinProcessTime()){
			throw new TimeOutException();
		}
			
		
		// The connect timeout is the smaller of the remaining margin and the configured connection
		// timeout.
		if(timer.getMarginTime() >= initVars.getConnectionTimeout())
			timeout = initVars.getConnectionTimeout();
		else
			timeout = timer.getMarginTime();
		
		
		socket = new Socket();
		socket.connect(new InetSocketAddress(IP,port), getTimeout(timeout));
		socket.setSoTimeout(getTimeout(timeout));
		
		timer.stopAndAddUsedTime();
		timer.start();
		
		if(timer.getMarginTime() < initVars.getMinProcessTime()){
			System.out.println(new StringBuffer("Margin time : ")
					.append(timer.getMarginTime()));
			System.out.println(new StringBuffer("MinProcessTime : ")
					.append(initVars.getMinProcessTime()));
			socket.close();
			throw new TimeOutException();
		}
			
		
		// After connecting, the read timeout becomes the smaller of the margin and the timeout
		// limit.
		if(timer.getMarginTime() >= initVars.getTimeoutLimit())
			timeout = initVars.getTimeoutLimit();
		else
			timeout = timer.getMarginTime();
		
		socket.setSoTimeout(getTimeout(timeout));
		
		timer.stopAndAddUsedTime();
		timer.start();
		
		timerStarted=true;
		
		return socket;
		
	}
	
	/**
	 * Treats the value as seconds, so 30 becomes 30000 ms; a value whose millisecond form reaches
	 * Integer.MAX_VALUE gives -1.
	 */
	private int getTimeout(long timeout){
		int result = -1;
		if(timeout*1000 < Integer.MAX_VALUE)
			result = (int)timeout*1000;
		return result;
	}
	
	public static void main(String[] args) {

	}

}
