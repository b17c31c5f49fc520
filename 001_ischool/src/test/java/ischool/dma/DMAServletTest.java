package ischool.dma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import ischool.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DMAServletTest {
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
		return _server.get("dma?" + query);
	}

	@Test
	public void dictionarySetGetListRemove() throws Exception {
		dma("type=dictionary&action=set&key=k1&value=v1");
		assertEquals("v1", dma("type=dictionary&action=get&key=k1"));
		assertTrue(dma("type=dictionary&action=keyset&key=").contains("<Key>k1</Key>"));
		dma("type=dictionary&action=remove&key=k1");
		assertEquals("", dma("type=dictionary&action=get&key=k1"));
	}
}
