/*
 * Exposes one public method per service operation. Each method takes a single input string and
 * returns the result of a new Manager's execute call, passing the matching Config service key. No
 * state is kept between calls, because every method builds its own Manager. The one-argument
 * constructor forwards a property file location to Initializer through a static call, so that
 * setting is not held by this object. The no-argument constructor sets nothing there.
 */
package kr.co.altetra.rnd;

import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.service.Manager;
import kr.co.altetra.rnd.util.Initializer;

public class TeleditClient {

    /**
     * Holds only the path given to the one-argument constructor; setInfoPath forwards a path but
     * does not change this field.
     */
    public String infoPath = "";
    
    public TeleditClient() {    
    }

    /**
     * The path is stored and forwarded here, so it is in place before any service call made
     * through this instance.
     */
    public TeleditClient(String propFile) {
        this.infoPath = propFile;
        setInfoPath(infoPath);
    }

    public void setInfoPath(String propFileName) {
        // Called through the class rather than the instance, so the location is kept by
        // Initializer, not by this object.
        Initializer.setPropertyFileLocation(propFileName);
    }

    public String itemSend(String inputParam) {
        // A fresh Manager per call, as in every method below, so nothing carries over from one
        // request to the next within this class.
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.ITEMSEND);
    }

    public String deliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.DELIVER);
    }

    public String report(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.REPORT);
    }

    public String bill(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.BILL);
    }

    public String confirm(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.CONFIRM);
    }

    public String cancel(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.CANCEL);
    }

    public String auth(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.AUTH);
    }

    public String otbill(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.OTBILL);
    }

    public String simDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.SIMDELIVER);
    }

    public String pbasOtbill(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.PBAS_OTBILL);
    }

    public String arsDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.ARS_DELIVER);
    }

    public String tarsDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.TARS_DELIVER);
    }

    public String pbasDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.PBAS_DELIVER);
    }

    public String uaapsDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.UAAPS_DELIVER);
    }

    public String wapDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.WAPDELIVER);
    }

    public String pbillDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.PBILL_DELIVER);
    }

    public String hudDeliver(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.HUD_DELIVER);
    }

    /**
     * The method name differs from its key: this sends ARS_CHECK_REQ, not REPORT.
     */
    public String arsReport(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.ARS_CHECK_REQ);
    }

    public String simBill(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.SIMBILL);
    }

    public String sessionClose(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.SESSIONCLOSE);
    }

    /**
     * SCLIENT is the key for which Config.getServiceNode(type, input) builds a node from the input
     * string instead of returning a registered one.
     */
    public String SClient(String inputParam) {
        Manager manager = new Manager();
        return manager.execute(inputParam, Config.SCLIENT);
    }
}
