package ischool.dsa.contract.dad;

import ischool.dsa.contract.info.InfoContract;

/**
 * The built-in contract "dad" of every shared-service application; it works as "info" does.
 */
public class DadContract extends InfoContract
{
	public DadContract(String applicationName)
	{
		super(applicationName);
	}

	/**
	 * Only the name and usage differ; authentication and services come from InfoContract.
	 */
	@Override
	public String getName() { return "dad"; }

	@Override
	public String getUsage()
	{
		return "The built-in contract \"dad\" of every application. It serves public users with the built-in services.";
	}
}
