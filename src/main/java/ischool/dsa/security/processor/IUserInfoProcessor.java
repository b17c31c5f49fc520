package ischool.dsa.security.processor;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * A step of Authentication/UserInfoProcessors, named by a Processor element's DriverClass.
 * Returning null rejects the user.
 */
public interface IUserInfoProcessor {

	/**
	 * config is the Processor element itself, so its attributes and children hold the processor's
	 * settings.
	 */
	IUserInfo process(IContract contract, IUserInfo userInfo, Element config, Element securityToken);
}
