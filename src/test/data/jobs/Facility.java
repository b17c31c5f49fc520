/*
 * Test services that report what the DocumentService base offers them. Each method appends its
 * findings to one Response element held by the instance, and most then set it as the response
 * content. The largest method, facility, runs the database, batches, memory access, notifications,
 * messages, signing and encryption in sequence and records one element for each result.
 */
package jobs;

import ischool.dsa.contract.IContract;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.interfaces.ISessionAgent;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.server.Server;
import ischool.dsa.server.handler.IServerHandler;
import ischool.dsa.utility.XmlUtil;

import java.sql.Connection;
import java.sql.ResultSet;

import org.w3c.dom.Element;

/** Services deployed in a jar that answer what DocumentService offers them. */
public class Facility extends DocumentService {
	/**
	 * Every put and append of a method goes into this one element, which that method then sets as
	 * the response content.
	 */
	private Element _answer = XmlUtil.createElement("Response");

	private void put(String name, Object value) {
		// String.valueOf turns null into the text "null", so a missing notification reads
		// <Notify>null</Notify>.
		XmlUtil.addElement(_answer, name, String.valueOf(value));
	}

	/** The request content, security token and user. */
	public void echo() {
		// The content is optional, while the SecurityToken is copied from the header
		// unconditionally.
		if (request.getContent() != null)
			XmlUtil.appendElement(_answer, request.getContent());
		XmlUtil.appendElement(_answer, XmlUtil.selectElement(request.getHeader(), "SecurityToken"));
		put("User", userInfo.getUserName());
		response.setContent(_answer);
	}

	public void fail() {
		throw new DSAServiceException(this, "500", "無此資料");
	}

	/** Counts the calls of one session in a session agent property. */
	public void count() {
		ISessionAgent agent = getRawContext().getSessionAgent();
		String count = agent.getProperty("count");
		// A session without the property starts at 1, and one holding "2" moves to "3".
		agent.setProperty("count", String.valueOf(count == null ? 1 : Integer.parseInt(count) + 1));
		put("Count", agent.getProperty("count"));
		response.setContent(_answer);
	}

	/** Saves its log record unless the request parameter Log is "off". */
	public void logged() {
		// Any value other than "off" enables the log record; the choice is made before log is
		// called.
		if (request.getParameter("Log").equals("off"))
			disableLog();
		else
			enableLog();
		log("mark-" + request.getParameter("Mark"));
	}

	/** Hash codes of this contract's and application's public keys. */
	public void keys() {
		IContract c = (IContract) contract;
		IServerHandler handler = Server.getServerHandler();
		// Only the hash codes of the public keys are returned, which is enough to compare keys
		// across calls.
		put("Contract", handler.getContractKeyPair(c.getApplicationName(), c.getName()).getPublic().hashCode());
		put("Application", handler.getApplicationKeyPair(c.getApplicationName()).getPublic().hashCode());
		response.setContent(_answer);
	}

	public void facility() throws Exception {
		Connection conn = newDefaultConnection();
		ResultSet rs = conn.createStatement().executeQuery("select current_database()");
		rs.next();
		put("Database", rs.getString(1));
		put("Resource", resources.get("Greeting").getTextContent());

		// Batch b1 has two steps: step 0 creates batch_t holding 1, and step 1 inserts n + 1 for
		// each row.
		addBatch("b1", 0, new String[] { "create table batch_t(n int)", "insert into batch_t values (1)" });
		addBatch("b1", 1, new String[] { "insert into batch_t select n + 1 from batch_t" });
		// Reads how many _dsa_batch rows addBatch stored for b1 before the batch runs.
		rs = conn.createStatement().executeQuery("select count(*) from _dsa_batch where batch_id='b1'");
		rs.next();
		put("Stored", rs.getInt(1));
		getRawContext().getBatchProvider().createExecuter().executeBatch("b1", conn);
		// If the steps run in step order, the table holds 1 and 2 and this reads "1,2".
		rs = conn.createStatement().executeQuery("select string_agg(n::text, ',' order by n) from batch_t");
		rs.next();
		put("Batch", rs.getString(1));
		// Switching autocommit on commits any pending work, so the following drop is committed as
		// soon as it runs.
		conn.setAutoCommit(true);
		conn.createStatement().execute("drop table batch_t");
		conn.close();

		IDsaMemoryAccess dma = getMemoryAccess();
		dma.getDictionaryAccess().set("k", "字典");
		put("Dma", dma.getClass().getSimpleName() + ":" + dma.getDictionaryAccess().get("k"));
		raiseEvent("E1", "arg1");
		notify("n", "1", "info");
		Notification n = checkNotify("n", "0");
		put("Notify", n == null ? null : n.getInformation());
		notifyContract("c", "2", "cinfo");
		n = checkContractNotify("c", "1");
		put("ContractNotify", n == null ? null : n.getInformation());
		getMessageAccess().setMessage("hi", "bob");
		put("Message", dma.getMessageQueue().getMessage("bob"));
		String signature = getRawContext().signByContract("text");
		// Checks the one signature against the signed text and then against other text, and
		// reports both results comma-separated.
		put("Signed", getRawContext().varifyContractSignature("text", signature)
				+ "," + getRawContext().varifyContractSignature("other", signature));
		// Encrypts and then decrypts, so a working round trip returns the original text.
		put("Crypt", getRawContext().decryptByContract(getRawContext().encryptByContract("密文")));
		response.setContent(_answer);
	}
}
