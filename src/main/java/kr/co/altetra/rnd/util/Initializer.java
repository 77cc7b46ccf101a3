/*
 * Holds the client's connection settings, keys and log options, read from a key=value properties
 * file in a settable directory. Instance fields start at null or -1, meaning unset, and each
 * getter substitutes a fixed default for that marker, so getters never return the marker itself.
 * The log settings are static and are therefore shared by every instance and by LogfileHelper.
 * loadFromFile fills the fields; if reading or parsing fails, it puts the instance fields back to
 * unset so the defaults apply. Setters can override any value at any time, including after a load.
 */
package kr.co.altetra.rnd.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import kr.co.altetra.rnd.exception.TeleditClientException;

public class Initializer {

  /**
   * Defaults to the working directory with a trailing separator, because the file path is formed
   * by plain concatenation with PROPERTY_FILE_NAME.
   */
  private static String PROPERTY_FILE_LOCATION = new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(System.getProperty("file.separator")).toString();
  private static String PROPERTY_FILE_NAME = "info.properties";

  /**
   * These are the fallback values each getter returns while its field is unset.
   */
  private static final String defaultKey0 = "PLACEHLD";
  private static final String defaultKey1 = "PLACEHLD";
  private static final String defaultNCMSIP = "gateway.example";
  private static final String defaultBCDSIP = "gateway.example";
  private static final String defaultCPID = "test";
  private static final String defaultCPPWD = "test";
  private static final int defaultNCMSPort = 31000;
  private static final int defaultBCDSPort = 13003;
  private static final int defaultKeySeq = 0;
  private static final int defaultTimeoutLimit = 50;
  private static final int defaultProcessTimeout = 120;
  
  private static final int defaultConnectionTimeout = 10;
  
  private static final int defaultMinProcessTime = 5;
  
  
  
  /**
   * null for the strings and -1 for the integers mean unset, and a setter given that marker brings
   * the default back.
   */
  private String key1 = null;
  private String key0 = null;
  private String ncmsip = null;
  private String bcdsip = null;
  private String cpid = null;
  private String cppwd = null;
  /**
   * Static, so a load by any instance changes the log settings for all code that reads them,
   * LogfileHelper included.
   */
  private static String logDir = System.getProperty("user.dir");;
  private static String logIf = "N";
  private static String logCharset = "EUC-KR";
  /**
   * Stays null until a LogBlindField line is read.
   */
  private static String logBlindKeyName[] = null;
  private int ncmsport = -1;
  private int bcdsport = -1;
  private int key_seq = -1;
  private int timeout_limit = -1;
  private int process_timeout = -1;
  
  private int connection_timeout = -1;
  private int min_process_time = -1; //최소예상소요시간
  
  /**
   * Set to false by clearFirstFlag after a load that finishes without an exception; a failed load
   * leaves it as it was.
   */
  private boolean firstFlag = true;
  
  /**
   * Unlike the other settings, this one starts at a real value of 2 rather than an unset marker.
   */
  private int connRetryCount = 2;
  
  public int getConnRetryCount() {
    return connRetryCount;
  }

  public void setConnRetryCount(int connRetryCount) {
    this.connRetryCount = connRetryCount;
  }

  /**
   * Runs one load from the current property file location.
   */
  public static void main(String args[])
  {
    Initializer ini = new Initializer();
    ini.loadFromFile();
  }
  
  /**
   * Reads the file line by line and skips blank lines. Keys are matched case-sensitively, except
   * LogBlindField, and unknown keys are ignored. Any exception, such as a missing file or a
   * non-numeric port, sends every instance field back to unset through setAsDefaultValues. That
   * also drops the values read from earlier lines of the same file, log settings included.
   */
  private void loadFromFile() 
  {
    BufferedReader in = null;
    try
    {
      // With the defaults, this is the working directory followed by "info.properties".
      String fileLocation = new StringBuffer(String.valueOf(PROPERTY_FILE_LOCATION)).append(PROPERTY_FILE_NAME).toString();
      
      in = new BufferedReader(new FileReader(fileLocation));
      String temp = null;
      while((temp = in.readLine()) != null)
      {
        if(temp.trim().equals(""))
          continue;
        String tempArray[] = PacketStringHelper.split(temp, "=");
        String key = tempArray[0];

        // The first element is the key and the second is the value; a line whose split does not
        // give exactly two elements is skipped without error.
        if(tempArray.length == 2)
        {

          if(key.equals("Key0"))
            key0 = tempArray[1];
          else
          if(key.equals("Key1"))
            key1 = tempArray[1];
          else
          if(key.equals("NCMS_IP"))
            ncmsip = tempArray[1];
          else
          if(key.equals("BCDS_IP"))
            bcdsip = tempArray[1];
          else
          if(key.equals("ID"))
            cpid = tempArray[1];
          else
          if(key.equals("PWD"))
            cppwd = tempArray[1];
          else
          if(key.equals("NCMS_PORT"))
            ncmsport = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("BCDS_PORT"))
            bcdsport = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Key_Seq"))
            key_seq = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Time_Out_Limit"))
            timeout_limit = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Process_Timeout"))
            process_timeout = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Connection_Timeout"))
            connection_timeout = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Min_Process_Time"))
            min_process_time = Integer.parseInt(tempArray[1]);
          else
          if(key.equals("Logdir"))
            logDir = tempArray[1];
          else
          if(key.equals("LogIF"))
            logIf = tempArray[1];
          else
          if(key.equals("LogCharset"))
            logCharset = tempArray[1];
          else
          if (key.equalsIgnoreCase("LogBlindField"))
          	logBlindKeyName =  tempArray[1].split(",");
          else
          if(key.equals("Connection_Retry_Count"))
            connRetryCount = Integer.parseInt(tempArray[1]);
        }
      }
      // Reached only when every line was read and parsed without an exception.
      clearFirstFlag();
    }
    catch(Exception e)
    {
      setAsDefaultValues();
    }
    finally{
      // The reader is closed on both success and failure, and a close error is only printed.
      if(in != null)
        try {
          in.close() ;
        } catch (IOException e) {
          e.printStackTrace();
        } 
    }
  }

  private void clearFirstFlag() {
    firstFlag = false;
    return;
  }
  
  /**
   * The blind key names and the retry count are left as they were.
   */
  private void setAsDefaultValues(){
    // Resetting to null and -1 makes each getter fall back to its default, instead of keeping half
    // of a broken file.
    key1 = null;
    key0 = null;
    ncmsip = null;
    bcdsip = null;
    cpid = null;
    cppwd = null;
    ncmsport = -1;
    bcdsport = -1;
    key_seq = -1;
    timeout_limit = -1;
    process_timeout = -1;
    connection_timeout = -1;
    min_process_time = -1;
    logDir = System.getProperty("user.dir");
    logIf = "N";
    logCharset = "EUC-KR";
  }
  
  /**
   * Calling this again re-reads the file and overwrites only the keys the file contains; other
   * fields keep their current values unless the load fails.
   */
  public void load(){
    loadFromFile();
  }
  /**
   * bcdsip 특성을 리턴한다.
   * 
   * @return
   */
  public String getBCDSIP() {
    // Returns the default while bcdsip is null; the other getters follow the same pattern with
    // their own markers.
    if (bcdsip == null)
      return defaultBCDSIP;
    else
      return bcdsip;

  }
  /**
   * bcdsport 특성을 리턴한다.
   * 
   * @return
   */
  public int getBCDSPort() {
    if (bcdsport == -1)
      return defaultBCDSPort;
    else
      return bcdsport;

  }
  public int getConnectionTimeout() {
    if (connection_timeout == -1)
      return defaultConnectionTimeout;
    else
      return connection_timeout;
  }  
  /**
   * cpid 특성을 리턴한다.
   * 
   * @return
   */
  public String getCPID() {
    if (cpid == null)
      return defaultCPID;
    else
      return cpid;

  }
  /**
   * cppwd 특성을 리턴한다.
   * 
   * @return
   */
  public String getCPPWD() {

    if (cppwd == null)
      return defaultCPPWD;
    else
      return cppwd;
  }
  /**
   * key_seq 특성을 리턴한다.
   * 
   * @return
   */
  public int getKey_seq() {
    // An unset key_seq reads as 0, which getKey maps to key0.
    if (key_seq == -1)
      return defaultKeySeq;
    else
      return key_seq;

  }
  /**
   * key1 특성을 리턴한다.
   * 
   * @return
   */
  public String getKey1() {
    if (key1 == null)
      return defaultKey1;
    else
      return key1;
  }

  public String getKey0() {
    if (key0 == null)
      return defaultKey0;
    else
      return key0;
  }
  
  public int getMinProcessTime() {
    if (min_process_time == -1)
      return defaultMinProcessTime;
    else
      return min_process_time;
  }
  /**
   * ncmsip 특성을 리턴한다.
   * 
   * @return
   */
  public String getNCMSIP() {
    if (ncmsip == null)
      return defaultNCMSIP;
    else
      return ncmsip;
  }
  /**
   * ncmsport 특성을 리턴한다.
   * 
   * @return
   */
  public int getNCMSPort() {
    if(ncmsport == -1)
      return defaultNCMSPort;
    else
      return ncmsport;
  }
  /**
   * process_timeout 특성을 리턴한다.
   * 
   * @return
   */
  public int getProcessTimeout() {
    if (process_timeout == -1)
      return defaultProcessTimeout;
    else
      return process_timeout;

  }
  /**
   * timeout_limit 특성을 리턴한다.
   * 
   * @return
   */
  public int getTimeoutLimit() {
    if(timeout_limit == -1)
      return defaultTimeoutLimit;
    else
      return timeout_limit;
  }
  /**
   * bcdsip특성을 설정한다. bcdsport특성을 설정한다. connection_Timeout특성을 설정한다. cpid특성을 설정한다.
   * cppwd특성을 설정한다. key_seq특성을 설정한다. key1특성을 설정한다. min_process_time특성을 설정한다.
   * ncmsip특성을 설정한다. ncmsport특성을 설정한다. process_timeout특성을 설정한다. timeout_limit특성을 설정한다.
   */

  public void setBcdsip(String value) {
    this.bcdsip = value;
  }

  public void setBcdsport(int value) {
    this.bcdsport = value;
  }

  public void setConnection_timeout(int value) {
    this.connection_timeout = value;
  }

  public void setCpid(String value) {
    this.cpid = value;
  }

  public void setCppwd(String value) {
    this.cppwd = value;
  }

  public void setKeySeq(int value) {
    this.key_seq = value;
  }

  public void setKey1(String value) {
    this.key1 = value;
  }
  public void setKey0(String value) {
    this.key0 = value;
  }
  public void setMin_process_time(int value) {
    this.min_process_time = value;
  }

  public void setNcmsip(String value) {
    this.ncmsip = value;
  }

  public void setNcmsport(int value) {
    this.ncmsport = value;
  }

  public void setProcess_timeout(int value) {
    this.process_timeout = value;
  }

  public void setTimeout_limit(int value) {
    this.timeout_limit = value;
  }

  /**
   * key_seq에 해당하는 키를 바이트 배열로 리턴한다.
   * 
   * @return
   * @throws TeleditClientException
   */
  public byte[] getKey() throws TeleditClientException {
    // An unset key_seq falls back to the default sequence, as getKey_seq does.
    switch (getKey_seq()) {
      // Sequences 0 and 1 select key0 and key1, each falling back to its default when unset. The
      // bytes are taken with the platform default charset.
      case 0 :
        if (key0 == null)
          return defaultKey0.getBytes() ;
        else
          return key0.getBytes() ;
      case 1 :
        if (key1 == null)
          return defaultKey1.getBytes() ;
        else
          return key1.getBytes() ;
      // Any other sequence, such as 2 set through setKeySeq, is rejected with a client exception
      // that carries the stored value.
      default :
        throw new TeleditClientException(
          -1,
          new StringBuffer("Key_Seq must be 0 or 1[")
            .append(key_seq)
            .append("]")
            .toString());
    }
  }

  /**
     * Sets the PROPERTY_FILE_NAME.
     * @param fileName The PROPERTY_FILE_NAME to set
     */
  public static void setPropertyFileName(String fileName) {
    // Takes effect on the next load, and because the field is static it applies to every instance.
    PROPERTY_FILE_NAME = fileName;
  }

  /**
   * Sets the PROPERTY_FILE_LOCATION.
   * @param location The PROPERTY_FILE_LOCATION to set
   */
  public static void setPropertyFileLocation(String location) {
    // Appends the platform separator when it is missing, so "conf" becomes "conf/" where the
    // separator is "/".
    if(!location.endsWith(System.getProperty("file.separator")))
      location = new StringBuffer(String.valueOf(location))
        .append(System.getProperty("file.separator"))
        .toString();
    PROPERTY_FILE_LOCATION = location;
  }
  
  public static String getPropertyFileName() {
    return PROPERTY_FILE_NAME;
  }
  
  public static String getPropertyFileLocation() {
    return PROPERTY_FILE_LOCATION;
  }


/**
 * The log getters and setters act on the static fields, so LogfileHelper sees a change on its next
 * write.
 */
public static String getLogdir() {
  return logDir;
}

public static String getLogIF() {
  return logIf;
}

public static String getLogCharset() {
  return logCharset;
}

public static void setLogdir( String dir) {
   logDir = dir;
}

/**
 * LogfileHelper writes only when this value equals "Y", ignoring case.
 */
public static void setLogIF( String TF) {
   logIf = TF;
}

public static void setLogCharset( String charset) {
   logCharset = charset;
}

/**
 * Returns the array as stored, or null if no LogBlindField line has been loaded.
 */
public static String [] getBlindKeyName() {
	return logBlindKeyName;
}

} // End of Class
