/*
 * Service-event access over HTTP GET: each call builds a query from the base URL plus type=event,
 * an action (check, completed or raise) and the URL-encoded caller, then sends it through
 * HttpGetUtil. Only checkEvent reads the reply, parsing ServiceEvent elements out of the returned
 * XML; the other two methods ignore the response body.
 */
package ischool.dsa.dma.http;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.dma.event.service.IServiceEvent;
import ischool.dsa.interfaces.dma.event.service.IServiceEventAccess;
import ischool.dsa.interfaces.dma.event.service.ServiceEvent;
import ischool.dsa.utility.DSStatus;
import ischool.dsa.utility.HttpGetUtil;
import ischool.dsa.utility.XmlHelper;
import ischool.dsa.utility.XmlUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class HttpEventAccess implements IServiceEventAccess{

	private String _urlString;
	private String _url;
	
	public HttpEventAccess(String url){
		_url = url;
		// Built once, so every request shares the same prefix and each method only appends its own
		// parameters with &.
		_urlString = _url + "?type=event";
	}
	
	
	@Override
	public IServiceEvent[] checkEvent(String callerid) {
		StringBuilder sb = new StringBuilder(_urlString);
		sb.append("&action=check");
		sb.append("&caller=").append(URLEncoder.encode(callerid, StandardCharsets.UTF_8));
		String result = HttpGetUtil.getString(sb.toString());
		ArrayList<IServiceEvent> list = new ArrayList<IServiceEvent>();
		IServiceEvent[] se = null;
		// A null or empty reply returns null rather than an empty array, so callers must check for
		// null; a reply with no ServiceEvent elements returns an empty array.
		if( result != null && !result.isEmpty() ){
			try {
				Element resultElement = XmlHelper.parseXml(result);
				for(Element e : XmlUtil.selectElements(resultElement, "ServiceEvent")){
					IServiceEvent event = ServiceEvent.loadFromXml(e);
					list.add(event);
				}
				return list.toArray(new IServiceEvent[0]);
			} catch (Exception ex) {
				// Any XML parse or event-loading failure is wrapped as a DSAServerException
				// carrying a memory-access error status.
				throw new DSAServerException(DSStatus.MemoryAccessError("StatusList parse error."), ex);			
			}
		}
		return se;
	}

	@Override
	public void onEventCompleted(String callerid) {
		StringBuilder sb = new StringBuilder(_urlString);
		sb.append("&action=completed");
		sb.append("&caller=").append(URLEncoder.encode(callerid, StandardCharsets.UTF_8));		
		HttpGetUtil.getString(sb.toString());
	}

	@Override
	public void raiseEvent(String callerid, IServiceEvent event) {
		StringBuilder sb = new StringBuilder(_urlString);
		sb.append("&action=raise");
		sb.append("&caller=").append(URLEncoder.encode(callerid, StandardCharsets.UTF_8));
		sb.append("&etype=").append(URLEncoder.encode(event.getEventTypeID(), StandardCharsets.UTF_8));
		// String.valueOf turns a null argument into the text null before it is encoded.
		sb.append("&args=").append(URLEncoder.encode(String.valueOf(event.getArgument()), StandardCharsets.UTF_8));
		HttpGetUtil.getString(sb.toString());		
	}

}
