package org.eclipse.wb.swt;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the project's variant of WindowBuilder's org.eclipse.wb.swt.ResourceManager (not served as a
 * package): images loaded from a class's resources or a file, cached; null when there is no such image.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> images = new HashMap<>();

	/**
	 * @param clazz the class the path is relative to (as Class.getResource)
	 * @param path the resource, else a file path
	 * @return the image, or null when neither exists
	 */
	public static Image getImage(Class<?> clazz, String path) {
		String key = clazz.getName() + '|' + path;
		Image image = images.get(key);
		if (image == null) {
			try (InputStream in = clazz.getResourceAsStream(path)) {
				if (in != null) {
					image = new Image(Display.getCurrent(), in);
				} else if (new File(path).isFile()) {
					image = new Image(Display.getCurrent(), path);
				}
			} catch (Exception e) {
				image = null;
			}
			if (image != null) {
				images.put(key, image);
			}
		}
		return image;
	}

	/**
	 * A shared image by id (e.g. ISharedImages.IMG_OBJ_ADD). The stand-in needs no running workbench:
	 * the image is looked up like getImage, next to clazz.
	 *
	 * @param disabled unused by the stand-in
	 */
	public static Image getSharedImage(Class<?> clazz, String id, boolean disabled) {
		return getImage(clazz, id);
	}
}
