package com.evvelio.base.graphics;

import org.eclipse.swt.graphics.GC;

/**
 * 定义了图像绘制时的待处理任务接口。
 * 
 */
public interface IGraphicsDrawRequest { 
	/**
	 * 在指定的图形操作句柄上进行绘图操作。
	 * 
	 * @param gc 图形操作句柄，可参照graphics.IGraphics使用。
	 */
	public void draw(GC gc);
}
