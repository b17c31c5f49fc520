/*
 * Drives the dma endpoint of one deployment named "dma", which is started once for the class, with
 * query-string GETs, and checks the raw answer text. All tests share the server's stores, so each
 * test uses its own keys, sessions, targets and callers. The last test goes through
 * HttpMemoryAccess against the same endpoint and checks values both through that client and with
 * raw queries.
 */
package ischool.dma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import ischool.TestServer;
import ischool.dsa.dma.http.HttpMemoryAccess;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEvent;
import ischool.dsa.interfaces.dma.event.service.ServiceEvent;
import ischool.dsa.interfaces.dma.message.OnlineStatus;
import ischool.dsa.utility.XmlUtil;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class DMAServletTest {
	/**
	 * Shared by every test. It is created and started in start and stopped in stop.
	 */
	private static TestServer _server;

	@BeforeClass
	public static void start() throws Exception {
		_server = new TestServer("dma").start();
	}

	@AfterClass
	public static void stop() throws Exception {
		_server.stop();
	}

	private static String dma(String query) throws Exception {
		// The query is sent as written, without encoding, so values here must already be URL-safe.
		return _server.get("dma?" + query);
	}

	@Test
	public void dictionarySetGetListRemove() throws Exception {
		dma("type=dictionary&action=set&key=k1&value=v1");
		assertEquals("v1", dma("type=dictionary&action=get&key=k1"));
		assertTrue(dma("type=dictionary&action=keyset&key=").contains("<Key>k1</Key>"));
		dma("type=dictionary&action=remove&key=k1");
		// After remove, get answers an empty body rather than an error.
		assertEquals("", dma("type=dictionary&action=get&key=k1"));
	}

	@Test
	public void sessionAndItsProperties() throws Exception {
		// The same key parameters go with every session call.
		String key = "server=s&application=a&contract=c&session=x1&timeout=20";
		dma("type=session&action=set&" + key + "&user=U1&properties=");
		assertEquals("U1", dma("type=session&action=get&" + key));
		dma("type=session&action=setProperty&" + key + "&properties=P1");
		assertEquals("P1", dma("type=session&action=getProperty&" + key));
		// invalid is given only the session id, yet afterwards get with the full key answers "".
		dma("type=session&action=invalid&session=x1");
		assertEquals("", dma("type=session&action=get&" + key));
	}

	@Test
	public void messagesAndOnlineStatus() throws Exception {
		// Repeating target delivers one message to both u1 and u2, and set answers "true".
		assertEquals("true", dma("type=mq&action=set&target=u1&target=u2&sender=me&message=hello"));
		assertTrue(dma("type=mq&action=get&target=u1").contains(">hello<"));
		assertTrue(dma("type=mq&action=get&target=u2").contains("Sender=\"me\""));
		dma("type=mq&action=setStatus&target=u1&status=Online");
		String status = dma("type=mq&action=checkStatus&target=u1&target=u3");
		assertTrue(status, status.contains("Target=\"u1\">Online<"));
		// u3 never had a status set and is reported Offline.
		assertTrue(status, status.contains("Target=\"u3\">Offline<"));
	}

	@Test
	public void eventRaisedCheckedAndCompleted() throws Exception {
		dma("type=event&action=raise&caller=c1&etype=t1&args=a1");
		String events = dma("type=event&action=check&caller=c1");
		assertTrue(events, events.contains("EventTypeID=\"t1\"") && events.contains(">a1<"));
		// A second check answers an empty EventList, so a check hands out each raised event once.
		assertTrue(dma("type=event&action=check&caller=c1").contains("<EventList/>"));
		dma("type=event&action=completed&caller=c1");
	}

	@Test
	public void notificationsAgainstCurrentAndOlderVersion() throws Exception {
		// Notifications are compared by version: a check with the same version 2 answers "", while
		// version 1 gets the stored info.
		assertEquals("", dma("type=notify&action=notify&key=n1&info=i1&version=2"));
		assertEquals("", dma("type=notify&action=check&key=n1&version=2"));
		assertTrue(dma("type=notify&action=check&key=n1&version=1").contains(">i1<"));
		assertEquals("", dma("type=contractnotify&action=notify&contractid=c9&key=n1&info=i2&version=2"));
		assertEquals("", dma("type=contractnotify&action=check&contractid=c9&key=n1&version=2"));
		assertTrue(dma("type=contractnotify&action=check&contractid=c9&key=n1&version=1").contains(">i2<"));
		// Contract notifications are kept per contractid, so another contract sees nothing for the
		// same key.
		assertEquals("", dma("type=contractnotify&action=check&contractid=other&key=n1&version=1"));
	}

	@Test
	public void storesSavedAndLoadedAcrossRestart() throws Exception {
		dma("type=dictionary&action=set&key=kept&value=v2");
		dma("type=session&action=set&server=s&application=a&contract=c&session=x2&timeout=20&user=U2&properties=");
		// save runs before the context restart. The test expects the dictionary value and the
		// session to answer again afterwards.
		dma("type=save");
		_server.restart();
		assertEquals("v2", dma("type=dictionary&action=get&key=kept"));
		assertEquals("U2", dma("type=session&action=get&server=s&application=a&contract=c&session=x2&timeout=20"));
	}

	@Test
	public void missingParameterAndUnknownTypeAnswerTheError() throws Exception {
		// Errors come back in the body text rather than as a thrown exception.
		assertTrue(dma("type=dictionary&action=get").contains("Missing parameter : key"));
		assertTrue(dma("type=nothing&action=get").contains("Not supporting type : nothing"));
	}

	@Test
	public void httpMemoryAccessStoresThroughTheServlet() throws Exception {
		Element config = XmlUtil.createElement("Property");
		// The client is configured by an element whose text is the endpoint URL.
		config.setTextContent(_server.url("dma"));
		IDsaMemoryAccess dma = new HttpMemoryAccess(config);

		// The value holds + and &, which would break the query if sent unencoded. The raw get
		// shows it stored unchanged.
		dma.getDictionaryAccess().set("hk", "a+b&c");
		assertEquals("a+b&c", dma("type=dictionary&action=get&key=hk"));
		assertEquals("a+b&c", dma.getDictionaryAccess().get("hk"));

		Properties p = new Properties();
		p.setProperty("x", "1");
		dma.getSessionAccess().setSession("s", "a", "c", "h1", 20, "", "");
		dma.getSessionAccess().setSessionProperties("s", "a", "c", "h1", 20, p);
		assertEquals("1", dma.getSessionAccess().getSessionProperties("s", "a", "c", "h1", 20).getProperty("x"));

		dma.getMessageQueue().setMessage("me", "hi", "h2");
		// getMessage returns a queue for the target, and poll takes its first message.
		assertEquals("hi", dma.getMessageQueue().getMessage("h2").poll().getMessage());
		dma.getMessageQueue().setOnlineStatus("h2", OnlineStatus.Online);
		assertEquals(OnlineStatus.Online, dma.getMessageQueue().checkStatus("h2").get("h2"));

		dma.getEventAccess().raiseEvent("hc", new ServiceEvent("t", "hc", "a+b&c=d e"));
		IServiceEvent[] events = dma.getEventAccess().checkEvent("hc");
		assertEquals("a+b&c=d e", events[0].getArgument());

		dma.getNotifyAccess().notify(notification("hn", "v2"));
		// Through the client, a check at the current version gives null, where the raw query gave
		// "".
		assertNull(dma.getNotifyAccess().check("hn", "v2"));
		assertEquals("info", dma.getNotifyAccess().check("hn", "v1").getInformation());
	}

	/**
	 * The fixed information "info" is what the version 1 check above expects back.
	 */
	private static ischool.dsa.interfaces.dma.notify.Notification notification(String key, String version) {
		ischool.dsa.interfaces.dma.notify.Notification n = new ischool.dsa.interfaces.dma.notify.Notification();
		n.setKey(key);
		n.setVersion(version);
		n.setInformation("info");
		return n;
	}
}
