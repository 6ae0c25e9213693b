/*
 * Contract for drawable, hit-testable shapes, with an optional JSON output hook that does nothing
 * by default and a helper turning a packed ARGB int into #rrggbbaa, so 0x80FF0000 becomes
 * "#ff000080".
 */
package com.evvelio.base.graphics.shapes;

import com.evvelio.base.SsNode;
import com.evvelio.base.graphics.IGraphics;

public interface IShape {
	public void draw(IGraphics gc);	
	public boolean isHit(int x, int y);
	public static String getShapeJsonColor(Integer color){
		int alpha=color>>>24;
		int red=(color>>>16) & 0xff;
		int green=(color>>>8) & 0xff;
		int blue=(int)(color) &0xff;
		return String.format("#%02x%02x%02x%02x",red,green,blue,alpha);
	}
	//默认什么都不输出
	public default void outputShapeJsonSsNode(IGraphics gc, SsNode node){};
	
}
