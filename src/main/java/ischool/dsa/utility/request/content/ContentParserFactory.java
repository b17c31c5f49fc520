package ischool.dsa.utility.request.content;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.utility.DSStatus;

import javax.servlet.http.HttpServletRequest;

/**
 * This is the factory class for creating content parser.
 */
public class ContentParserFactory {

	/**
	 * Get content parser.
	 * @param request
	 * @param parserName
	 * @return the content parser.
	 */
	public static synchronized IContentParser createInstance(HttpServletRequest request, String parserName)
	{
		// A null, empty or "raw" name gives the raw parser. Names match ignoring case, and an
		// unknown name throws.
		if(parserName == null) 
		{
			return new RawContentParser(); //default parser.
		}
		
		if(parserName.equals("") || parserName.equalsIgnoreCase("raw")) 
		{
			return new RawContentParser(); //default parser.
		}
		
		if(parserName.equalsIgnoreCase("onelayer"))
		{
			return new OneLayerParser();
		}
		
		if(parserName.equalsIgnoreCase("root"))
		{
			return new RootContentParser();
		}
		
		if(parserName.equalsIgnoreCase("json"))
		{
			return new JSONContentParser();
		}
		
		// Only the params parser receives the request, because it reads the query parameters
		// instead of content.
		if(parserName.equalsIgnoreCase("params"))
		{
			return new ParamsParser(request);
		}
		
		throw new DSAServerException(DSStatus.RequestParserException("Unsupport request parser :" + parserName));
	}			
}
