/*
 * Checked exception for failed binds, such as a Key_Seq other than 0 or 1.
 */
package kr.co.altetra.rnd.exception;

public class BindException extends Exception{
	public BindException(){}
	public BindException(String gripe){
		super(gripe);
	}
}
