package com.evvelio.base.graphics;

import org.eclipse.swt.graphics.Transform;

/**
 * Handle returned by setTransformRotate/setTransformTranslate: holds the SWT
 * transform that the queued draw requests create, apply and release.
 */
public class TransformContainer {
	public Transform tr;
}
