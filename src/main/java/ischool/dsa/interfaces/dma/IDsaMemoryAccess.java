package ischool.dsa.interfaces.dma;

import ischool.dsa.interfaces.dma.dictionary.IDictionaryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEventAccess;
import ischool.dsa.interfaces.dma.message.IMessageQueueAccess;
import ischool.dsa.interfaces.dma.notify.INotifyAccess;
import ischool.dsa.interfaces.dma.notify.contract.IContractNotifyAccess;
import ischool.dsa.interfaces.dma.session.ISessionAccess;

/**
 * Hands out the shared memory stores of one backend, in-process or a remote DMA servlet.
 */
public interface IDsaMemoryAccess {

	/**
	 * Callers such as MessageAccess fetch a store through these getters on every use rather than
	 * keeping it.
	 */
	ISessionAccess getSessionAccess();

	IMessageQueueAccess getMessageQueue();

	IServiceEventAccess getEventAccess();

	INotifyAccess getNotifyAccess();

	IContractNotifyAccess getContractNotifyAccess();

	IDictionaryAccess getDictionaryAccess();
}
