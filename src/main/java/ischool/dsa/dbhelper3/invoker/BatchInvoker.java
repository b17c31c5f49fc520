package ischool.dsa.dbhelper3.invoker;

import ischool.dsa.dbhelper3.DBHelperContext;
import ischool.dsa.interfaces.DocumentService;
import ischool.dsa.interfaces.IServiceContext;

import java.util.List;

/**
 * Hands the statements to the batch provider under the request's batch id instead of running
 * them, numbered as DocumentService.addBatch numbers them.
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
		IServiceContext context = _context.getServiceContext();
		// The empty anonymous subclass exists only to reach addBatch; setUp binds it to this
		// request.
		DocumentService service = new DocumentService() {
		};
		service.setUp(context);
		// Statements go in list order under the request's batch id and batch number.
		service.addBatch(context.getBatchID(), context.getBatchNumber(), _sqlList.toArray(new String[_sqlList.size()]));
	}
}
