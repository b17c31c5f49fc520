package ischool.dsa.security.passport.agent;

import ischool.dsa.interfaces.IUserInfo;

import org.w3c.dom.Element;

/**
 * Validates a passport SecurityToken and returns its user.
 */
public interface IPassportAgent
{
	/**
	 * How location is used is up to each implementation.
	 */
	IUserInfo authenticate(Element securityToken, String location);
}
