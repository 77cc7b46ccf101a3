/*
 * Converts between byte arrays and lowercase hex text, writing two digits per byte and parsing two
 * digits per byte back. The String overloads convert through the platform default charset.
 * Decoding wraps null input and non-hex digits in the client exception, with code -1. main runs an
 * encode/decode round trip, then decodes a constant and passes it to Cryptography.decrypt.
 */
package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.exception.TeleditClientException;

public class HexaHelper 
{
	/***
	 * String 형태의 Serverinfo 를 Hexa 형태로 변환한다. 
	 * @param serverInfo
	 * @return DeHexa 수행 할 String
	 */
	public static String getHexaDump(String serverInfo)
	{
		return getHexaDump(serverInfo.getBytes());
	}
	
	/**
	 * byte 형태의 Serverinfo 를 Hexa 형태로 변환한다.
	 * @param serverInfoBytes
	 * @return DeHexa 수행 할 String
	 */
	
	public static String getHexaDump(byte[] serverInfoBytes)
	{
		StringBuffer serverInfoBuffer = new StringBuffer ("");
		for (int j=0; j<serverInfoBytes.length; j++) 
		{
			// Bytes are signed, so values 0x80 to 0xff arrive as -128 to -1 and need masking
			// before conversion.
			int theInt = serverInfoBytes[j];
			if (theInt < 0) 
			{
				// The mask alone maps -1 to 255, which prints as "ff"; the OR with 0x80 leaves
				// such values unchanged.
				theInt = (theInt&0xff) | 0x80;
			}
			String theChar = Integer.toHexString(theInt);
			// Pads single digits so each byte takes exactly two characters; for example byte 5
			// gives "5", which becomes "05".
			if(theChar.length() == 1) theChar = new StringBuffer("0").append(theChar).toString();
			serverInfoBuffer.append(theChar);
		}
		
		return serverInfoBuffer.toString();
	}
	
	/**
	 * String 형태의 Hexa 형태 Serverinfo 를 String 형태로 변환한다.
	 * @param serverInfo
	 * @return Serverinfo 
	 */
	public static String getDeHexaDumpString(String serverInfo) throws TeleditClientException
	{
		return new String(getDeHexaDumpBytes(serverInfo));
	}
	
	public static byte[] getDeHexaDumpBytes(String serverInfo) throws TeleditClientException
	{
		if(serverInfo == null) throw new TeleditClientException (-1, "Serverinfo is null");
		// The input must have even length. With odd length the last substring runs past the end
		// and throws StringIndexOutOfBoundsException, which the catch below does not wrap.
		byte[] serverInfoBytes = new byte[serverInfo.length()/2];
		
		try {
			for(int i = 0; i< serverInfo.length(); i = i + 2){
				// Example: pair "ff" is decoded as 0xff = 255, and byteValue() turns it into -1.
				byte decoded = Short.decode(new StringBuffer("0x").append(serverInfo.substring(i, i+2)).toString()).byteValue();
				serverInfoBytes[i/2] = decoded;
			}
		} catch (NumberFormatException nfe)
		{
			throw new TeleditClientException (-1, "Invalid ServerInfo");
		}
		
		return serverInfoBytes;
	}
	
	public static void main (String[] args)
	{
		try {
			// With an ASCII-compatible default charset this prints "313233343534", and the next
			// line prints "123454" again.
			String temp = getHexaDump("123454");
			System.out.println(temp);
			System.out.println(getDeHexaDumpString(temp));
			
			String SERVERINFO = "23fe996914129addce8bdb2a9ba1381198c6d17bab6dfe0548c0f543c0843f00796f6f03281f83fbc0c85e1f4ca85d8f28215719042730c588c3980a52f9b0be";
			byte[] deHexaBytes = getDeHexaDumpBytes(SERVERINFO);
			System.out.println(deHexaBytes.length);
			byte[] detemp = new byte[2000];
			// Output goes into a fixed 2000-byte buffer, and the whole buffer is printed, so
			// unused bytes appear as NUL characters after the text.
			Cryptography.decrypt(detemp, deHexaBytes, Cryptography.FIXED_KEY, deHexaBytes.length*2);
			System.out.println(new String(detemp).toString());
		}
		catch (TeleditClientException e)
		{
			e.printStackTrace();
		}
	}
}
