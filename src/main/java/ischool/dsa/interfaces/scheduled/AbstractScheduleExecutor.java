package ischool.dsa.interfaces.scheduled;

import ischool.dsa.utility.Converter;

import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * Reads the schedule from the ScheduledService attributes InitDelay, Period and TimeUnit
 * (a TimeUnit name, SECONDS when absent); subclasses supply run().
 */
public abstract class AbstractScheduleExecutor implements IScheduledExecutor
{
	private long _initDelay;
	private long _period;
	private TimeUnit _timeUnit;

	public void initialize(Element config)
	{
		_initDelay = Converter.toInteger(config.getAttribute("InitDelay"), 0);
		_period = Converter.toInteger(config.getAttribute("Period"), 0);
		// A missing attribute reads as "" from DOM, which selects SECONDS.
		String unit = config.getAttribute("TimeUnit").trim();
		// Upper-casing lets "minutes" select MINUTES; a name that is not a TimeUnit constant makes
		// valueOf throw IllegalArgumentException.
		_timeUnit = unit.isEmpty() ? TimeUnit.SECONDS : TimeUnit.valueOf(unit.toUpperCase());
	}

	public long getInitDelay() { return _initDelay; }

	public long getPeriod() { return _period; }

	public TimeUnit getTimeUnit() { return _timeUnit; }
}
