// Stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker): asks for a
// date with Android's DatePickerDialog, then for the time with a TimePickerDialog, starting at the
// initial date, and hands the result to the SlideDateTimeListener. The date dialog lives in a
// DialogFragment of the given FragmentManager, as the library's own dialog does.
package com.github.jjobes.slidedatetimepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

	private final FragmentManager mFragmentManager;
	private final SlideDateTimeListener mListener;
	private final Date mInitialDate;

	private SlideDateTimePicker(Builder b) {
		mFragmentManager = b.fm;
		mListener = b.listener;
		mInitialDate = b.initialDate;
	}

	/**
	 * Unlike the library, whose show() throws NullPointerException when no listener has been set,
	 * this shows the dialog anyway; a missing listener fails only when a date is chosen or the
	 * dialog is cancelled.
	 */
	public void show() {
		DateTimeDialog dialog = new DateTimeDialog();
		dialog.picker = this;
		dialog.show(mFragmentManager, "SlideDateTimePicker");
	}

	public static class Builder {
		private final FragmentManager fm;
		private SlideDateTimeListener listener;
		private Date initialDate;

		public Builder(FragmentManager fm) {
			this.fm = fm;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public SlideDateTimePicker build() {
			return new SlideDateTimePicker(this);
		}
	}

	public static class DateTimeDialog extends DialogFragment
			implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
		SlideDateTimePicker picker;
		private final Calendar cal = Calendar.getInstance();

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			if (picker.mInitialDate != null) cal.setTime(picker.mInitialDate);
			return new DatePickerDialog(getActivity(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			cal.set(year, month, dayOfMonth);
			TimePickerDialog time = new TimePickerDialog(getActivity(), this, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), true);
			time.setOnCancelListener(this);
			time.show();
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			picker.mListener.onDateTimeSet(cal.getTime());
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			picker.mListener.onDateTimeCancel();
		}
	}
}
