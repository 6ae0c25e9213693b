/*
 * Checks the static GlobalEvents buses: delegates added to OnNamedEventTriggered and
 * OnGitAddRequired get the invoked arguments until they are removed, and ImageEvents calls a
 * per-image disposed callback until its registration is disposed.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;

import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.GlobalEvents.ImageEvents;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/** The global events bus and the image-disposed notification. */
public class GlobalEventsTest {

	@Test
	public void subscribersGetTheRaisedEvents() {
		List<String> seen = new ArrayList<>();
		GlobalEvents.INamedEventHandler<String> named = (s, e) -> seen.add(e.get_1() + "=" + e.get_2().get("v"));
		INotification<INotificationEventArgs.INotificationEventArg1<String>> git = (s, e) -> seen.add("git " + e.get_1());
		GlobalEvents.OnNamedEventTriggered.addDelegate(named);
		GlobalEvents.OnGitAddRequired.addDelegate(git);
		// The buses are static and shared by all tests, so the delegates are removed in finally
		// even when an invoke throws.
		try {
			GlobalEvents.OnNamedEventTriggered.invoke(this, "saved", new GenericDataSet("v", 1));
			GlobalEvents.OnGitAddRequired.invoke(this, "a.xml");
		} finally {
			GlobalEvents.OnNamedEventTriggered.removeDelegate(named);
			GlobalEvents.OnGitAddRequired.removeDelegate(git);
		}
		// This is raised after removal, so b.xml must not appear in the list.
		GlobalEvents.OnGitAddRequired.invoke(this, "b.xml");
		assertEquals("[saved=1, git a.xml]", seen.toString());
	}

	@Test
	public void imageDisposedReachesTheRegisteredCallbackUntilItIsDisposed() {
		// Creating an Image needs a Display, which Plugin.getDisplay supplies.
		Display display = Plugin.getDisplay();
		Image image = new Image(display, 1, 1);
		List<Image> seen = new ArrayList<>();
		GlobalEvents.IDisposable registration = ImageEvents.RegisterImageDisposed(image, (s, e) -> seen.add(e.get_1()));
		image.dispose();
		ImageEvents.NotifyImageDisposed(image);
		registration.dispose();
		// This second notification comes after the registration is disposed, so the callback must
		// not run and only one image is seen.
		ImageEvents.NotifyImageDisposed(image);
		assertEquals(1, seen.size());
		assertEquals(image, seen.get(0));
	}
}
