/*
 * Runs one service request from start to finish. It loads settings, normalizes the parameter
 * string and looks up a service node in the config. It then either runs a cancel through the
 * Cancel helper, or binds through Bind before passing the request to Service. Bind can produce a
 * rewritten parameter string, a decoded ServerInfo or a packet. The Bind, Service and Cancel
 * helpers are each given this Manager, which gives them the shared time-log buffer, the
 * Initializer and the log helper. Each caught exception becomes a short TeleditClientException
 * message, and the finally block writes either the collected time log or a one-line error entry.
 */
package kr.co.altetra.rnd.service;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.altetra.rnd.config.Config;
import kr.co.altetra.rnd.config.ServiceNode;
import kr.co.altetra.rnd.exception.BindException;
import kr.co.altetra.rnd.exception.MalFormattedParamException;
import kr.co.altetra.rnd.exception.TeleditClientException;
import kr.co.altetra.rnd.exception.TimeOutException;
import kr.co.altetra.rnd.net.Packet;
import kr.co.altetra.rnd.util.Initializer;
import kr.co.altetra.rnd.util.LogfileHelper;
import kr.co.altetra.rnd.util.OutputHelper;
import kr.co.altetra.rnd.util.PacketStringHelper;
import kr.co.altetra.rnd.util.StringUtil;
import kr.co.altetra.rnd.util.Timer;

public class Manager {
	/**
	 * Collects timestamped progress text for the current request. execute resets it at the start,
	 * and it reaches the log file only when no error message was built.
	 */
	private StringBuffer Timelog;

	private Initializer initVars = new Initializer();
	private LogfileHelper logFileHelper = LogfileHelper.getInstance();
	public Manager() {
	}

	public void initTimelog() {
		Timelog = new StringBuffer();
	}

	/**
	 * Creates the buffer lazily, so text can be appended even if initTimelog was never called.
	 */
	public void appendMessage(String msg) {
		if (Timelog == null) {
			initTimelog();
		}
		Timelog.append(msg);
	}

	/**
	 * Builds a multi-line error report whose Step line shows how far the request got. For example,
	 * First "A_" with true and Second "B_" with false gives "Step = A_OK_CPMS_B_Fail_". The class
	 * of e is read, so e must not be null.
	 */
	public String makeErrMsg(int result, String message, String First,
			boolean FirstBool, String Second, boolean SecondBool, Exception e) {
		String retmsg = "";
		retmsg += "Result = " + result + "\n";
		retmsg += "ErrMsg = " + message + "\n";
		retmsg += "Step = " + First + (FirstBool ? "OK_" : "Fail_") + "CPMS_"
				+ Second + (SecondBool ? "OK_" : "Fail_") + "\n";
		retmsg += " AddInfo = " + e.getClass() + ":" + e.getMessage();
		return retmsg;
	}

	/**
	 * Puts each stack frame on its own newline-and-tab-prefixed line, and yields an empty string
	 * when there are no frames.
	 */
	public String getStackTrace(Exception e) {
		StackTraceElement[] elem = e.getStackTrace();
		String errordebug = "";
		for (int i = 0; i < elem.length; i++) {
			errordebug += "\n\t";
			errordebug += elem[i];
		}
		return errordebug;
	}

	public String getTimelog() {
		if (Timelog == null) {
			initTimelog();
		}
		return Timelog.toString();
	}

	/**
	 * 
	 * @param inputParam
	 *            runtime에 들어온 BL Service에 대한 파라미터
	 * @param serviceType
	 *            요청된 서비스 타입
	 * @return 서비스 결과 문자열 또는 오류 메시지
	 */
	public String execute(String inputParam, String serviceType) {
		// Set to true on the normal returns and in every catch. It stays false only if a throwable
		// outside the catch list escapes, and then the finally block returns a fixed "Uncatched
		// Exception" message instead.
		boolean success = false;

		Packet packet = null;
		// Shared by every step. It is filled by a bind, by a decoded ServerInfo parameter or by
		// explicit IP/PORT values, and it is read for the CPMS step text and by OutputHelper.
		ServerInfo serverInfo = new ServerInfo();

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		String ip = "";
		int port = 0;
		String errormsg = "";
		String errordebug = "";

		// Stays null until a helper returns a result.
		String output = null; // BLServuce output string
		// First and Second describe the first hop and the CPMS hop for error reports, and the two
		// booleans mark whether each hop finished.
		String First = "";
		String Second = "";
		boolean FirstBool = false;
		boolean SecondBool = false;
		String command = "";
		now = new Date();

		// Starts with the request's start time and is later extended with the command and the
		// blinded input. It is used only in the error log line.
		String front = "[" + sdf.format(now).toString() + "] ";


		Bind bindHelper = new Bind();
		bindHelper.setManager(this);
		Service serviceHelper = new Service();
		serviceHelper.setManager(this);
		Cancel cancelHelper = new Cancel();
		cancelHelper.setManager(this);

		// Clears text left over from a previous request on this instance.
		initTimelog();
		try {
			initVars.load(); // 설정을 읽어 initializer 에 넣어준다.

			Config config = Config.getInstance();

			// 입력 값 포맷 정리.
			inputParam = PacketStringHelper.adjustPacketString(inputParam);

			// TCLIENT, SCLIENT
			if (serviceType.equals("SCLIENT")) {
				// Reads the command under either key spelling and maps it to a service type
				// through the config.
				String inputCommand = PacketStringHelper.getString(inputParam,
						"Command");
				if (inputCommand == null || "".equals(inputCommand)) {
					inputCommand = PacketStringHelper.getString(inputParam,
							"COMMAND");
				}
				serviceType = config.retrieveOldCommand(inputCommand);
				// The keys are looked up in an upper-cased copy so the match ignores case. Only
				// whether a value is present is checked here.
				String inputIP = PacketStringHelper.getString(
						inputParam.toUpperCase(), "IP");
				String inputPort = PacketStringHelper.getString(
						inputParam.toUpperCase(), "PORT");
				// A CANCEL command that carries both IP and PORT is sent back to the SCLIENT route
				// instead of the cancel path.
				if ("CANCEL".equals(serviceType)
						&& (inputIP != null && !"".equals(inputIP))
						&& (inputPort != null && !"".equals(inputPort)))
					serviceType = "SCLIENT";
				// Services mapped from a command have the command key removed in both spellings,
				// while SCLIENT keeps it.
				if (!"SCLIENT".equals(serviceType)) {
					inputParam = PacketStringHelper.deleteElement(inputParam,
							"COMMAND");
					inputParam = PacketStringHelper.deleteElement(inputParam,
							"Command");
				}
			}

			// 서비스 타입에 대한 노드 정보를 가져 온다.
			ServiceNode serviceNode = config.getServiceNode(serviceType,
					inputParam);

			// 타이머를 시작한다.
			Timer timer = new Timer(initVars.getProcessTimeout());
			timer.start();
			timer.stopAndAddUsedTime();
			command = serviceNode.getCommand2();
			now = new Date();
			front += "{" + command + "} input : " + sdf.format(now).toString()
					+ " / " + StringUtil.makeBlind(inputParam) + " / ";
			appendMessage("[" + sdf.format(now).toString() + "] " + "{"
					+ command + "} ");

			// CANCEL인 경우 전용 함수를 태운다.
			if (serviceType.equals("CANCEL")) {
				// BCDS의 아이피와 포트 번호를 가지고 옴.
				ip = initVars.getBCDSIP();
				port = initVars.getBCDSPort();
				// The BCDS ip and port only label the step for error reports, since cancel
				// receives just the parameters and the timer.
				First += "BCDS(ip _ " + ip + "- port _ " + port + ")_";

				output = cancelHelper.cancel(inputParam, timer);
				now = new Date();
				appendMessage("output : " + sdf.format(now).toString() + " / "
						+ StringUtil.makeBlind(output));
				success = true;
				FirstBool = true;
				// 프로토콜 데이터 변환..
				output = PacketStringHelper.deleteElement(output, "Command");
				// 리턴 결과 변환
				output = OutputHelper.getOutput(output, Config.OPTION4, serverInfo);
				// Cancel output is always shaped with Config.OPTION4, not with the node's output
				// type.
				return output;

			}

			// NCMS 바인딩
			if (serviceNode.getBindType() == Config.NCMS_BIND) {
				ip = initVars.getNCMSIP();
				port = initVars.getNCMSPort();
				First += "NCMS(ip _ " + ip + "- port _ " + port + ")_";

				// An NCMS bind returns a rewritten parameter string, so packet stays null for
				// Service.
				inputParam = (String) bindHelper.bind(inputParam, serviceNode,timer, serverInfo);
				FirstBool = true;
			}
			// ServerInfo 가 있으면 풀어서 CPMS 정보를 채운다.
			else if (serviceNode.getBindType() == Config.NO_BIND) {
				ip = initVars.getNCMSIP();
				port = initVars.getNCMSPort();
				First += "NCMS2(ip _ " + ip + "- port _ " + port + ")_";

				String serverInfoString = "";				
				// An encoded ServerInfo element is decoded into serverInfo, then replaced in the
				// parameters by "TID=" plus the decoded TID, appended with no separator.
				if((serverInfoString = PacketStringHelper.getString(inputParam,"ServerInfo")) != null){
					serverInfo.setServerInfo(serverInfoString);
					inputParam = PacketStringHelper.deleteElement(inputParam,"ServerInfo");
					inputParam += "TID="+serverInfo.getTID();
				}
				
				String inputIP = PacketStringHelper.getString(inputParam.toUpperCase(), "IP");
				String inputPort = PacketStringHelper.getString(inputParam.toUpperCase(), "PORT");
				// Explicit IP and PORT values override the CPMS target. A port that cannot be
				// parsed becomes 0, and the IP value is taken from the upper-cased copy.
				if ((inputIP != null) && (inputPort != null)) {
					serverInfo.setCPMS_IP(PacketStringHelper.getString(inputParam.toUpperCase(), "IP"));
					try {
						serverInfo.setCPMS_Port(Integer.parseInt(PacketStringHelper.getString(inputParam.toUpperCase(), "PORT")));
					} catch (Exception e) {
						serverInfo.setCPMS_Port(0);
					}
				}
				FirstBool = true;

			}
			// CPMS
			else if (serviceNode.getBindType() == Config.BCDS_BIND) {
				// A BCDS bind yields a packet and leaves inputParam unchanged.
				packet = (Packet) bindHelper.bind(inputParam, serviceNode, timer, serverInfo); 
			}

			// Uses whatever serverInfo holds at this point, which is a null IP and port 0 when
			// nothing set them.
			Second += "CPMS(ip _ " + serverInfo.getCPMS_IP() + "- port _ "
					+ serverInfo.getCPMS_Port() + ")_";

			output = serviceHelper.execute(packet, inputParam, serviceNode, 0,
					timer, serverInfo, serviceType);

			output = PacketStringHelper.deleteElement(output, "Command");
			now = new Date();
			appendMessage("output : " + sdf.format(now).toString() + " / "
					+ StringUtil.makeBlind(output));
			SecondBool = true;

			output = OutputHelper.getOutput(output, serviceNode.getOutputType(), serverInfo);
			success = true;

			// The trimmed result is returned, and the finally block still runs its logging
			// afterwards.
			return output.trim();
		} catch (SocketException se) {
			se.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, se.getMessage(), First, FirstBool, Second,
					SecondBool, se);
			errordebug = getStackTrace(se);
			return new TeleditClientException(-1, "Socket Connect Exception")
					.getMessage();
		} catch (MalFormattedParamException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, e.getMessage() + "(" + inputParam + ")",
					First, FirstBool, Second, SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1,
					"MalFormatted Parameter Exception").getMessage();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, e.getMessage(), First, FirstBool, Second,
					SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "Unknown Host Exception")
					.getMessage();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, e.getMessage(), First, FirstBool, Second,
					SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "Socket Timeout Exception")
					.getMessage();
		} catch (IOException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, e.getMessage(), First, FirstBool, Second,
					SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "IO Exception").getMessage();
		} catch (TimeOutException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, "Socket Timeout Exception", First,
					FirstBool, Second, SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "Socket Timeout Exception")
					.getMessage();
		} catch (TeleditClientException e) {
			e.printStackTrace();
			success = true;
			errormsg = e.getMessage();
			errordebug = "";
			return errormsg;
		} catch (BindException e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, "Bind Exception", First, FirstBool,
					Second, SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "Bind Exception")
					.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			success = true;
			errormsg = makeErrMsg(-1, "Undefined Exception", First, FirstBool,
					Second, SecondBool, e);
			errordebug = getStackTrace(e);
			return new TeleditClientException(-1, "Undefined Exception")
					.getMessage();
		} finally {
			// On error the report replaces output and newlines become semicolons so the entry is
			// one log line. Reassigning output here does not change a value that has already been
			// returned.
			now = new Date();
			if (errormsg.length() > 0)
				output = errormsg;
			output = output.replace('\n', ';');
			if (errormsg.length() > 0) {
				logFileHelper.write(front + "output : " + sdf.format(now).toString()
						+ " / " + StringUtil.makeBlind(output) + errordebug);
			} else {
				// Success path: the whole accumulated time log is written instead.
				logFileHelper.write(getTimelog());
			}
			if (!success)
				return "Result = -1\n ErrMsg = Uncatched Exception";
		}
	}

	/**
	 * Gives the helpers that received this Manager access to the shared settings.
	 */
	public Initializer getInitializer() {
		return initVars;
	}

	public LogfileHelper getLogfilehelper() {
		return logFileHelper;
	}
	
}
