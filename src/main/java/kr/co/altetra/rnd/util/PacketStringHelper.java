package kr.co.altetra.rnd.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.altetra.rnd.exception.MalFormattedParamException;

/**
 * 파라미터 전문이 주어질 경우, 파라미터 문자열에서 키값들을 분석하여 해당 값을 제공하는 유틸리티 클래스입니다.
 */
public class PacketStringHelper {
    private PacketStringHelper() {

    }

    /**
     * 파라미터 문자열에서 key에 해당되는 값을 정수형으로 반환합니다.
     * 
     * @param param
     *            파라미터 문자열
     * @param key
     *            구하고자 하는 key
     * @return 문자열에 해당되는 값을 int로 변환하여 반환합니다. 값이 없으면 0을 반환합니다.
     * @throws MalFormattedParamException
     */
    public static int getInt(String param, String key) throws MalFormattedParamException {
        // A missing key maps to 0, and a non-numeric value makes Integer.parseInt throw
        // NumberFormatException rather than MalFormattedParamException.
        if (getString(param, key) == null) {
            return 0;
        }
        return Integer.parseInt(getString(param, key));
    }

    /**
     * 파라미터 문자열에서 key에 해당되는 값을 문자열로 반환합니다. 이때, 문자열의 구분자는 ;로 사용합니다.
     * 
     * @param param
     *            파라미터 문자열
     * @param elementKey
     *            구하고자 하는 key
     * @return 문자열에 해당되는 값을 반환합니다.
     * @throws MalFormattedParamException
     */
    public static String getString(String param, String elementKey) throws MalFormattedParamException {
        return getString(param, elementKey, ";");
    }

    /**
     * 파라미터 문자열에서 key에 해당되는 값을 문자열로 반환합니다. 이때, 문자열의 구분자는 delim으로 사용합니다.
     * 
     * @param param
     *            파라미터 문자열
     * @param elementKey
     *            구하고자 하는 key
     * @param delim
     *            항목 구분자
     * @return 문자열에 해당되는 값을 반환합니다.
     * @throws MalFormattedParamException
     */
    public static String getString(String param, String elementKey, String delim) throws MalFormattedParamException {
        // The delimiter is appended before trimming, so "a=1 " becomes "a=1 ;"; the trailing space
        // is harmless because keys and values are trimmed.
        param = adjustPacketString(param, delim);
        String[] values = split(param, delim);
        elementKey = elementKey.trim();

        for (int i = 0; i < values.length; i++) {
            String selectedKey = null;
            String selectedValue = null;
            // Splitting on "=" drops empty pieces, so "a=b=c" yields value "b", and "key=" or "=v"
            // is skipped because only one piece remains.
            String[] temp = split(values[i], "=");

            if (temp.length > 0) {
                selectedKey = temp[0].trim();
            }
            if (temp.length > 1) {
                selectedValue = temp[1].trim();
            }

            // The first matching pair wins, and keys are compared case-sensitively after trimming.
            if (selectedKey != null && selectedValue != null && selectedKey.equals(elementKey)) {
                return selectedValue.trim();
            }
        }
        return null;

    }

    /**
     * 문자열을 구분자로 분리하여 배열로 반환합니다. 빈 항목은 제외됩니다.
     * 
     * @param target
     *            분리할 문자열
     * @param delim
     *            구분자
     * @return 분리된 문자열 배열
     */
    public static String[] split(String target, String delim) {
        int index = 0;
        List list = new ArrayList();

        // Empty pieces are dropped, so "a=1;;b=2;" gives ["a=1", "b=2"] and a trailing delimiter
        // adds nothing.
        while ((index = target.indexOf(delim)) != -1) {

            String temp = target.substring(0, index);
            if (!temp.equals("")) {
                list.add(temp);
            }
            // This test always holds because index never exceeds target.length(), so the text
            // after each delimiter is always kept for the next pass.
            if ((index + delim.length()) <= (target.length() + delim.length())) {
                target = target.substring(index + delim.length(), target.length());
            }

        }

        if (!target.equals("")) {
            list.add(target);
        }

        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = (String) list.get(i);
        }
        return array;
    }

    /**
     * 파라미터 문자열에서 특정 키에 대한 값을 삭제합니다.
     * 
     * @param param
     *            변경하고자 하는 문자열입니다.
     * @param deleteElement
     *            삭제하려고 하는 키입니다.
     * @return 키가 삭제된 파라미터 문자열
     */
    public static String deleteElement(String param, String deleteElement) {
        param = adjustPacketString(param);
        Map element = StringUtil.stringToMap(param);
        // An empty or null map returns the adjusted input, which already ends with ";".
        if (element == null || element.isEmpty()) {
            return param;
        }
        element.remove(deleteElement);
        param = StringUtil.mapToString(element, ";");
        // The trailing ";" keeps the result in the same form that adjustPacketString produces.
        param += ";";
        return param;
    }

    /**
     * 파라미터 문자열에서 특정한 키에 대한 값만 추려낸 문자열입니다. 이때 입력 문자열보다 추출된 문자열이 축소됩니다.
     * 
     * @param elementList
     *            추리고자 하는 키 값들을 배열로 입력합니다.
     * @param inputParam
     *            원본 파라미터 문자열입니다.
     * @return 추출된 문자열을 반환합니다.
     * @throws MalFormattedParamException
     */
    public static String makePacketString(String[] elementList, String inputParam) throws MalFormattedParamException {
        String result = "";
        if (elementList == null) {
            return inputParam;
        }
        String key;
        String value;

        for (int i = 0; i < elementList.length; i++) {
            key = elementList[i];

            // A key absent from inputParam is still written, as "key=null;".
            value = getString(inputParam, key);
            // The output always ends with ";", in the order given by elementList.
            result += key + "=" + value + ";";
        }
        return result;
    }

    /**
     * 문자열의 끝이 delim 이 아니면 delim 으로 끝맺음하여 파라미터 문자열을 반환합니다.
     * 
     * @param param
     *            파라미터 문자열
     * @param delim
     *            구분자
     * @return String delim 으로 끝맺음한 문자열
     */
    public static String adjustPacketString(String param, String delim) {
        if (!param.trim().endsWith(delim)) {
            param += delim;
        }
        return param.trim();
    }

    /**
     * 문자열의 끝이 ; 이 아니면 ; 으로 끝맺음하여 파라미터 문자열을 반환합니다.
     * 
     * @param param
     *            파라미터 문자열
     * @return String ; 으로 끝맺음한 문자열
     */
    public static String adjustPacketString(String param) {
        return adjustPacketString(param, ";");
    }
}
