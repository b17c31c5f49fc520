/*
 * Collects a trace for one request: timestamped lines from log, descriptive fields from the
 * setters, and two timers. save queues the object for BackgroundSaver, which renders it later with
 * toText. log and toText synchronize on the instance, so a line added while the record is being
 * written cannot interleave with it. The processing time is computed when toText runs, not when
 * save is called.
 */
package ischool.dsa.debug.log;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IClientInfo;
import ischool.dsa.interfaces.IServerInfo;
import ischool.dsa.interfaces.IUserInfo;
import ischool.dsa.server.Server;
import ischool.dsa.utility.ExceptionUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The trace of one request. Lines are buffered from construction on; save() hands the record to
 * BackgroundSaver when logging is enabled, by setEnabled or else by the server's DSALog setting.
 */
public class Logger
{
	/**
	 * A random default, replaced only by a non-empty setIdentity value.
	 */
	private String _identity = UUID.randomUUID().toString();
	private long _startTime = System.currentTimeMillis();
	/**
	 * Equal to the start time, so without go() the processing time counts from construction or
	 * initialize.
	 */
	private long _goTime = _startTime;
	/**
	 * -1 means not frozen, and getProcessTime then measures up to the current time.
	 */
	private long _frozenTime = -1;
	/**
	 * A Boolean so that null means unset; save then falls back to the server's log configuration.
	 */
	private Boolean _enabled;
	private List<String> _lines = new ArrayList<String>();
	/**
	 * These fields start as empty strings so a record for a request that fails early prints blank
	 * fields.
	 */
	private String _application = "";
	private String _targetContract = "";
	private String _contract = "";
	private String _serviceName = "";
	private String _userName = "";
	private IServerInfo _serverInfo;
	private IClientInfo _clientInfo;
	private String _request = "";
	private String _response = "";
	private String _exception = "";

	public synchronized void log(String message)
	{
		_lines.add(format(new Date()) + " " + message);
	}

	/**
	 * Marks the start of the request record; lines logged before it are kept.
	 */
	public void initialize()
	{
		// Resets both timers; _frozenTime is left as it was.
		_startTime = System.currentTimeMillis();
		_goTime = _startTime;
	}

	/**
	 * Starts the processing timer, once the request has been read.
	 */
	public void go() { _goTime = System.currentTimeMillis(); }

	/**
	 * Stops the processing timer.
	 */
	public void frozen() { _frozenTime = System.currentTimeMillis(); }

	/**
	 * Milliseconds from go() to frozen() (or to now when not frozen).
	 */
	public long getProcessTime()
	{
		// Example: go at 1000 and frozen at 1250 gives 250 ms; without frozen, at time 1400 it
		// gives 400 ms.
		long end = _frozenTime < 0 ? System.currentTimeMillis() : _frozenTime;
		return end - _goTime;
	}

	/**
	 * An empty identity keeps the generated one.
	 */
	public void setIdentity(String identity)
	{
		// Null and empty values are both ignored.
		if (identity != null && !identity.isEmpty())
			_identity = identity;
	}

	public String getIdentity() { return _identity; }
	public void setApplication(String application) { _application = application; }
	public void setTargetContract(String contract) { _targetContract = contract; }
	public void setServerInfo(IServerInfo serverInfo) { _serverInfo = serverInfo; }
	public void setClientInfo(IClientInfo clientInfo) { _clientInfo = clientInfo; }
	public void setDSRequest(String request) { _request = request; }
	public void setDSResponse(String response) { _response = response; }
	/**
	 * Stored as "application/contract"; contract must be non-null.
	 */
	public void setContract(IContract contract) { _contract = contract.getApplicationName() + "/" + contract.getName(); }
	public void setServiceName(String serviceName) { _serviceName = serviceName; }
	/**
	 * A null user is recorded as a blank name.
	 */
	public void setUserInfo(IUserInfo userInfo) { _userName = userInfo == null ? "" : userInfo.getUserName(); }
	public void setEnabled(boolean enabled) { _enabled = enabled; }

	public void setException(Exception ex)
	{
		_exception = ExceptionUtil.getErrorMessage(ex);
	}

	public void save()
	{
		// An explicit setEnabled value wins either way; otherwise the server setting is read when
		// save is called.
		boolean enabled = _enabled != null ? _enabled : Server.getServerHandler().getLogConfig().isLogEnabled();
		if (enabled)
			BackgroundSaver.add(this);
	}

	/**
	 * The record as written to the log file.
	 */
	synchronized String toText()
	{
		StringBuilder sb = new StringBuilder();
		// getProcessTime runs here, so without frozen() the time measures up to the moment the
		// record is written.
		sb.append("==== ").append(_identity).append(" ").append(format(new Date(_startTime)))
			.append(" ProcessTime=").append(getProcessTime()).append("ms\n");
		sb.append("Application: ").append(_application).append("\n");
		sb.append("TargetContract: ").append(_targetContract).append("\n");
		sb.append("Contract: ").append(_contract).append("\n");
		sb.append("Service: ").append(_serviceName).append("\n");
		sb.append("User: ").append(_userName).append("\n");
		if (_clientInfo != null)
			sb.append("Client: IPAddress=").append(_clientInfo.get("IPAddress")).append("\n");
		if (_serverInfo != null) {
			sb.append("Server:");
			for (String key : _serverInfo.keys())
				sb.append(" ").append(key).append("=").append(_serverInfo.get(key));
			sb.append("\n");
		}
		sb.append("Request:\n").append(_request).append("\n");
		sb.append("Response:\n").append(_response).append("\n");
		// The Exception section appears only after setException has set a non-empty message.
		if (!_exception.isEmpty())
			sb.append("Exception:\n").append(_exception);
		sb.append("Trace:\n");
		for (String line : _lines)
			sb.append("  ").append(line).append("\n");
		return sb.toString();
	}

	private static String format(Date date)
	{
		// A new formatter on each call, because SimpleDateFormat is not thread-safe and this
		// static method serves every Logger instance.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
	}
}
