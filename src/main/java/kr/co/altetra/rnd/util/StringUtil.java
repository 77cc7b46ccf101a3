package kr.co.altetra.rnd.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 파라미터 문자열(key=value;...)과 Map 사이의 변환, 로그용 값 가리기를 제공합니다.
 */
public class StringUtil {
  private StringUtil() {
  }

  /**
   * ";" 로 구분된 key=value 항목들을 입력 순서대로 Map 에 담습니다. 값은 첫 "=" 뒤의 전부이며 비어 있을 수 있습니다.
   */
  public static Map stringToMap(String param) {
    // A later duplicate key replaces the earlier value but keeps the earlier position. A piece
    // without "=" maps to null. Keys keep their surrounding spaces.
    Map map = new LinkedHashMap();
    String[] elements = PacketStringHelper.split(param, ";");
    for (int i = 0; i < elements.length; i++) {
      int index = elements[i].indexOf("=");
      if (index < 0)
        map.put(elements[i], null);
      else
        map.put(elements[i].substring(0, index), elements[i].substring(index + 1));
    }
    return map;
  }

  /**
   * Map 의 항목들을 key=value 로 delim 을 사이에 두고 잇습니다. 끝에는 delim 을 붙이지 않습니다.
   */
  public static String mapToString(Map map, String delim) {
    // A null value is written as the bare key, so an entry "ID" with no "=" survives a stringToMap
    // and mapToString round trip as "ID".
    StringBuffer result = new StringBuffer();
    Iterator entries = map.entrySet().iterator();
    while (entries.hasNext()) {
      Map.Entry entry = (Map.Entry) entries.next();
      result.append(entry.getKey());
      if (entry.getValue() != null)
        result.append("=").append(entry.getValue());
      if (entries.hasNext())
        result.append(delim);
    }
    return result.toString();
  }

  /**
   * LogBlindField 에 지정된 키들의 값을 '*' 로 바꾼 문자열을 돌려 줍니다. 설정이 없으면 그대로 돌려 줍니다.
   */
  public static String makeBlind(String str) {
    String[] blindKeys = Initializer.getBlindKeyName();
    if (str == null || blindKeys == null)
      return str;

    StringBuffer result = new StringBuffer();
    // The limit -1 keeps empty trailing pieces, so "a=1;" comes back still ending in ";".
    String[] elements = str.split(";", -1);
    for (int i = 0; i < elements.length; i++) {
      if (i > 0)
        result.append(";");
      int index = elements[i].indexOf("=");
      String key = index < 0 ? null : elements[i].substring(0, index).trim();
      boolean blind = false;
      // Keys are trimmed here, unlike in stringToMap, and a piece without "=" is never masked.
      for (int j = 0; key != null && j < blindKeys.length; j++) {
        if (key.equals(blindKeys[j].trim()))
          blind = true;
      }
      if (!blind) {
        result.append(elements[i]);
        continue;
      }
      // One '*' is written per character after the first "=", spaces included. For example,
      // "PWD=CPPWD" becomes "PWD=*****".
      result.append(elements[i].substring(0, index + 1));
      for (int j = index + 1; j < elements[i].length(); j++)
        result.append('*');
    }
    return result.toString();
  }
}
