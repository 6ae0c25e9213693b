/*
 * Event arguments carrying a new value, optionally the previous one, and a cancel flag defaulting
 * to false.
 */
package com.evvelio.base.events;

public class ValueChangedEventArgs<T> extends INotificationEventArgs.INotificationEventArg1<T> {
    public T originValue;
    public T newValue;
    public boolean cancel = false;

    public T getValue() {
        // Both constructors put the new value at index 0, so this returns newValue.
        return (T) object[0];
    }

    public ValueChangedEventArgs(T value) {
        object = new Object[] {value};
        this.newValue = value;
    }

    /**
     * With the one-argument constructor originValue stays null.
     */
    public ValueChangedEventArgs(T value, T originValue) {
        object = new Object[] {value, originValue};
        this.newValue = value;
        this.originValue = originValue;
    }
}
