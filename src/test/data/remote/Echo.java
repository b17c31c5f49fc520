package demo;

import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.utility.XmlUtil;

/** Version 2 of the remote component demo.Echo. */
public class Echo extends DocumentService {
	public void echo() {
		// Answers only an empty Version2 element, whatever the request holds.
		response.setContent(XmlUtil.createElement("Version2"));
	}
}
