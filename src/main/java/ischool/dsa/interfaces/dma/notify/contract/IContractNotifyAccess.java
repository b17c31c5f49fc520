package ischool.dsa.interfaces.dma.notify.contract;

import ischool.dsa.interfaces.dma.notify.Notification;

/**
 * As INotifyAccess, with its own keys for each contract.
 */
public interface IContractNotifyAccess {

	/**
	 * Returns null under the same rules as INotifyAccess.check, but only among the keys of
	 * contractid.
	 */
	Notification check(String contractid, String key, String currentVersion);

	void notify(String contractid, Notification note);
}
