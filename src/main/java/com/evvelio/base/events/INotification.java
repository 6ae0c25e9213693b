/*
 * Defines a callback taking a sender and typed event arguments.
 */
package com.evvelio.base.events;

public interface INotification<T extends INotificationEventArgs> {
    void perform(Object sender, T e);
}
