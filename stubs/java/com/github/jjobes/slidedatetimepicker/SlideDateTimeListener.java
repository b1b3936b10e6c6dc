// Stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker): receives the
// date and time picked in a SlideDateTimePicker, or the cancellation.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

	public abstract void onDateTimeSet(Date date);

	/**
	 * Abstract here, so every listener must implement it; the library gives it an empty default.
	 */
	public abstract void onDateTimeCancel();
}
