package quanovik.dsa.interfaces;

/**
 * Contract for services that take their environment through setUp.
 */
public interface IDocumentService {
	/**
	 * 將部分環境變數掛載至Java物件中
	 * @param serviceContext 服務環境
	 */
	void setUp(IServiceContext serviceContext);
}
