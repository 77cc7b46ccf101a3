/*
 * Checked exception holding a server Result code and ErrMsg; getMessage shows both, so the
 * no-argument form reads Result = 0 and ErrMsg = null.
 */
package kr.co.altetra.rnd.exception;

public class TeleditClientException extends Exception{
	
	int reasonCode;
	String reasonText;
	public TeleditClientException(){};
	public TeleditClientException(int reasonCode, String reasonText)
	{
		this.reasonCode = reasonCode;
		this.reasonText = reasonText;
	}
	public String getMessage()
	{
		return 
		new StringBuffer("Result = ").append(reasonCode)
		.append(" \n ErrMsg = ").append(reasonText).toString();
	}
	
}
