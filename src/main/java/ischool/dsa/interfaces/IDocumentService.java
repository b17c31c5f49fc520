/*
 * Contract for services that receive their service context through setUp.
 */
package ischool.dsa.interfaces;

public interface IDocumentService {

	void setUp(IServiceContext sc);

}
