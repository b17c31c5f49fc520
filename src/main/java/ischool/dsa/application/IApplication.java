package ischool.dsa.application;

import ischool.dsa.contract.IContract;
import ischool.dsa.interfaces.IResourceProvider;

import java.sql.Connection;

/**
 * One application (tenant) of the server: its connections, contracts and update check.
 */
public interface IApplication
{
	String getName();

	boolean hasUpdate();

	void update();

	boolean enabled();

	boolean expired();

	/**
	 * Returns null when the application has no contract of that name.
	 */
	IContract getContract(String contractName);

	Connection newDefaultConnection();

	/**
	 * What throwException changes is up to each implementation; the ones here ignore it or pass it
	 * on unchanged.
	 */
	Connection newDefaultConnection(boolean throwException);

	IResourceProvider getResources();

	boolean allowUDS();

	boolean allowUDT();
}
