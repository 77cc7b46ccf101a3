/*
 * Converts bytes to a string of two lowercase hex digits per byte and back, and reports null or
 * non-hex input as a client exception.
 */
package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.exception.TeleditClientException;

public class HexaHelper {
  
  public static String getHexaDump(String serverInfo) {
    // The string is turned into bytes with the platform default charset.
    return getHexaDump(serverInfo.getBytes());
  }

  public static String getHexaDump(byte[] serverInfoBytes) {

    StringBuffer serverInfoBuffer = new StringBuffer("");

    for(int j=0; j < serverInfoBytes.length; j++) {
      int theInt = serverInfoBytes[j];

      // A negative byte is masked into 128..255 so that toHexString gives two digits; for example,
      // -1 becomes 255 and then "ff".
      if (theInt < 0 )
        theInt = (theInt & 0xff | 0x80) ;

      String theChar = Integer.toHexString(theInt);

      // Values below 16 get a leading zero, so 10 becomes "0a".
      if(theChar.length() == 1)

        theChar = new StringBuffer("0").append(theChar).toString();

      serverInfoBuffer.append(theChar);
    }

    return serverInfoBuffer.toString();
  }

  public static String getDeHexaDumpString(String serverInfo) throws TeleditClientException {
    return new String(getDeHexaDumpBytes( serverInfo ));
  }

  public static byte[] getDeHexaDumpBytes(String serverInfo) throws TeleditClientException {

    if (serverInfo == null)
      throw new TeleditClientException(-1, "Serverinfo is null");

    // Each pair of characters becomes one byte, so "0aff" gives two bytes, 10 and -1.
    byte[] serverInfoBytes = new byte[serverInfo.length() / 2];
    try {
      for(int i = 0; i < serverInfo.length(); i=i+2) {
        // A pair that is not hex, such as "zz", makes Short.decode throw, and the catch rethrows
        // it as "Invalid ServerInfo".
        serverInfoBytes[i/2] = Short.decode( new StringBuffer("0x").append(serverInfo.substring(i, i+2)).toString() ).byteValue();
      }
    } catch (java.lang.NumberFormatException nfe){
      throw new TeleditClientException(-1, "Invalid ServerInfo");
    }

    return serverInfoBytes;
  }

}
