package ischool.dsa.dbhelper3.invoker;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.exception.DSAServerException;
import ischool.dsa.interfaces.IServiceContext;
import ischool.dsa.interfaces.batch.IBatchHandler;
import ischool.dsa.utility.DSStatus;

import java.util.List;

/**
 * Hands the statements to the batch provider under the request's batch id instead of running
 * them; the sequence is the batch number shifted left 15 bits OR the statement index, as
 * DocumentService.addBatch numbers them.
 */
public class BatchInvoker implements IInvoker {

	private DBHelperContext _context;
	private List<String> _sqlList;

	public BatchInvoker(DBHelperContext context, List<String> sqlList) {
		_context = context;
		_sqlList = sqlList;
	}

	@Override
	public void invoke() {
		if (_sqlList.size() > 32767)
			throw new DSAServerException(DSStatus.InvalidRequestDocument("Batch record count can not greater than 32767."));

		IServiceContext context = _context.getServiceContext();
		int batchNumber = context.getBatchNumber();
		IBatchHandler handler = context.getBatchProvider().createHandler();
		handler.initialize(context.getBatchID());
		for (int i = 0; i < _sqlList.size(); i++)
			handler.addBatch((batchNumber << 15) | i, _sqlList.get(i));
		handler.addCompleted();
	}
}
