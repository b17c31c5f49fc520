/*
 * A scheduled task that runs one gc pass over every store registered in AccessProvider.
 */
package ischool.dma;

import ischool.dma.access.AccessProvider;

public class GCRunnable implements Runnable
{

	@Override
	public void run() 
	{
		AccessProvider.gc();
	}

}
