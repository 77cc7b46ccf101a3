/*
 * Loads client settings from a key=value file into instance fields, where null or -1 marks a
 * setting as unset. Each getter returns its built-in default while the field is still unset. A
 * failure anywhere in reading or parsing resets every field to unset, which throws away values
 * parsed before the bad line. The file location and name, the log directory and the log flag are
 * static, so setting them affects every instance. getKey chooses the key bytes by the key
 * sequence.
 */
package kr.co.altetra.rnd.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import kr.co.altetra.rnd.exception.TeleditClientException;

/**
 * 텔레딧 클라이언트 설정 파일을 로드한다.
 */

public class Initializer 
{
	private static String PROPERTY_FILE_LOCATION
	  = new StringBuffer(String.valueOf(System.getProperty("user.dir"))).append(System.getProperty("file.separator")).toString();
	private static String PROPERTY_FILE_NAME = "info.properties";
	
	/**
	 * Returned by the getters only while the matching field is unset.
	 */
	private static final String defaultKey0					= "00000000";
	private static final String defaultKey1 				= "00000000";
	private static final String defaultNCMSIP 				= "relay.gateway.example";
	private static final String defaultBCDSIP				= "relay.gateway.example";
	private static final String defaultCPID					= "test";
	private static final String defaultCPPWD					= "test";
	private static final int defaultNCMSPort 				= 31000;
	private static final int defaultBCDSPort 				= 13003;
	private static final int defaultKeySeq 				= 0;
	private static final int defaultTimeoutLimit 			= 50;
	private static final int defaultProcessTimeout 		= 120;
	private static final int defaultConnectionTimeout 	= 10;
	private static final int defaultMinProcessTime 		= 5;
	
	/**
	 * null and -1 are the "unset" markers, so a value explicitly set to -1 reads back as the
	 * default; for example setNcmsport(-1) makes getNCMSPort() return 31000.
	 */
	private String key1 						= null;
	private String key0 						= null;
	private String ncmsip 						= null;
	private String bcdsip 						= null;
	private String cpid 							= null;
	private String cppwd 						= null;
	/**
	 * Static and written by loadFromFile, so one instance's load or default reset changes these
	 * values for every instance.
	 */
	private static String logdir 					= System.getProperty("user.dir");
	private static String logif   				= "N";
	private int ncmsport 							= -1;
	private int bcdsport 							= -1;
	private int key_seq 							= -1;
	private int timeout_limit 					= -1;
	private int process_timeout 					= -1;
	private int connection_timeout				= -1;
	private int min_process_time					= -1;
	private boolean firstFlag = true;
	
	/**
	 * The first instance is never loaded; only the second reads the file, from the default
	 * location.
	 */
	public static void main(String[] args) 
	{
		new Initializer();
		new Initializer().loadFromFile();
	}
	
	
	//설정파일 여는 부분
	private void loadFromFile()
	{
		BufferedReader in = null;
		try
		{
			String fileLocation = new StringBuffer(String.valueOf(PROPERTY_FILE_LOCATION)).append(PROPERTY_FILE_NAME).toString(); // Conf 파일 위치 지정
			in = new BufferedReader (new FileReader (fileLocation)); // Conf 파일을 읽어옴
			String temp = null; // temp 선언
			while ((temp = in.readLine()) != null) // EOF 까지
			{
			
				// Blank or whitespace-only lines are skipped.
				if (temp.trim().equals("")) continue;
	
				// split drops empty pieces, so "Key0=" gives one element and tempArray[1] throws
				// into the catch below, resetting everything. In "A=b=c" only "b" is used. Keys
				// match exactly, with no trimming or case folding, so "Key0 =x" and unknown keys
				// are ignored.
				String [] tempArray = PacketStringHelper.split(temp, "="); // "=" 기준으로 쪼개기
				String key = tempArray[0]; // Key 값
				if      (key.equals("Key0")) 				key0 			= tempArray[1]; // Key0
				else if (key.equals("Key1")) 				key1 			= tempArray[1]; // Key1
				else if (key.equals("NCMS_IP")) 			ncmsip 		= tempArray[1]; // NCMS_IP
				else if (key.equals("BCDS_IP")) 			bcdsip 		= tempArray[1]; // BCDS_IP
				else if (key.equals("ID")) 				cpid 			= tempArray[1]; // ID
				else if (key.equals("PWD")) 				cppwd 		= tempArray[1]; // PWD
				else if (key.equals("NCMS_PORT")) 		ncmsport 		= Integer.parseInt(tempArray[1]); // NCMS PORT
				else if (key.equals("BCDS_PORT")) 		bcdsport 		= Integer.parseInt(tempArray[1]); // BCDS PORT
				else if (key.equals("Key_Seq")) 			key_seq 		= Integer.parseInt(tempArray[1]); // KEY Sequence
				else if (key.equals("Time_Out_Limit")) 	timeout_limit 	= Integer.parseInt(tempArray[1]); // Timeout 설정
				else if (key.equals("Process_Timeout")) 	process_timeout = Integer.parseInt(tempArray[1]); // Process 설정
				else if (key.equals("Connection_Timeout")) 			connection_timeout = Integer.parseInt(tempArray[1]); // Connection 설정
				else if (key.equals("Min_Process_Time")) 	min_process_time= Integer.parseInt(tempArray[1]); // 최소 처리 시간 설정
				else if (key.equals("Logdir")) 			logdir 			= tempArray[1]; // 로그파일 디렉토리설정
				else if (key.equals("LogIF")) 				logif 			= tempArray[1]; // 로그IF설정
			}
			// Reached only when every line was read without error.
			clearFirstFlag();
		}
		catch (Exception e)
		{
			// A missing file or any malformed line on a known key ends up here.
			System.err.println("info.properties에 문제가 있어 디폴트 값을 사용합니다.");
			String directory;
			if (PROPERTY_FILE_LOCATION.equals("")) directory = System.getProperty("user.dir");
			else directory = PROPERTY_FILE_LOCATION;
			System.err.println(new StringBuffer("설정 파일은 '").append(directory).append(" 디렉토리에 있어야 합니다.").toString());
			// Values already parsed from earlier lines are discarded as well.
			setAsDefaultValues();
		}
		finally
		{
			if (in != null)
				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
	}
	
	private void clearFirstFlag()
	{
		firstFlag = false;
	}
	
	/**
	 * Resets to the unset markers rather than to the default constants; the getters supply the
	 * defaults.
	 */
	private void setAsDefaultValues()
	{
		key0 						= null;
		key1 						= null;
		ncmsip 						= null;
		bcdsip 						= null;
		cpid 						= null;
		cppwd 						= null;
		ncmsport 					= -1;
		bcdsport 					= -1;
		key_seq 					= -1;
		timeout_limit 				= -1;
		process_timeout 			= -1;
		connection_timeout			= -1;
		min_process_time			= -1;
		logdir						= System.getProperty("user.dir");
		logif						= "N";
	}
	
	/**
	 * Fields are not cleared before reading, so keys absent from the file keep values from an
	 * earlier load or setter.
	 */
	public void load() 
	{
		loadFromFile();
	}
	
	public String getBCDSIP()
	{
		if (bcdsip == null) return defaultBCDSIP;
		else return bcdsip;
	}
	
	public int getBCDSPort()
	{
		if (bcdsport == -1) return defaultBCDSPort;
		else return bcdsport;
	}
	
	public int getConnectionTimeout()
	{
		if (connection_timeout == -1) return defaultConnectionTimeout;
		else return connection_timeout;
	}
	
	public String getCPID()
	{
		if (cpid == null) return defaultCPID;
		else return cpid;
	}
	
	public String getCPPWD()
	{
		if (cppwd == null) return defaultCPPWD;
		else return cppwd;
	}
	
	public int getKey_seq() 
	{
		if (key_seq == -1) return defaultKeySeq;
		else return key_seq;
	}

	public String getKey1() 
	{
		if (key1 == null) return defaultKey1;
		else return key1;
	}
	
	public String getKey0() 
	{
		if (key0 == null) return defaultKey0;
		else return key0;
	}

	public int getMinProcessTime()
	{
		if (min_process_time == -1) return defaultMinProcessTime;
		else return min_process_time;
	}
	
	public String getNCMSIP() 
	{
		if (ncmsip == null) return defaultNCMSIP;
		else return ncmsip;
	}

	public int getNCMSPort() 
	{
		if (ncmsport == -1) return defaultNCMSPort;
		else return ncmsport;
	}

	public int getProcessTimeout() 
	{

		if (process_timeout == -1) return defaultProcessTimeout;
		else return process_timeout;
	}

	public int getTimeoutLimit() 
	{
		if (timeout_limit == -1) return defaultTimeoutLimit;
		else return timeout_limit;
	}
	
	public void setBcdsip(String ip) 
	{
		this.bcdsip = ip;
	}

	public void setBcdsport(int port)
	{
		this.bcdsport = port;
	}
	
	public void setConnection_timeout(int timeout)
	{
		this.connection_timeout = timeout;
	}
	
	public void setCpid(String id) 
	{
		this.cpid = id;
	}

	public void setCppwd(String password)
	{
		this.cppwd = password;
	}
	
	/**
	 * Service calls this with the ServerInfo's sequence before writing, and that choice drives
	 * getKey().
	 */
	public void setKeySeq(int seq)
	{
		this.key_seq = seq;
	}
	
	public void setKey1(String key) 
	{
		this.key1 = key;
	}

	public void setKey0(String key) 
	{
		this.key0 = key;
	}
	
	public void setMin_process_time(int time)
	{
		this.min_process_time = time;
	}
	
	public void setNcmsip(String ip) 
	{
		this.ncmsip = ip;
	}

	public void setNcmsport(int port) 
	{
		this.ncmsport = port;
	}

	public void setProcess_timeout(int timeout) 
	{
		this.process_timeout = timeout;
	}

	public void setTimeout_limit(int limit) 
	{
		this.timeout_limit = limit;
	}
	
	/**
	 * The key bytes use the platform default charset. The error message shows the raw field, so
	 * key_seq 5 gives "...[5]".
	 */
	public byte[] getKey() throws TeleditClientException
	{
		// Only 0 and 1 are accepted. An unset key_seq falls back to the default, as in getKey_seq().
		switch (getKey_seq())
		{
			case 0 :
				if (key0 == null) return defaultKey0.getBytes();
				else return key0.getBytes();
			case 1 :
				if (key1 == null) return defaultKey1.getBytes();
				else return key1.getBytes();
			default :
				throw new TeleditClientException (-1, new StringBuffer("Key_Seq must be 0 or 1[").append(key_seq).append("]").toString());
		}
	}
	
	/**
	 * Only loads that happen after this call read from the new name, in every instance.
	 */
	public static void setPropertyFileName(String fileName)
	{
		PROPERTY_FILE_NAME = fileName;
	}
	
	/**
	 * Name is appended directly to this value, so it should end with a file separator.
	 */
	public static void setPropertyFileLocation (String location)
	{
		PROPERTY_FILE_LOCATION = location;
	}
	
	public static String getPropertyFileName ()
	{
		return PROPERTY_FILE_NAME;
	}
	
	public static String getPropertyFileLocation ()
	{
		return PROPERTY_FILE_LOCATION;
	}
	
	// 로그파일 디렉토리부분
	public static String getLogdir()
	{
		return logdir;
	}
	
	// 로그IF부분
	public static String getLogIF()
	{
		return logif;
	}
	
	public static void setLogdir(String dir)
	{
		logdir = dir;
	}
	
	public static void setLogIF(String flag)
	{
		logif = flag;
	}	
	
}
