/*
 * Base class for document services. setUp copies the contract, request, response, user, client and
 * resources out of the service context into protected fields and keeps the context itself; every
 * other method delegates to that context, so setUp must run before any of them. It adds batch
 * helpers that tag each SQL command with a packed sequence number, plus logging, event,
 * notification and memory-access shortcuts.
 */
package ischool.dsa.interfaces;

import ischool.dsa.exception.DSAServerException;
import ischool.dsa.exception.DSAServiceException;
import ischool.dsa.interfaces.batch.IBatchHandler;
import ischool.dsa.interfaces.batch.IBatchProvider;
import ischool.dsa.interfaces.dma.IDsaMemoryAccess;
import ischool.dsa.interfaces.dma.event.service.ServiceEvent;
import ischool.dsa.interfaces.dma.message.MessageAccess;
import ischool.dsa.interfaces.dma.notify.Notification;
import ischool.dsa.utility.DSRequest;
import ischool.dsa.utility.DSResponse;
import ischool.dsa.utility.DSStatus;

import java.sql.Connection;

public abstract class DocumentService implements IDocumentService {
	

	@Override
	public void setUp(IServiceContext serviceContext) {
		this.contract = serviceContext.getContract();
		this.request = serviceContext.getDSRequest();
		this.response = serviceContext.getDSResponse();
		this.userInfo = serviceContext.getUserInfo();
		this.clientInfo=serviceContext.getClientInfo();
		this.resources = serviceContext.getResources();
		this.serviceContext = serviceContext;
		
	}
	
	protected Object contract;
	
	protected DSRequest  request;
	
	protected DSResponse  response;
	
	protected IUserInfo userInfo;
	
	protected IClientInfo clientInfo;
	
	private IServiceContext serviceContext;	

	protected IResourceProvider resources;
	
	public IServiceContext getRawContext() {
		return serviceContext;
	}
	
	public Connection newDefaultConnection() {
		return serviceContext.newDefaultConnection();
	}
	
	/**
	 * Initializes a handler for batchID, adds each command under a sequence from toSequence, then
	 * calls addCompleted; more than 32767 commands is rejected because the index must fit in 15
	 * bits.
	 */
	public void addBatch(String batchID ,int batchNumber , String[] sqlCommands){
		IBatchProvider batchProvider = serviceContext.getBatchProvider ();
		IBatchHandler batchHandler = batchProvider.createHandler();
		batchHandler.initialize(batchID);		
		
		if(sqlCommands.length > 32767) {
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Batch record count can not greater than 32767."));
		}
		
		for(int i=0 ; i < sqlCommands.length ; i++){
			int sequence = (int)toSequence(batchNumber,i);			
			batchHandler.addBatch(sequence, sqlCommands[i]);
		}
		batchHandler.addCompleted();					
	}
	
	/**
	 * Takes the batch ID and number from the context and only works inside a batch process;
	 * otherwise it throws a DSAServiceException with code 119.
	 */
	public void addBatch(String [] sqlCommands){
		if(isBatchProcess()){
			String batchID = serviceContext.getBatchID();
			int batchNumber = serviceContext.getBatchNumber();
			this.addBatch(batchID, batchNumber, sqlCommands);
		}else{
			throw new DSAServiceException("Batch","119","Batch Service execute error : please check isBatchProcess before addBatch.");
		}
	}
	
	public boolean isBatchProcess(){
		return serviceContext.isBatchProcess();
	}

	public void enableLog(){
		serviceContext.setLogEnabled(true);
	}
	
	public void disableLog(){
		serviceContext.setLogEnabled(false);
	}
	
	public void log(String message){
		serviceContext.log(message);
	}
	
	
	
	public MessageAccess getMessageAccess(){
		// A new MessageAccess is built around the shared context on each call.
		return new MessageAccess(serviceContext);
	}
	
	public IDsaMemoryAccess getMemoryAccess(){
		return this.serviceContext.getMemoryAccess();
	}
	
	private long toSequence(long batchNumber, long index){
		// The batch number sits above bit 15 and the command index fills the low 15 bits: batch 2,
		// index 5 gives 2*32768+5 = 65541. The int cast in addBatch keeps this exact for batch
		// numbers up to 65535.
		return (batchNumber << 15) | index ;
	}

    //觸發某服務的Event
	public void raiseEvent(String eventTypeID, String argument){
		// The EventCaller request parameter names the target; when it is empty, no event is
		// raised.
		String caller = this.request.getParameter("EventCaller");
		if( caller.isEmpty() ){
			return;
		}
		ServiceEvent event = new ServiceEvent(eventTypeID,caller,argument);
		serviceContext.raiseEvent(event);
	}
	
	public Notification checkNotify(String key, String version){
		return serviceContext.checkNotify(key, version);
	}
	
	public void notify(String key, String version, String info){
		serviceContext.notify(key, version, info);
	}
	
	/**
	* 檢查同合約資料變更
	* */
	public Notification checkContractNotify(String key, String version){
		return serviceContext.checkContractNotify(key, version);
	}
	
	/**
	* 指定同合約資料變更
	* */
	public void notifyContract(String key, String version, String info){
		serviceContext.notifyContract(key, version, info);
	}
}
