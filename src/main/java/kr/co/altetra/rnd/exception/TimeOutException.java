/*
 * Checked exception TimerSocket throws when the remaining time budget is below the minimum
 * processing time.
 */
package kr.co.altetra.rnd.exception;

public class TimeOutException extends Exception{
	public TimeOutException(){}
	public TimeOutException(String gripe){
		super(gripe);
	}
}
