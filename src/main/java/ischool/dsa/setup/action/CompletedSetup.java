/*
 * Ends the setup phase: after checking that setup is still enabled, it calls
 * ConfigHelper.disabled, so every setup action that checks isEnabled, this one included, then
 * throws DisabledSetupException.
 */
package ischool.dsa.setup.action;

import ischool.dsa.setup.ISetup;
import ischool.dsa.setup.exception.DSASetupException;
import ischool.dsa.setup.exception.DisabledSetupException;
import ischool.dsa.setup.util.ConfigHelper;
import ischool.dsa.setup.util.HttpHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CompletedSetup implements ISetup {

	@Override
	public void setup(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws DSASetupException {
		ConfigHelper ch = new ConfigHelper(httpRequest);
		if(!ch.isEnabled())
			throw new DisabledSetupException(this);		
		ch.disabled();
		HttpHelper.responseSecceed(httpResponse);
	}
}
