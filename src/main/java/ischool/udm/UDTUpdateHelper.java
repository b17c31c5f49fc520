/*
 * Works out which UDT schema updates a module needs. analyze picks the release entries in the UDT
 * element that are newer than a baseline version, loads each release document in version order and
 * parses its Command elements into ICommand objects, while recording which tables are created and
 * dropped. The getters expose those three lists, return null until analyze has run, and each
 * analyze call replaces them. The baseline is either the module file's own version or a version
 * given to the constructor.
 */
package ischool.udm;

import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.version.Version;
import ischool.udt.command.ICommand;
import ischool.udt.command.parser.CommandParserProvider;
import ischool.udt.command.parser.ICommandParser;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This is the UDT update helper.
 */
public class UDTUpdateHelper
{
    /**
     * Baseline version; only releases strictly above it are taken, unless analyze is called with
     * registry set to true.
     */
    private Version _version;
    private Element _udtElement;
    private List<ICommand> _cmds;
    private List<String> _dropTables;
    private List<String> _createTables;
    private ModuleFile _moduleFile;
        
    public UDTUpdateHelper(ModuleFile moduleFile, Element udtElement)
    {
        _moduleFile = moduleFile;
        _version = moduleFile.getVersion();
        _udtElement = udtElement;
    }
    
    /**
     * Use this form when the installed version differs from the version in the module file.
     */
    public UDTUpdateHelper(ModuleFile moduleFile, Version currentVersion, Element udtElement)
    {
        _moduleFile = moduleFile;
        _version = currentVersion;
        _udtElement = udtElement;
    }
    
    /**
     * Analyze UDT update
     */
    public void analyze(Connection connection, String owner, String sharer, boolean registry) throws UDMException
    {
        _cmds = new ArrayList<>();
        _createTables = new ArrayList<>();
        _dropTables = new ArrayList<>();
        List<VersionURL> verUrls = new ArrayList<>();
        
        // 排序所有包含版本在內。
        for(Element e : XmlUtil.selectElements(_udtElement, "Release"))
        {
            String vs = e.getAttribute("Version");
            String url = e.getAttribute("URL");
            
            // check url if need to combine path.
            url = _moduleFile.combinePath(url);
            
            Version ver = new Version(vs);
            // For example, baseline 1.0.2 with releases 1.0.1, 1.0.2 and 1.0.3 keeps only 1.0.3;
            // with registry true, all three are kept.
            if ((registry == true) || (_version.compareTo(ver) < 0))
            {
                VersionURL vu = new VersionURL(ver, url);
                verUrls.add(vu);
            }
        }               
        VersionComparator vc = new VersionComparator();
        // Ascending order makes commands from the oldest release come first; Collections.sort is
        // stable, so equal versions keep their document order.
        Collections.sort(verUrls, vc);
        for(VersionURL vu : verUrls)
        {
            String url = vu.getUrl();
            Element content = null;
            try
            {
                content = XmlUtil.loadURL(url);
            }
            catch(IOException ex)
            {
                throw new UDMException(UDMErrorCode.LoadUDTReleaseError, "Load UDT URL Error : " + vu.getVersion().toString(), ex);
            }            
            for(Element e : XmlUtil.selectElements(content, "Command"))
            {                        
                String type = e.getAttribute("Type");                     
                // The parser is created outside the try, so an error from createInstance is not
                // wrapped as a command parse error.
                ICommandParser parser = CommandParserProvider.createInstance(type, connection, owner, sharer);                        
                ICommand currentCommand = null;                           
                try
                {
                    currentCommand = parser.parse(e);                                
                    // A failure stops the whole analysis, and commands added before it remain in
                    // the list.
                    _cmds.add(currentCommand);
                }
                catch (Exception ex)
                {
                    throw new UDMException(UDMErrorCode.UDTCommandParseError, "UDT command parse error.("+type+":"+ ex.getMessage() + "[" + vu.getVersion().toString() + "])", ex);
                }

                // TableName is read for every command, but only the three command types below use
                // it.
                String tableName = XmlUtil.getElementText(e, "TableName");
                if (type.equalsIgnoreCase("CreateTable"))
                {                    
                    _createTables.add(tableName);
                }

                if (type.equalsIgnoreCase("ImportTable"))
                {
                    Element te = XmlUtil.selectElement(e, "Table");
                    // Import tables are named by the Table element's Name attribute in lower case,
                    // while CreateTable and DropTable names are kept as written.
                    tableName = te.getAttribute("Name").toLowerCase();
                    _createTables.add(tableName);                    
                }

                if (type.equalsIgnoreCase("DropTable"))
                {                    
                    _dropTables.add(tableName);
                }
            }
        }        
    }   
        
    /**
     * Get update commands 
     */
    public List<ICommand> getUpdateCommands()
    {
        return  _cmds;
    }
        
    /**
     * Get drop tables.
     */
    public List<String> getDropTables()
    {
        return _dropTables;
    }
        
    /**
     * Get create tables.
     */
    public List<String> getCreateTables()
    {
        return _createTables;
    }
}
