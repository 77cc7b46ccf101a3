/*
 * Checked exception with an optional message, declared by bind, cancel and setServerInfo.
 */
package kr.co.altetra.rnd.exception;

public class MalFormattedParamException extends Exception{
	public MalFormattedParamException(){}
	public MalFormattedParamException(String gripe){
		super(gripe);
	}
}
