/*
 * Contract for shapes that supply a clip path and can be disposed.
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.graphics.IGraphics;

import org.eclipse.swt.graphics.Path;

public interface IClip {

	public Path getClip(IGraphics gc);
	public void dispose();
}
