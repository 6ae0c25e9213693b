/*
 * Keeps a registry of events, looked up by name, that other code fires with a GenericDataSet, plus
 * ready-made listeners for template editor value changes and initialisation. Registration wraps a
 * typed listener or action in a handler that unpacks named values from the data set, calls it, and
 * logs any exception through Tracer. invoke returns quietly for an unregistered name. Registering
 * again under a name replaces the earlier handler instead of adding a second one.
 */
package com.evvelio.base.helper;

import com.evvelio.base.Debug;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilSys;
import com.evvelio.base.editor.PropertyViewer;
import com.evvelio.base.editor.SsEntry;
import com.evvelio.base.editor.SsInterface;
import com.evvelio.base.editor.TemplateEditor;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.GenericDataSet;

import java.util.ArrayList;

public class HelperEvents {

	Dictionary<String, EventDelegate.Event1<GenericDataSet>> handlers = new Dictionary<>();

	static HelperEvents instance;

	/**
	 * Created lazily on the first call, so every caller shares one registry.
	 */
	public static HelperEvents getInstance() {
		if (instance == null) {
			instance = new HelperEvents();
		}

		return instance;
	}

	public void invoke(Object sender, String name, GenericDataSet dataset) {
		if (!containsEventHandler(name))
			return;

		handlers.get(name).invoke(sender, dataset);
	}

	public boolean containsEventHandler(String name) {
		return handlers.ContainsKey(name);
	}

	public void registerTemplateEditorValueInitedHandler(String name, Delegates.Action2<TemplateEditor, ArrayList<SsEntry>> action) {
		registerHelperEvent(name, (sender, args) -> {
			// The data set must carry the editor under "TemplateEditor" and the entry list under
			// "dataInput"; an exception from the action is logged and not rethrown.
			TemplateEditor editor = (TemplateEditor) args.get_1().get("TemplateEditor");
			ArrayList<SsEntry> lstEntries = (ArrayList<SsEntry>) args.get_1().get("dataInput");
			try {
				action.Invoke(editor, lstEntries);
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		});
	}
	
	/**
	 * Logs each change through Debug and always accepts it.
	 */
	public static final SsInterface.SsIModifyListener DebugValueChanged = new SsInterface.SsIModifyListener() {
		public boolean modify(SsEntry entry, String property, String oldString, String newString) {
			Debug.showDebugInfo("entry=" + entry + ",property=" + property + ",oldString=" + oldString + ",newString=" + newString, true);
			
			return true;
		}
	};
	
	/**
	 * Keeps "User Password" and "User Password Size" consistent by refusing a change to either one
	 * that leaves the password longer than the size. For example, size "8" rejects a new
	 * 9-character password, and password "secret1" (7 characters) rejects a new size of "6".
	 */
	public static final SsInterface.SsIModifyListener ipmiUsrMgrConfigChanged = new SsInterface.SsIModifyListener() {
		private String nameUserPassword = "User Password";
		private String nameUserPasswordSize = "User Password Size";

		// Searches the list for the first entry with this display name and returns null if none
		// has it.
		private SsEntry locateEntry(ArrayList<SsEntry> ssEntries, String entryName) {
			for (SsEntry entry : ssEntries) {
				if (entry.getName().equals(entryName)) {
					return entry;
				}
			}
			return null;
		}

		@Override
		public boolean modify(SsEntry entry, String property, String oldString, String newString) {
			PropertyViewer viewer = entry.getParentViewer();
			ArrayList<SsEntry> ssEntries = viewer.getPropertyOutput();

			if (entry.getName().equals(nameUserPassword)) {
				SsEntry passwordSizeEntry = locateEntry(ssEntries, nameUserPasswordSize);

				// If the companion entry is absent, the change falls through and is accepted.
				if (passwordSizeEntry != null) {
					String pwSizeString = passwordSizeEntry.getTemplate().getValue();
					// A stored size that does not parse as an integer, such as "abc", refuses the
					// change after logging, with no error dialog.
					try {
						Integer pwSize = Integer.valueOf(pwSizeString);
						if (newString.length() <= pwSize.intValue()) {
							return true;
						}
						Ui.showErrorMessage("The size of password exceeds the configuration of " + nameUserPasswordSize,
								"Error");

						return false;

					} catch (NumberFormatException e) {
						Tracer.D(e);
						return false;
					}
				}
			} else if (entry.getName().equals(nameUserPasswordSize)) {
				SsEntry passwordEntry = locateEntry(ssEntries, nameUserPassword);

				if (passwordEntry != null) {
					String passwordString = passwordEntry.getTemplate().getValue();
					// Here the new value itself is the size, so a non-numeric entry is refused.
					try {
						Integer pwSize = Integer.valueOf(newString);

						if (passwordString.length() <= pwSize.intValue()) {
							return true;
						}

						Ui.showErrorMessage("The password size is less than the length of " + nameUserPassword,
								"Error");

						return false;

					} catch (NumberFormatException e) {
						Tracer.D(e);
						return false;
					}
				}
			}

			return true;
		}
	};

	/**
	 * Runs on initial load: finds the first entry keyed "u8RouteMode", narrows the editor's view
	 * to the keys for its current mode, and refreshes the viewer through UtilSys.runOnUi.
	 */
	public static final Delegates.Action2<TemplateEditor, ArrayList<SsEntry>> uartRouteModeValueInited = (editor,
			entries) -> {
		if (entries == null) {
			return;
		}
		for (SsEntry entry : entries) {
			if (!"u8RouteMode".equals(entry.getTemplate().getXmlKey())) {
				continue;
			}

			// Any other mode leaves the filter empty, and
			// ITemplateEditorViewFilter.fromFilterString maps an empty string to the accept-all
			// default.
			String filter = "";
			String val = entry.getCellValue(1);
			switch (val) {
			case "UART_ROUTE_MODE_JOINT":
				filter = "u8RouteMode,u8RouteModeInit,u8RouteModeSOL";
				break;
			case "UART_ROUTE_MODE_SEPARATE":
				filter = "u8RouteMode,u8SYSUART,u8SYSIO";
				break;
			}
			editor.setDataViewFilter(filter);
			UtilSys.runOnUi(() -> {
				editor.getViewer().refreshInput();
			});

			break;
		}
	};
	/**
	 * Applies the same mode-to-keys mapping using the new value. It acts only for a TemplateViewer
	 * and always accepts the change.
	 */
	public static final SsInterface.SsIModifyListener uartRouteModeValueChanged = new SsInterface.SsIModifyListener() {
		@Override
		public boolean modify(SsEntry entry, String property, String oldString, String newString) {
			PropertyViewer viewer = entry.getParentViewer();
			if (viewer instanceof TemplateEditor.TemplateViewer) {
				TemplateEditor.TemplateViewer templateViewer = (TemplateEditor.TemplateViewer) viewer;
				// Changes to other keys also reach this point and set the editor's filter to an
				// empty string.
				String filter = "";
				if ("u8RouteMode".equals(entry.getTemplate().getXmlKey())) {
					switch (newString) {
					case "UART_ROUTE_MODE_JOINT":
						filter = "u8RouteMode,u8RouteModeInit,u8RouteModeSOL";
						break;
					case "UART_ROUTE_MODE_SEPARATE":
						filter = "u8RouteMode,u8SYSUART,u8SYSIO";
						break;
					}
				}
				templateViewer.getTemplateEditor().setDataViewFilter(filter);
				UtilSys.runOnUi(() -> {
					templateViewer.refreshInput();
				});
			}
			return true;
		}
	};

	public void registerTemplateEditorValueChangedHandler(String name, SsInterface.SsIModifyListener listener) {
		registerHelperEvent(name, (sender, args) -> {
			SsEntry entry = (SsEntry) args.get_1().get("entry");
			String property = (String) args.get_1().get("property");
			String oldString = (String) args.get_1().get("oldString");
			String newString = (String) args.get_1().get("newString");

			// Starts as true, so a listener that throws still lets the change through; the outcome
			// is written back under "Result" for whoever fired the event.
			boolean result = true;
			try {
				result = listener.modify(entry, property, oldString, newString);
			} catch (Exception ee) {
				Tracer.D(ee);
			}

			args.get_1().set("Result", result);
		});
	}

	public void registerHelperEvent(String name,
			INotification<INotificationEventArgs.INotificationEventArg1<GenericDataSet>> input) {
		// An existing event is reused and then cleared, so the new input becomes its only
		// delegate.
		EventDelegate.Event1<GenericDataSet> evt = null;

		if (handlers.ContainsKey(name)) {
			evt = handlers.get(name);
		} else {
			evt = EventDelegate.create(GenericDataSet.class);
			handlers.set(name, evt);
		}

		evt.clear();
		evt.addDelegate(input);
	}
}
