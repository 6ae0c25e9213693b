package com.evvelio.base.events;

import com.evvelio.base.sharp.GenericDataSet;

/**
 * Raises a named event with its data to the handlers of OnNamedEventTriggered.
 */
public class NamedEventHandler<T> {
	public final EventDelegate<GlobalEvents.INamedEventHandler<T>> OnNamedEventTriggered = new EventDelegate<>();

	public void invoke(Object sender, T name, GenericDataSet data) {
		OnNamedEventTriggered.invoke(sender, new INotificationEventArgs.INotificationEventArg2<T, GenericDataSet>(name, data));
	}
}
