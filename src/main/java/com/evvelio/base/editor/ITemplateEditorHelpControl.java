package com.evvelio.base.editor;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Interface for help message display component(ex: Text, StyledText).
 */
public interface ITemplateEditorHelpControl {
	boolean isDisposed();

	/**
	 * wrapEnable decides whether the shown text wraps. The HTML and image setters below default to
	 * doing nothing, so plain text controls can ignore them.
	 */
	void setText(String text, boolean wrapEnable);

	void setFont(Font font);

	void dispose();

	/**
	 * Method to set the help html.
	 *
	 * @param html
	 */
	default void setHTML(String html) {
	}

	/**
	 * Set the image of the control.
	 *
	 * @param img
	 */
	default void setImage(Image img) {
	}

	/**
	 * add a image to the control.
	 *
	 * @param img
	 */
	default void addImage(Image img) {
	}

}
