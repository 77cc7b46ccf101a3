package kr.co.altetra.rnd.util;

import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.service.ServerInfo;

public class OutputHelper 
{
	/**
	 * 최종 요청 Code 성공의경우 전문에서 ServerInfo를 생성 하고 이후 Service 이용을 위해 TID 제거한다.
	 * 실패인경우 TID를 지운다.
	 * @param output
	 * @param option
	 * @param serverInfo
	 * @return
	 * @throws MalFormattedParamException
	 */
	public static String getOutput (String output, int option,  ServerInfo serverInfo) throws MalFormattedParamException
	{
		output = PacketStringHelper.adjustPacketString(output);
		// Option 0 appends the ServerInfo element and removes TID. Options 1 and 2 remove only
		// TID. Any other option leaves the elements unchanged.
		switch(option)
		{
			case 0 : 
				// TID must be read before it is deleted on the next lines. serverInfo.create() may
				// depend on it.
				serverInfo.setTID(PacketStringHelper.getString(output, "TID"));
				// The output already ends with ";", so the new element follows as its own entry.
				output = new StringBuffer(String.valueOf(output)).append("ServerInfo = ").append(serverInfo.create().trim()).toString();
				output = PacketStringHelper.deleteElement(output, "TID");
				break;
			case 1 :
			case 2 :
				output = PacketStringHelper.deleteElement(output, "TID");
			default :
				break;
		}
		
		// Each element goes on its own line, for example "A=1;B=2;" becomes "A=1\nB=2".
		output = output.replace(';', '\n');
		return output.trim();
	}
}
