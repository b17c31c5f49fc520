/*
 * Loads a module descriptor XML from a URL once, in the constructor, and keeps its name, provider,
 * version, base URL and release URL. Relative URLs, including the release URL returned by getUrl,
 * are resolved against the base URL through combinePath.
 */
package ischool.udm;

import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.utility.Path;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.version.Version;

import java.io.IOException;

import org.w3c.dom.Element;

public class ModuleFile
{
    private String _name;
    private String _provider;
    private Version _version;
    private String _url;
    private String _baseUrl;
    
    public ModuleFile(String moduleUrl)
    {
        // Load module file.
        Element content;
        try
        {
            content = XmlUtil.loadURL(moduleUrl);            
        }
        catch (IOException ex)
        {
            // A load failure becomes a registry service error, so no field is read from a document
            // that failed to load.
            throw new DSAServiceException("registry", "001", "Module Invalid URL.", ex);
        }
        
        _name = content.getAttribute("Name");
        _provider = content.getAttribute("Provider");
        _version = new Version(content.getAttribute("Version"));
        
        String baseUrl = content.getAttribute("BaseURL");
        if (!baseUrl.isEmpty()) _baseUrl = baseUrl;
        else _baseUrl = moduleUrl.substring(0, moduleUrl.lastIndexOf("/") + 1);
        
        Element releaseElement = XmlUtil.selectElement(content, "Release");
        _url = releaseElement.getAttribute("URL");
    }
    
    public String getName()
    {
        return _name;
    }
    
    public String getProvider()
    {
        return _provider;
    }
    
    public Version getVersion()
    {
        return _version;
    }
    
    public String getUrl()
    {
        return combinePath(_url);
    }
    
    public String getBaseURL()
    {
        return _baseUrl;
    }
    
    public String combinePath(String url)
    {
        String tmp = url.toLowerCase();
        if(!tmp.startsWith("http://") && !tmp.startsWith("https://"))
            url = Path.combine(_baseUrl, url);
        return url;
    }
}
