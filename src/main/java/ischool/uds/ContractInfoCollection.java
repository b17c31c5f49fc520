/*
 * Keeps ContractInformation entries, skipping duplicates by name on put.
 */
package ischool.uds;

import java.util.ArrayList;
import java.util.List;

public class ContractInfoCollection {

	private List<ContractInformation> _contracts;
	
	/**
	 * Keeps the given list itself rather than a copy, so later put calls add to the caller's list.
	 */
	public ContractInfoCollection(List<ContractInformation> contracts){
		_contracts=contracts;
	}
	
	public ContractInfoCollection() {
		_contracts=new ArrayList<ContractInformation>();
	}


	public void put(ContractInformation contract){
		if(!contains(contract))
			_contracts.add(contract);
	}
	
	
	/**
	 * Compares getName, which strips the recycle-bin prefix, so "_!_Foo" counts as a duplicate of
	 * "Foo".
	 */
	public boolean contains(ContractInformation contract){
		for(ContractInformation c:_contracts){
			if(c.getName().equals(contract.getName()))
				return true;			
		}
		return false;
	}
	
	public List<ContractInformation> listContract()
	{
		return _contracts;
	}
	
	public ContractInformation getContract(String contractName){
		for(ContractInformation v:_contracts){
			// Compares the raw stored name, prefix included, unlike contains; null when nothing
			// matches.
			if(v.getRealName().equals(contractName)){
				return v;
			}
		}
		return null;
	}
}
