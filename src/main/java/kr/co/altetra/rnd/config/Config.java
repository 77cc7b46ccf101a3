/*
 * Keeps a fixed registry from service key strings to ServiceNode settings, built once in a static
 * block when the class loads and reached through one shared instance. Each node pairs a bind type,
 * an output option, a first command with its key list, and a second command. Lookups by key return
 * the shared registered node. The exception is SCLIENT in the two-argument lookup, which builds a
 * fresh node from the caller's input. retrieveOldCommand runs the mapping the other way, from a
 * second command back to its key.
 */
package kr.co.altetra.rnd.config;

import java.util.HashMap;
import java.util.Iterator;

import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.util.InputHelper;

public class Config {
    public static final String FUNC_VERSION = "J1.1.7";
    public static final String OUTPUT_VERSION = "14111";
    /**
     * Created before serviceMap gets its value; the private constructor reads nothing, but a
     * constructor that used serviceMap would see null at this point.
     */
    private static Config config = new Config();
    /**
     * Raw HashMap from key String to ServiceNode; this class fills it only in the static block
     * below and never changes it afterwards.
     */
    private static HashMap serviceMap = null;

    public static final String ITEMSEND = "ITEMSEND";
    public static final String DELIVER = "DELIVER";
    public static final String REPORT = "REPORT";
    public static final String CONFIRM = "CONFIRM";
    public static final String BILL = "BILL";
    public static final String AUTH = "AUTH";
    public static final String CANCEL = "CANCEL";
    public static final String OTBILL = "OTBILL";

    public static final String SIMDELIVER = "SIMDELIVER";
    public static final String PBAS_OTBILL = "PBAS_OTBILL";
    public static final String ARS_DELIVER = "ARS_DELIVER";
    public static final String TARS_DELIVER = "TARS_DELIVER";
    public static final String PBAS_DELIVER = "PBAS_DELIVER";
    public static final String UAAPS_DELIVER = "UAAPS_DELIVER";
    public static final String WAPDELIVER = "WAPDELIVER";
    public static final String PBILL_DELIVER = "PBILL_DELIVER";
    public static final String HUD_DELIVER = "HUD_DELIVER";
    public static final String ARS_CHECK_REQ = "ARS_CHECK_REQ";
    public static final String SIMBILL = "SIMBILL";
    public static final String SESSIONCLOSE = "SESSIONCLOSE";
    public static final String SCLIENT = "SCLIENT";

    public static final int NO_BIND = 0;
    public static final int NCMS_BIND = 1;
    /**
     * CANCEL is the only registered key with BCDS_BIND; the two-argument lookup also picks it for
     * SCLIENT when the input passes the bind check.
     */
    public static final int BCDS_BIND = 2;

    /**
     * Output types stored in each ServiceNode; OPTION1 to OPTION4 map to 1 to 4, the values that
     * OutputHelper.getOutput reads.
     */
    public static final int OPTION1 = 1;
    public static final int OPTION2 = 2;
    public static final int OPTION3 = 3;
    public static final int OPTION4 = 4;

    /**
     * These arrays are shared by reference among all nodes built from them, so changing an element
     * changes the key list of every such node.
     */
    public final static String[] itemSendList = { "ID", "Key_Seq" };
    public final static String[] sendTIDList = { "TID" };
    private final static String[] bagwList = { "ID", "PWD" };

    static {
        serviceMap = new HashMap();
        // ITEMSEND is the one key whose two commands both differ from the key (ITEMSEND1 and
        // ITEMSEND2); most other keys use their own key as the second command.
        ServiceNode serviceNode = new ServiceNode(NCMS_BIND, OPTION1, "ITEMSEND1", "ITEMSEND2", itemSendList);
        serviceMap.put(ITEMSEND, serviceNode);

        // TID-based keys share one pattern, with no bind, SENDTID as first command and the TID key
        // list; only the output option varies (DELIVER 2, REPORT 3, the rest 4).
        serviceNode = new ServiceNode(NO_BIND, OPTION2, "SENDTID", DELIVER, sendTIDList);
        serviceMap.put(DELIVER, serviceNode);

        serviceNode = new ServiceNode(NO_BIND, OPTION3, "SENDTID", REPORT, sendTIDList);
        serviceMap.put(REPORT, serviceNode);

        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", BILL, sendTIDList);
        serviceMap.put(BILL, serviceNode);

        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", CONFIRM, sendTIDList);
        serviceMap.put(CONFIRM, serviceNode);

        // AUTH, OTBILL, SIMDELIVER and PBAS_OTBILL use NCMS_BIND with the ID and Key_Seq key list,
        // each under its own first command.
        serviceNode = new ServiceNode(NCMS_BIND, OPTION4, "AUTHKEYSEND", AUTH, itemSendList);
        serviceMap.put(AUTH, serviceNode);

        serviceNode = new ServiceNode(NCMS_BIND, OPTION4, "OTBILLKEYSEND", OTBILL, itemSendList);
        serviceMap.put(OTBILL, serviceNode);

        serviceNode = new ServiceNode(NCMS_BIND, OPTION1, "SENDCPID", SIMDELIVER, itemSendList);
        serviceMap.put(SIMDELIVER, serviceNode);
        serviceNode = new ServiceNode(NCMS_BIND, OPTION4, "SENDCPID", PBAS_OTBILL, itemSendList);
        serviceMap.put(PBAS_OTBILL, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", ARS_DELIVER, sendTIDList);
        serviceMap.put(ARS_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", TARS_DELIVER, sendTIDList);
        serviceMap.put(TARS_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", PBAS_DELIVER, sendTIDList);
        serviceMap.put(PBAS_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", UAAPS_DELIVER, sendTIDList);
        serviceMap.put(UAAPS_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", WAPDELIVER, sendTIDList);
        serviceMap.put(WAPDELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", PBILL_DELIVER, sendTIDList);
        serviceMap.put(PBILL_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", HUD_DELIVER, sendTIDList);
        serviceMap.put(HUD_DELIVER, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", ARS_CHECK_REQ, sendTIDList);
        serviceMap.put(ARS_CHECK_REQ, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", SIMBILL, sendTIDList);
        serviceMap.put(SIMBILL, serviceNode);
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDTID", SESSIONCLOSE, sendTIDList);
        serviceMap.put(SESSIONCLOSE, serviceNode);

        // CANCEL has an empty first command and a second command unlike its key, so
        // retrieveOldCommand("BILL_CANCEL") returns CANCEL.
        serviceNode = new ServiceNode(BCDS_BIND, OPTION4, "", "BILL_CANCEL", sendTIDList);
        serviceMap.put(CANCEL, serviceNode);

        // Works as a template: the two-argument lookup reads only its second command, the empty
        // string, and takes every other field from the input.
        serviceNode = new ServiceNode(NO_BIND, OPTION4, "SENDCPID", "", bagwList);
        serviceMap.put(SCLIENT, serviceNode);
    }

    private Config() {
    }

    /**
     * The field is set at class load, so this only returns the same object every time.
     */
    public static synchronized Config getInstance() {
        return config;
    }

    public ServiceNode getServiceNode(String serviceType) {
        // Returns null for a key that was never registered, and the same shared node on each call,
        // so a setCommand2 on it is seen by every later lookup.
        return (ServiceNode)serviceMap.get(serviceType);
    }

    /**
     * SCLIENT 요청은 입력 파라미터로 노드를 만든다. 그 외의 키는 등록된 노드를 돌려준다.
     */
    public ServiceNode getServiceNode(String serviceType, String inputParam)
            throws MalFormattedParamException, TeleditClientException {
        // Keys other than SCLIENT ignore inputParam and leave it unparsed.
        if (!SCLIENT.equals(serviceType)) {
            return getServiceNode(serviceType);
        }
        InputHelper inputHelper = new InputHelper(inputParam);
        // For example, input that passes IsBindCheck gives BCDS_BIND (2) and any other input gives
        // NO_BIND (0); the output option, first command and key list also come from the parsed
        // input.
        int bindType = inputHelper.IsBindCheck() ? BCDS_BIND : NO_BIND;
        return new ServiceNode(bindType, inputHelper.GetOutputOption(), inputHelper.GetCommand(),
                getServiceNode(SCLIENT).getCommand2(), inputHelper.GetCommandKeyList());
    }

    /**
     * command 를 두번째 명령으로 가진 서비스 키를 돌려준다. 없으면 SCLIENT.
     */
    public String retrieveOldCommand(String command) {
        // HashMap order is unspecified, so if two nodes ever shared a second command either key
        // could come back; as built, each registered second command is distinct.
        Iterator keys = serviceMap.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String)keys.next();
            if (getServiceNode(key).getCommand2().equals(command)) {
                return key;
            }
        }
        // Reached for a null or unmatched command; an empty command also yields SCLIENT, through
        // the loop, since that node's second command is empty.
        return SCLIENT;
    }

}
