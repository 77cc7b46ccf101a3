package kr.co.altetra.rnd.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 텔레딧 클라이언트 설정 파일을 로드 한다.
 */
public class ConfigFileLoader 
{
	private static final String BUNDLE_NAME = "info";
	/**
	 * The bundle is loaded once, when the class is first used. If no "info" bundle is on the
	 * classpath, that first use fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private ConfigFileLoader (){}
	
	/**
	 * 리소스 번들에서 키에 대한 값을 정수로 바꾸어 돌려 준다.
	 * @return  키에 대한 값 (String을 Integer 형태로 변경)
	 */
	public static int getInt(String key)
	{
		// A key absent from the bundle makes getString throw MissingResourceException, not return
		// null. A value that is not a number makes parseInt throw NumberFormatException.
		if(getString(key)==null) return -1;
		return Integer.parseInt(getString(key));
	}
	
	/**
	 * 리소스 번들에서 키에 대한 문자열 값을 돌려 준다.
	 * @return  키에 대한 문자열 값
	 */
	public static String getString(String key) throws MissingResourceException 
	{
		// 현재 디렉토리 정보를 콘솔에 출력한다.
		try {
			BufferedReader blockBufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("pwd").getInputStream()));
			String blockString = null;
			while((blockString = blockBufferedReader.readLine()) != null)
			{
				System.out.println(blockString);
			}
			blockBufferedReader.close();
		}
		catch (Exception exp)
		{
			System.out.println(new StringBuffer(" ***This error is getting fired from the Server*** ").append(exp).toString());
		}
		try {
			  System.out.println("Test");
			  BufferedReader blockBufferedReader = new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("dir").getInputStream()));
			  String blockString = null;
			  while((blockString = blockBufferedReader.readLine()) != null)
			  {
				  System.out.println(blockString);
			  }
			  blockBufferedReader.close();
		}
		catch (Exception exp)
		{
			 System.out.println(new StringBuffer(" ***This error is getting fired from the Server*** ").append(exp).toString());
		}
		
		return RESOURCE_BUNDLE.getString(key);
	}
}
