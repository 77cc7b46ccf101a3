/*
 * Holds one service's settings: a bind type, an output type, a first command with the key list it
 * uses, and a second command. Only the second command can change after construction.
 */
package kr.co.altetra.rnd.config;

public class ServiceNode {
    private int bindType;
    private int outputType;
    private String command1 = "";
    private String command2 = "";
    private String[] command1KeyList = null;

    /**
     * Package-private, so only classes in this package, such as Config, create nodes; the key list
     * array is kept by reference.
     */
    ServiceNode(int bindType, int outputType, String command1, String command2,
                String[] command1KeyList) {
        this.bindType = bindType;
        this.outputType = outputType;
        this.command1 = command1;
        this.command2 = command2;
        this.command1KeyList = command1KeyList;
    }
    public int getBindType() {
        return bindType;
    }
    public String getCommand1() {
        return command1;
    }

    public String[] getCommand1KeyList() {
        return command1KeyList;
    }

    /**
     * Registered nodes are shared by all Config lookups, so this change reaches every later caller
     * and alters what retrieveOldCommand matches.
     */
    public void setCommand2(String cmd2) {
        this.command2 = cmd2;
    }
    public String getCommand2() {
        return command2;
    }

	public int getOutputType() {
		return outputType;
	}
}
