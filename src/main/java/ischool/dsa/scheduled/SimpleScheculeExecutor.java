/*
 * Minimal scheduled executor whose run prints the current date, formatted by
 * Converter.toDateString, to standard output.
 */
package ischool.dsa.scheduled;

import ischool.dsa.interfaces.scheduled.AbstractScheduleExecutor;
import ischool.dsa.utility.Converter;

import java.util.Calendar;

public class SimpleScheculeExecutor extends AbstractScheduleExecutor {

	@Override
	public void run() {
		System.out.println(Converter.toDateString(Calendar.getInstance().getTime()));

	}

}
