/*
 * Carries one object through the clipboard under a single flavor built from Plugin.class and the
 * application title. getTransferData returns the stored object for any flavor, which is why
 * getClipboardContent can pass null.
 */
package com.evvelio.base;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Transferable is used for copy-paste
 */
public class SsTransferable implements Transferable {
	private DataFlavor sdrFlavor = new DataFlavor(Plugin.class,Def.getAppTitle());
	private DataFlavor flavors[] = { sdrFlavor };
	private Object content;

	public SsTransferable(Object o) {
		content = o;
	}

	/**
	 * Any exception is shown through Ui.showException and null is returned.
	 */
	public Object getClipboardContent() {
		Object o = null;

		try {
			o = getTransferData(null);
		} catch (Exception e) {
			Ui.showException(e);
		}
		return o;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(sdrFlavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		return content;
	}
}
