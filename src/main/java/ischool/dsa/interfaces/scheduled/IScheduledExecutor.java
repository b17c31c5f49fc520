package ischool.dsa.interfaces.scheduled;

import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * A periodic job configured by a ScheduledService element.
 */
public interface IScheduledExecutor extends Runnable
{
	void initialize(Element config);

	/**
	 * Read together with getPeriod, in the unit getTimeUnit returns.
	 */
	long getInitDelay();

	long getPeriod();

	TimeUnit getTimeUnit();
}
