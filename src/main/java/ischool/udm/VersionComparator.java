package ischool.udm;

import java.util.Comparator;

/**
 * This is the version comparator class.
 */
class VersionComparator implements Comparator<VersionURL>
{
    @Override
    public int compare(VersionURL o1, VersionURL o2)
    {
        // Orders ascending by version only. URLs are ignored, so equal versions compare as 0.
        return o1.getVersion().compareTo(o2.getVersion());            
    }    
}
