package ischool.dsa.core;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * A user info that can be carried over to a contract extending the one that certified it.
 */
public interface IExtendUserInfo extends IUserInfo
{
	IUserInfo extend(IContract contract, Element securityToken) throws Exception;
}
