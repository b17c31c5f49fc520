/*
 * Pairs a release version with its resolved URL, so that VersionComparator can sort release
 * entries by version before they are loaded.
 */
package ischool.udm;

import ischool.dsa.utility.version.Version;

/**
 * This is the version URL link.
 */
class VersionURL
{
    private Version version;
    private String url;
    
    public VersionURL(Version version, String url)
    {
        this.version  =  version;
        this.url  =  url;
    }
    
    
    public Version getVersion()
    {
        return  version;
    }
    
    public String getUrl()
    {
        return  url;
    } 
}
