/*
 * Declares a checkbox-like widget that can set and read a checked flag and add or remove
 * listeners; listeners are notified with CheckChangedEventArgs, which carry the new Boolean value
 * and, through the two-argument constructor, the previous one.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.events.INotification;
import com.evvelio.base.events.ValueChangedEventArgs;

public interface ICheckboxWidget {


	public interface CheckedChangedNotifier extends INotification<CheckChangedEventArgs>{
		
		
	}
	
	
	public static class CheckChangedEventArgs extends ValueChangedEventArgs<Boolean>
	{
		public CheckChangedEventArgs(Boolean value) {
			super(value);
		}
		public CheckChangedEventArgs(Boolean value, Boolean oldValue) {
			super(value, oldValue);
		}
		
	}
	
	public void setChecked(boolean flag);
	public boolean getChecked();
	
	public void	 addCheckedChangedListener(CheckedChangedNotifier listener);
	public void	 removeCheckedChangedListener(CheckedChangedNotifier listener);

	
}
