package demo;

import ischool.dsa.interfaces.DocumentService;

/** A service deployed in a jar: answers the request content. */
public class Echo extends DocumentService {
	public void echo() {
		// request and response are set only by setUp, so this must run after it.
		response.setContent(request.getContent());
	}
}
