/*
 * Holds application-wide event delegates as static fields and a helper for image-disposal
 * notifications. ImageEvents keeps one shared named event: RegisterImageDisposed adds a handler
 * that calls the callback only when the notified image is the registered one, and returns a handle
 * whose dispose removes that handler. NotifyImageDisposed fires the event for a given image,
 * reaching every registered handler.
 */
package com.evvelio.base.events;

import com.evvelio.base.editor.SsEntry;
import com.evvelio.base.sharp.GenericDataSet;

import org.eclipse.swt.graphics.Image;

public class GlobalEvents {

    public static final EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>> OnGitAddRequired = new EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<String>>>();

    public static final EventDelegate<INamedEventHandler<String>> OnNamedEventTriggered = new EventDelegate<INamedEventHandler<String>>();

    public static final EventDelegate<PropertyViewerValueModifiedHandler> OnPropertyViewerValueModified = new EventDelegate<PropertyViewerValueModifiedHandler>();

    public interface IDisposable {
        void dispose();
    }

    public static class Commands {
    }

    public static class ImageEvents {
        private static final NamedEventHandler<Image> ImageDisposedNamedEvents = new NamedEventHandler<Image>();

        public static IDisposable RegisterImageDisposed(final Image img,
                final EventDelegate.Handler1<Image> callback) {
            // Matching uses ==, so an equal but distinct Image object does not trigger the
            // callback.
            INamedEventHandler<Image> handler = (s, e) -> {
                if (e.get_1() == img) {
                    callback.perform(img, EventDelegate.args(img));
                }
            };

            IDisposable dispose = new IDisposable() {
                @Override
                public void dispose() {
                    // Removes only this registration's handler; other callbacks for the same image
                    // stay registered.
                    ImageDisposedNamedEvents.OnNamedEventTriggered.removeDelegate(handler);
                }
            };

            ImageDisposedNamedEvents.OnNamedEventTriggered
                    .addDelegate(handler, true);

            return dispose;
        }

        public static void NotifyImageDisposed(Image img) {
            // Fires with a null sender and a new GenericDataSet as the second argument.
            ImageDisposedNamedEvents.invoke(null, img, new GenericDataSet());
        }
    }

    public interface PropertyViewerValueModifiedHandler
            extends
                INotification<INotificationEventArgs.INotificationEventArg4<Object, SsEntry, String, String>> {
    }

    public interface INamedEventHandler<T>
            extends
                INotification<INotificationEventArgs.INotificationEventArg2<T, GenericDataSet>> {
    }
}
