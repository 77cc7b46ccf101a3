package kr.co.altetra.rnd.util;

import java.util.ArrayList;
import java.util.List;

import kr.co.altetra.rnd.exception.MalFormattedParamException;

/**
 *  세팅 정보를 토대로 전문 스트링을 조작하도록 기능을 제공한다.
 *  전문의 예는 다음과 같다.
 *  <br>  ARS_RET=04;AUTH_DV=01;
 *  <br>  ARS_RET=04;AUTH_DV=01;  (delimiter가 ";" 일 경우)
 */
public class PacketStringHelper
{
	private PacketStringHelper()
	{
	
	}
	
	/**
	 * 요청하는 파라미터에서 해당하는 파라미터 값을 구해와서 정수로 변환한다.
	 * @param param  통신 전문 
	 * @param key    취하고자 하는 통신 전문의 요청 파리미터명
	 * @return
	 * @throws MalFormattedParamException
	 */
	public static int getInt (String param, String key) throws MalFormattedParamException
	{
		// A missing key gives 0, not an error. A value that is not a number makes parseInt throw.
		if (getString(param, key) == null) return 0;
		else return Integer.parseInt(getString(param, key));
	}
	
	/**
	 * 요청하는 파라미터에서 해당하는 파라미터 값을 구해와서 돌려준다.
	 * @param param  통신 전문
	 * @param elementKey 취하고자 하는 통신 전문의 요청 파라미터명
	 * @return
	 * @throws MalFormattedParamException
	 */
	public static String getString(String param, String elementKey) throws MalFormattedParamException
	{
		return getString(param, elementKey, ";");
	}
	
	/**
	 * 요청하는 파라미터에서 해당하는 파라미터 값을 구해와서 돌려준다.
	 * @param param         통신 전문
	 * @param elementKey    취하고자 하는 통신 전문의 요청 파라미터명
	 * @return
	 * @throws MalFormattedParamException
	 */
	public static String getString(String param, String elementKey, String delim) throws MalFormattedParamException
	{
		param = adjustPacketString(param, delim);
		String[] values = PacketStringHelper.split(param, delim);
	
		elementKey = elementKey.trim();    
		String selectedKey   = null;    
		String selectedValue = null;
	
		for (int i=0; i<values.length; i++)
		{
			String[] temp = PacketStringHelper.split(values[i], "=");
	       	
			// An empty element never reaches here because split drops empties. So in practice
			// anything other than exactly one "=" is rejected. "A=" splits to a single part and
			// also fails.
			if (temp.length != 2 && temp.length != 0)
			{
				String errString = new StringBuffer("\t통신 전문 중 일부가 XXX=YYY").append(delim)
									.append("의 형태가 아닙니다. 넘어온 통신 전문 : ").append(param).toString();
				System.err.println(errString);
				throw new MalFormattedParamException(errString);
			}

			selectedKey   = temp[0].trim();
			selectedValue = temp[1].trim();
			// Keys and values are trimmed before comparing, so the first matching element wins.
			if (selectedKey.equals(elementKey))
			{
				//선택된 키의 값을 리턴
				return selectedValue.trim();
			}
			selectedKey   = null;
			selectedValue = null;
		}
	
		return null;
	}
	
	/**
	 * String에 대한 split 구현 함수
	 * @param target  구문 분석하고자 하는 문자열
	 * @param delim  구문 분석에 사용할 delimiter
	 * @return 파싱된 문자열 배열
	 */
	public static String[] split (String target, String delim)
	{
		int index = 0;
		List list = new ArrayList();
		// Empty pieces are dropped, so repeated or trailing delimiters give no empty entries. For
		// example, "a;;b;" with ";" gives [a, b].
		while ((index = target.indexOf(delim)) != -1)
		{
			String temp = target.substring(0, index);
			if (!temp.equals("")) list.add(temp);
			if ((index + delim.length()) <= (target.length() + delim.length()))
				target = target.substring(index + delim.length(), target.length());
		}
		
		if (!target.equals("")) list.add (target);
		
		String[] array = new String[list.size()];
		for (int i=0; i<array.length; i++)
			array[i] = (String)list.get(i);
		
		return array;
	}
	
	/**
	 * 전문에서 요청하는 파라미터만 없앤 새로운 전문을 반환한다.<BR>
	 * 예)
	 * <br>PacketStringHelper.deleteElement("ARS_RET=04;AUTH_DV=01;", "AUTH_DV") <br>
	 *     => "ARS_RET=04;"
	 * @param param       통신 전문
	 * @param deleteElement   없앨 파라미터
	 * @return              요청하는 파라미터를 없앤 전문 
	 */
	public static String deleteElement (String param, String deleteElement)
	{
		// check delimiter
		param = adjustPacketString(param);
		// Only a whole key matches: the name must start the string or follow a ";" and be followed
		// by "=". The match runs from there to the next ";".
		int index = (";" + param).indexOf(";" + deleteElement + "=");
		if (index == -1) return param;

		String temp1 = param.substring(0, index);
		String temp2 = param.substring(index);
		temp2 = temp2.substring(temp2.indexOf(";")+1);          
		param = new StringBuffer(String.valueOf(temp1)).append(temp2).toString();
		param = param.trim();
		return param;
	}
	
	/**
	 * 주어진 요청 파라미터(inputParam)를 명령(elementList)에 맞추어 새롭게 전문을 만들어 낸다.
	 * @param elementList     요청 파라미터를 포함하는 명령
	 * @param inputParam      요청 파라미터를 포함하는 전문
	 * @return 요청 파라미터를 전문에서 새롭게 꺼내고 명령의 순서대로 구성한 전문
	 * @throws MalFormattedParamException
	 */
	public static String makePacketString(String[] elementList, String inputParam) throws MalFormattedParamException 
	{
	    String result = "";
	    
	    // With a null list the input is used unchanged. With an empty list the result is "".
	    if (elementList == null) return inputParam;
	    
	    for (int i=0; i<elementList.length; i++)
	    {
	        String key   = elementList[i];
	        String value = PacketStringHelper.getString(inputParam, key);
	        result = new StringBuffer(String.valueOf(result)).append(key).append("=").append(value).append(";").toString();
	    }
	    
		return result;
	}

	/**
	 * delimeter에 대해 전문 스트링의 끝을 체크해서 delim이 붙어 있지 않으면 붙여준다.
	 * @param param 통신 전문
	 * @param delim  조작하고자 하는 전문의 delimeter
	 * @return 새롭게 조작된 전문
	 */
	public static String adjustPacketString(String param, String delim)
	{
		// Trailing whitespace after the last delimiter is trimmed off rather than kept as an element.
		if (!param.trim().endsWith(delim)) param = new StringBuffer(String.valueOf(param)).append(delim).toString();
		return param.trim();
	}
	
	/**
	 * 전문 스트링의 끝을 체크해서 delimeter(";")가 붙어 있지 않으면 붙여준다.
	 * @param param    통신 전문
	 * @return 새롭게 조작된 전문
	 */
	public static String adjustPacketString(String param)
	{
		return adjustPacketString(param, ";");
	}
}
