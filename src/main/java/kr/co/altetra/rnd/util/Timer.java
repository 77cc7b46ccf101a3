package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.exception.TimeOutException;

/**
 * 최대 타임아웃을 주어지게 되면 작업 타임을 체크하여 셋팅해 놓은 Timeout 시간을 넘지 않게 한다.
 */
public class Timer 
{
	private long timeout;
	private long usedTime;
	private long initTime;
	private long endTime;
   
	/**
	 * The timeout is in seconds, because used time is added in whole seconds.
	 */
	public Timer(long timeout) 
	{
		this.timeout = timeout;
	}
   
	/**
	 * 작업 시작 시각을 기록합니다.
	 */
	public void start() 
	{
		this.initTime = System.currentTimeMillis();
	}
	
	/**
	 * 작업 타임을 멈추고 저장합니다.
	 */
	public void stopAndAddUsedTime() 
	{
		endTime = System.currentTimeMillis();
		// Each interval is cut down to whole seconds, so runs shorter than a second add 0. For
		// example, 1999 ms adds 1.
		usedTime += (endTime - initTime) / 1000;
	}
	
	/**
	 * 남은 시간을 돌려 줍니다.
	 * @return 남은 시간
	 * @throws TimeOutException
	 */
	public long getMarginTime() throws TimeOutException 
	{
		// A margin of exactly 0 is still returned. Only a negative margin throws.
		if ((timeout - usedTime) < 0) throw new TimeOutException (); 
		else return (timeout - usedTime);
	}
}
