package ischool.dsa.mode.develope.services;

import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.utility.ConnectionUtil;
import ischool.dsa.utility.XmlUtil;
import ischool.dsa.utility.version.Version;
import ischool.udm.ModuleFile;
import ischool.udm.UDMErrorCode;
import ischool.udm.UDMException;
import ischool.udm.UDTUpdateHelper;
import ischool.udt.command.CommandExecutor;

import java.io.IOException;
import java.sql.Connection;

import org.w3c.dom.Element;

/**
 * The UDMService package of _dev: installs or updates the UDT tables of a module. The module file
 * names its release file, whose &lt;UDT&gt; lists the &lt;Release Version URL&gt; command files.
 */
public class UDMService extends UDTService
{
	/**
	 * ModuleURL, and CurrentVersion (none: every release, else the releases after it). Answers
	 * &lt;Response&gt; with a &lt;CreateTable&gt; and &lt;DropTable&gt; per table.
	 */
	public void updateModule()
	{
		Element content = request.getContent();
		// An empty CurrentVersion means a first install; the isEmpty flag passed to analyze says
		// the same.
		String currentVersion = XmlUtil.getElementText(content, "CurrentVersion").trim();
		ModuleFile module = new ModuleFile(XmlUtil.getElementText(content, "ModuleURL").trim());
		Connection connection = newUDTConnection();
		try {
			Element release;
			try {
				// A failure to load the release file becomes a UDMException, so it takes the same
				// error path as the analyze errors below.
				release = XmlUtil.loadURL(module.getUrl());
			} catch (IOException ex) {
				throw new UDMException(UDMErrorCode.LoadModuleReleaseError, ex);
			}
			UDTUpdateHelper helper = new UDTUpdateHelper(module, new Version(currentVersion), XmlUtil.selectElement(release, "UDT"));
			helper.analyze(connection, _owner, _sharer, currentVersion.isEmpty());
			// Commands run only after analyze has planned the whole update; the response then
			// lists the tables that analyze reported.
			CommandExecutor.executeCommands(connection, helper.getUpdateCommands(), "UDMService.UpdateModule");

			Element result = XmlUtil.createElement("Response");
			for (String table : helper.getCreateTables())
				XmlUtil.addElement(result, "CreateTable", table);
			for (String table : helper.getDropTables())
				XmlUtil.addElement(result, "DropTable", table);
			response.setContent(result);
		} catch (UDMException ex) {
			// The numeric UDM code becomes the text error code of the service error.
			throw new DSAServiceException(this, String.valueOf(ex.getCode()), ex.getMessage(), ex);
		} finally {
			// The UDT connection is closed on every path, including failures.
			ConnectionUtil.closeConnection(connection);
		}
	}
}
