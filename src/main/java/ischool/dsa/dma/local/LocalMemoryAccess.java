/*
 * In-process implementation of the memory-access facade: the constructor creates one session,
 * message queue, event, notify, contract-notify and dictionary accessor, and each getter hands
 * back that same instance for the object's lifetime. The session accessor is the local wrapper
 * defined next to this class; the others come directly from the ischool.dma.access packages.
 */
package ischool.dsa.dma.local;

import ischool.dma.access.dictionary.DictionaryAccess;
import ischool.dma.access.event.EventAccess;
import ischool.dma.access.message.MessageQueueAccess;
import ischool.dma.access.notify.NotifyAccess;
import ischool.dma.access.notify.contract.ContractNotifyAccess;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.dictionary.IDictionaryAccess;
import ischool.dsa.interfaces.dma.event.service.IServiceEventAccess;
import ischool.dsa.interfaces.dma.message.IMessageQueueAccess;
import ischool.dsa.interfaces.dma.notify.INotifyAccess;
import ischool.dsa.interfaces.dma.notify.contract.IContractNotifyAccess;
import ischool.dsa.interfaces.dma.session.ISessionAccess;

public class LocalMemoryAccess implements IDsaMemoryAccess {
	  
	/**
	 * All accessors are created eagerly here, so the getters never return null and never build new
	 * objects.
	 */
	public LocalMemoryAccess(){
		_session = new LocalSessionAccess();
		_msg = new MessageQueueAccess();
		_events = new EventAccess();
		_notify = new NotifyAccess();
		_contractNotify = new ContractNotifyAccess();
        _dictionary = new DictionaryAccess();
	}

	/**
	 * Held as the concrete class; callers only see it through the ISessionAccess returned by the
	 * getter.
	 */
	private LocalSessionAccess _session;
	@Override
	public ISessionAccess getSessionAccess() {
		return _session;
	}

	private MessageQueueAccess _msg;
	@Override
	public IMessageQueueAccess getMessageQueue() {
		return _msg;
	}
	
	private EventAccess _events;
	@Override
	public IServiceEventAccess getEventAccess() {
		return _events;
	}

	private NotifyAccess _notify;
	@Override
	public INotifyAccess getNotifyAccess() {
		return _notify;
	}

	private ContractNotifyAccess _contractNotify;
	@Override
	public IContractNotifyAccess getContractNotifyAccess() {
		return _contractNotify;
	}

    private DictionaryAccess _dictionary;
	@Override
    public IDictionaryAccess getDictionaryAccess() {
		return _dictionary;
    }
	

}
