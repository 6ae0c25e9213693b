package com.evvelio.base.graphics;

import com.evvelio.base.PointF;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.shapes.IClip;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * 定义了图形化接口。
 * 
 */
public interface IGraphics {
	/**
	 * 创建一个新的图像。
	 * 
	 * @param data 原始图像数据。
	 * @return 新的图像。
	 */
    public Image newImage(ImageData data);
    /**
     * 设置抗锯齿。
     * 
     * @param value 是否使用抗锯齿。
     */
    public void setAntialias(boolean value); 
    /** 
     * 创建图形化使用的颜色对象。
     * 
     * @param rgba RGBA颜色值。
     * @return 颜色对象。
     */
    public Color COLOR(RGBA rgba);
    /** 
     * 创建图形化使用的颜色对象。
     * 
     * @param rgb RGB颜色值。
     * @return 颜色对象。
     */
    public Color COLOR(RGB rgb);
    /** 
     * 创建图形化使用的颜色对象。
     * 
     * @param rgb RGB颜色值。
     * @return 颜色对象。
     */
    public Color COLOR(int rgb); 
    /**
     * 创建图形化使用的颜色对象。
     * 
     * @param rgb RGB颜色值。
     * @param argb 当前颜色对象。
     * @return 颜色对象。
     */
    public Color COLOR(int rgb, Color argb);  
    /** 
     * 创建图形化使用的颜色对象。
     * 
     * @param rgb RGB颜色值。
     * @return 颜色对象。
     */
    public Color COLOR(int rgb, int alpha);  
    /**
     * 创建图形化使用的颜色对象。
     * 
     * @param r 红色分量。
     * @param g 绿色分量。
     * @param b 蓝色分量。
     * @param a 透明度分量。
     * @return 颜色对象。
     */
    public Color COLOR(int r, int g, int b, int a); 
    /**
     * 绘制矩形线条。
     * 
     * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
     * @param height 高度。 
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     * @param antiAlias 是否启用反锯齿。
     * @param lineDashes 线条效果。
     */
    public void drawRectangle(int x, int y, int width, int height, Color argb,
			int lineWidth, boolean antiAlias, int[] lineDashes);
    /**
     * 绘制矩形线条。
     * 
     * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
     * @param height 高度。 
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     * @param antiAlias 是否启用反锯齿。
     */
	public void drawRectangle(int x, int y, int width, int height, Color argb, int lineWidth, boolean antiAlias);
	/**
     * 绘制矩形线条。
     * 
     * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
     * @param height 高度。 
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     */
	public void drawRectangle(int x, int y, int width, int height, Color argb, int lineWidth);
	/**
     * 绘制矩形线条。
     * 
     * @param rect 目标矩形。
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     * @param antiAlias 是否启用反锯齿。
     */
	public void drawRectangle(Rectangle rect, Color argb, int lineWidth, boolean antialias);
	/**
     * 绘制矩形线条。
     * 
     * @param rect 目标矩形。
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     * @param antiAlias 是否启用反锯齿。
     * @param lineDashes 线条效果。
     */
	public void drawRectangle(Rectangle rect, Color argb, int lineWidth, boolean antialias, int[] lineDashes);
	/**
     * 绘制矩形线条。
     * 
     * @param rect 目标矩形。
     * @param argb 线条颜色。
     * @param lineWidth 线条宽度。
     */
	public void drawRectangle(Rectangle rect, Color argb, int lineWidth);
	/**
	 * 绘制实心矩形。
	 * 
	 * @param x 左边缘横坐标。
	 * @param y 顶边缘纵坐标。
	 * @param width 宽度。
	 * @param height 高度。
	 * @param argb 填充颜色。
	 */
	public void fillRectangle(int x, int y, int width, int height, Color argb);
	/**
	 * 绘制实心矩形。
	 * 
	 * @param rect 目标矩形。
	 * @param argb 填充颜色。
	 */
	public void fillRectangle(Rectangle rect, Color argb); 
	/**
	 * 获取完成变换后的图像的实际大小。
	 * 
	 * @param image 待计算的图像。
	 * @return 这个图像最终的实际大小。
	 */
	public Point getImageSize(Image image);
	/**
	 * 获取目标大小的图像。
	 * 
	 * @param bitmap 待缩放的图像。
	 * @param width 目标宽度。
	 * @param height 目标高度。
	 * @param saveImage 是否将结果保存在全局列表中。若为false，则调用者需要负责释放返回的资源。
	 * @return 改变大小后的图像。
	 */
	public Image getResizedImage(Image bitmap, int width, int height, boolean saveImage);
	/**
	 * 获取目标大小的图像。
	 * 
	 * @param bitmap 待缩放的图像。
	 * @param width 目标宽度。
	 * @param height 目标高度。
	 * @param saveImage 是否将结果保存在全局列表中。若为false，则调用者需要负责释放返回的资源。
	 * @param highQuality 是否要使用高插值。
	 * @return 改变大小后的图像。
	 */
	public Image getResizedImage(Image bitmap, int width, int height, boolean saveImage, boolean highQuality);
	/**
	 * 绘制圆角矩形线条。
	 * 
	 * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
	 * @param height 高度。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawRoundedRectangle(int x, int y, int width, int height, int radiusX, int radiusY, Color argb,
			int lineWidth, boolean antiAlias);
	/**
	 * 绘制圆角矩形线条。
	 * 
	 * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
	 * @param height 高度。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条宽度。 
	 */
	public void drawRoundedRectangle(int x, int y, int width, int height, int radiusX, int radiusY, Color argb,
			int lineWidth);
	/**
	 * 绘制圆角矩形线条。
	 * 
	 * @param rect 目标矩形。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawRoundedRectangle(Rectangle rect, int radiusX, int radiusY, Color argb, int lineWidth,
			boolean antiAlias);
	/**
	 * 绘制圆角矩形线条。
	 * 
	 * @param rect 目标矩形。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 填充颜色。
	 * @param lineWidth 线条宽度。 
	 */
	public void drawRoundedRectangle(Rectangle rect, int radiusX, int radiusY, Color argb, int lineWidth);
	/**
	 * 绘制实心圆角矩形。
	 * 
	 * @param x 左边坐标。
     * @param y 顶边坐标。
     * @param width 宽度。
     * @param height 高度。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 填充颜色。
	 */
	public void fillRoundedRectangle(int x, int y, int width, int height, int radiusX, int radiusY,
			Color argb);
	/**
	 * 绘制实心圆角矩形。
	 * 
	 * @param rect 目标矩形。
	 * @param radiusX X轴半径。
	 * @param radiusY Y轴半径。
	 * @param argb 填充颜色。
	 */
	public void fillRoundedRectangle(Rectangle rect, int radiusX, int radiusY,
			Color argb);
	/**
	 * 设置矩阵选装角度。
	 * 
	 * @param radian 角度值，单位：度。
	 * @return 这个矩阵变换句柄。当前需要尽快调用releaseTransform方法释放资源。
	 */
	public Object setTransformRotate(int radian);
	/**
	 * 设置矩阵选装角度。
	 * 
	 * @param oldTransform 当前的矩阵变换句柄。
	 * @param radian 角度值，单位：度。
	 * @return 这个矩阵变换句柄。当前需要尽快调用releaseTransform方法释放资源。
	 */
	public Object setTransformRotate(Object oldTransform, int radian);
	/**
	 * 释放矩阵转换句柄。
	 * 
	 * @param transform 需要释放的矩阵转换句柄。
	 */
	public void releaseTransform(Object transform);
	/**
	 * 设置平移量。
	 * 
	 * @param x 横向平移的距离。
	 * @param y 纵向平移的距离。
	 * @return 这个矩阵变换句柄。当前需要尽快调用releaseTransform方法释放资源。
	 */
	public Object setTransformTranslate(int x, int y);
	/**
	 * 设置平移量。
	 * 
	 * @param oldTransform 当前的矩阵变换句柄。
	 * @param x 横向平移的距离。
	 * @param y 纵向平移的距离。
	 * @return 这个矩阵变换句柄。当前需要尽快调用releaseTransform方法释放资源。
	 */
	public Object setTransformTranslate(Object oldTransform, int x, int y);
	/**
	 * 绘制实心椭圆。
	 * 
	 * @param bounds 椭圆的边框区域。
	 * @param argb 填充颜色。
	 */
	public void fillEllipse(Rectangle bounds, Color argb);
	/**
	 * 绘制实心椭圆。
	 * 
	 * @param x 左边缘横坐标。
	 * @param y 顶边缘纵坐标。
	 * @param width 椭圆的实际宽度。
	 * @param height 椭圆的实际高度。
	 * @param argb 填充颜色。
	 */
	public void fillEllipse(int x, int y, int width, int height, Color argb);
	/**
	 * 绘制椭圆的线条。
	 * 
	 * @param bounds 椭圆所在的边框范围。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条粗细。
	 */
	public void drawEllipse(Rectangle bounds, Color argb, int lineWidth);
	/**
	 * 绘制椭圆的线条。
	 * 
	 * @param bounds 椭圆所在的边框范围。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条粗细。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawEllipse(Rectangle bounds, Color argb, int lineWidth, boolean antiAlias);
	/**
	 * 绘制椭圆的线条。
	 * 
	 * @param x 左边缘横坐标。
	 * @param y 顶边缘纵坐标。
	 * @param width 椭圆的实际宽度。
	 * @param height 椭圆的实际高度。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条粗细。
	 */
	public void drawEllipse(int x, int y, int width, int height, Color argb,
			int lineWidth);
	/**
	 * 绘制椭圆的线条。
	 * 
	 * @param x 左边缘横坐标。
	 * @param y 顶边缘纵坐标。
	 * @param width 椭圆的实际宽度。
	 * @param height 椭圆的实际高度。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条粗细。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawEllipse(int x, int y, int width, int height, Color argb,
			int lineWidth, boolean antiAlias);
	/**
	 * 绘制一个正圆形的线条。
	 * 
	 * @param x 中心点横坐标值。
	 * @param y 中心点纵坐标值。
	 * @param radius 半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条的宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawCircle(int x, int y, int radius, Color argb, int lineWidth, boolean antiAlias);
	/**
	 * 绘制一个正圆形的线条。
	 * 
	 * @param x 中心点横坐标值。
	 * @param y 中心点纵坐标值。
	 * @param radius 半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条的宽度。 
	 */
	public void drawCircle(int x, int y, int radius, Color argb, int lineWidth);
	/**
	 * 绘制一个正圆形的线条。
	 * 
	 * @param ctrPos 中心点位置。
	 * @param radius 半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条的宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawCircle(Point ctrPos, int radius, Color argb, int lineWidth, boolean antiAlias);
	/**
	 * 绘制一个正圆形的线条。
	 * 
	 * @param ctrPos 中心点位置。
	 * @param radius 半径。
	 * @param argb 线条颜色。
	 * @param lineWidth 线条的宽度。 
	 */
	public void drawCircle(Point ctrPos, int radius, Color argb, int lineWidth);
	/**
	 * 绘制一个实心正圆形。
	 * 
	 * @param x 中心点横坐标值。
	 * @param y 中心点纵坐标值。
	 * @param radius 半径。
	 * @param argb 填充颜色。
	 */
	public void fillCircle(int x, int y, int radius, Color argb);
	/**
	 * 绘制一个实心正圆形。
	 * 
	 * @param ctrPos 中心点位置的坐标。
	 * @param radius 半径。
	 * @param argb 填充颜色。
	 */
	public void fillCircle(Point ctrPos, int radius, Color argb);
	/**
	 * 绘制一条直线。
	 * 
	 * @param x1 起始点的横坐标。
	 * @param y1 起始点的纵坐标。
	 * @param x2 终点的横坐标。
	 * @param y2 终点的纵坐标。
	 * @param argb 线条的颜色。
	 * @param lineWidth 线条的宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawLine(int x1, int y1, int x2, int y2, Color argb, int lineWidth, boolean antiAlias);
	/**
	 * 绘制一条直线。
	 * 
	 * @param x1 起始点的横坐标。
	 * @param y1 起始点的纵坐标。
	 * @param x2 终点的横坐标。
	 * @param y2 终点的纵坐标。
	 * @param argb 线条的颜色。
	 * @param lineWidth 线条的宽度。 
	 */
	public void drawLine(int x1, int y1, int x2, int y2, Color argb, int lineWidth);
	/**
	 * 绘制一条直线。
	 * 
	 * @param from 起始点的坐标。
	 * @param to 终点的坐标。
	 * @param argb 线条的颜色。
	 * @param lineWidth 线条的宽度。 
	 */
	public void drawLine(Point from, Point to, Color argb, int lineWidth);
	/**
	 * 绘制图像。
	 * 
	 * @param image 要绘制的图像。
	 */
	public void drawImage(Image image);
	/**
	 * 绘制图像。
	 * 
	 * @param image 要绘制的图像。
	 * @param x 要显示图像的左边坐标。
	 * @param y 要显示图像的顶边坐标。
	 * @param width 要显示图像的宽度。
	 * @param height 要显示图像的高度。 
	 */
	public void drawImage(Image image, int x, int y, int width, int height);
	/**
	 * 绘制图像。
	 * 
	 * @param image 要绘制的图像。
	 * @param rect 要显示图像的区域坐标。 
	 */
	public void drawImage(Image image, Rectangle rect);
	/**
	 * 绘制图像。
	 * 
	 * @param image 要绘制的图像。
	 * @param rect 要显示图像的区域坐标。 
	 * @param alpha 要使用的透明度。
	 */
	public void drawImage(Image image, Rectangle rect, int alpha);
	/**
	 * 绘制图像。
	 * 
	 * @param image 要绘制的图像。
	 * @param x 要显示图像的左边坐标。
	 * @param y 要显示图像的顶边坐标。
	 * @param width 要显示图像的宽度。
	 * @param height 要显示图像的高度。  
	 * @param alpha 要使用的透明度。
	 */
	public void drawImage(Image image, int x, int y, int width, int height, int alpha);
	/**
	 * 释放图像资源。
	 * 
	 * @param image 待释放的图像对象。
	 */
	public void disposeImage(Image image);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param start 文本显示的说明。
	 * @param color 文字的颜色。
	 * @param font 文字的字体。
	 */
	public void drawString(String text, Point start, Color color, Font font); 
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param start 文本显示的说明。
	 * @param color 文字的颜色。
	 */
	public void drawString(String text, Point start, Color color); 
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param posX 文本显示的说明横坐标。
	 * @param posY 文本显示的说明纵坐标。 
	 * @param color 文字的颜色。
	 */
	public void drawString(String text, int posX, int posY, Color color);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param posX 文本显示的说明横坐标。
	 * @param posY 文本显示的说明纵坐标。 
	 * @param color 文字的颜色。
	 * @param font 文字的字体。
	 */
	public void drawString(String text, int posX, int posY, Color color, Font font);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param posX 文本显示的说明横坐标。
	 * @param posY 文本显示的说明纵坐标。
	 * @param width 文字的宽度范围。
	 * @param height 文字的高度范围。
	 * @param color 文字的颜色。
	 * @param font 文字的字体。
	 */
	public void drawString(String text, int posX, int posY, 
			int width, int height, Color color, Font font);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。
	 * @param posX 文本显示的说明横坐标。
	 * @param posY 文本显示的说明纵坐标。
	 * @param width 文字的宽度范围。
	 * @param height 文字的高度范围。
	 * @param color 文字的颜色。
	 */
	public void drawString(String text, int posX, int posY, int width, int height, Color color);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。    
	 * @param rect 文字的显示范围。 
	 * @param color 文字的颜色。 
	 */
	public void drawString(String text, Rectangle rect, Color color);
	/**
	 * 绘制文本字符串。
	 * 
	 * @param text 文本字符串的内容。    
	 * @param rect 文字的显示范围。 
	 * @param color 文字的颜色。  
	 * @param font 文字的字体。
	 */
	public void drawString(String text, Rectangle rect, Color color, Font font);
	/**
	 * 测量当前环境下指定文本的尺寸（像素值）。
	 * 
	 * @param text 文本字符串的内容。  
	 * @return  这个字符串的尺寸。
	 */
	public Point measureText(String text);
	/**
	 * 测量当前环境下指定文本的尺寸（像素值）。
	 * 
	 * @param text 文本字符串的内容。  
	 * @param font 要使用的字体。
	 * @return  这个字符串的尺寸。
	 */
	public Point measureText(String text, Font font);
	/**
	 * 测量当前环境下指定文本的尺寸（像素值）。
	 * 
	 * @param text 文本字符串的内容。  
	 * @param start 测量的开始位置。 
	 * @param end 测量的结束位置。  
	 * @return 这个字符串的尺寸。
	 */
	public Point measureText(String text, int start, int end);
	/**
	 * 测量当前环境下指定文本的尺寸（像素值）。
	 * 
	 * @param text 文本字符串的内容。   
	 * @param start 测量的开始位置。 
	 * @param end 测量的结束位置。  
	 * @param font 要使用的字体。
	 * @return 这个字符串的尺寸。
	 */
	public Point measureText(String text, int start, int end, Font font);
	/**
	 * 设置是否跳过缩放矩阵的变换。
	 * 
	 * @param value 是否跳过缩放矩阵的变换。
	 */
	public void skipScaleMetrics(boolean value);
	/**
	 * 获取当前画布的缩放后的偏移值。
	 * 
	 * @return 画布的偏移值。
	 */
	public Point getOffset();
	/**
	 * 获取当前画布的缩放值。
	 * 
	 * @return 这个画布的缩放值。
	 */
	public double getZoom();
	/**
	 * 将绝对坐标转为控制坐标。
	 * 
	 * @param absPos 绝对坐标。
	 * @return 控制坐标。
	 */
	public Point toControl(Point absPos);
    /**
     * 获取“偏移值发生变化”的事件处理句柄。
     * 
     * @return 注册的“偏移值发生变化”的事件处理句柄。
     */
    public EventDelegate<AbstractCanvas.OffsetChangedEventHandler> getOffsetChangedHandler();
    /**
     * 获取“缩放值发生变化”的事件处理句柄。
     * 
     * @return 注册的“缩放值发生变化”的事件处理句柄。
     */
    public EventDelegate<AbstractCanvas.ZoomValueChangedEventHandler> getZoomValueChangedHandler();
    /**
     * 获取“控件大小发生变化”的事件处理句柄。
     * 
     * @return 注册的“控件大小发生变化”的事件处理句柄。
     */
    public EventDelegate<CanvasComposite.SizeChangedEventHandler> getSizeChangedHandler(); 
    /**
     * 获取当前的图标类型。
     * 
     * @return 当前的图标类型。
     */
    public Cursor getCursor(); 
    /**
     * 设置当前的鼠标图标。
     * 
     * @param value 新的鼠标图标。
     */
	public void setCursor(Cursor value);
    /**
     * 重置当前画布的缩放信息。
     */
	public void resetScaleMetrics();
	/**
	 * 设置当前画布的缩放信息。
	 * 
	 * @param offX 画布的横向偏移值。
	 * @param offY 画布的纵向偏移值。
	 * @param zoom 画布的缩放值。
	 */
	public void setScaleMetrics(int offX, int offY, double zoom);
	/**
	 * 设置当前画布的偏移值。
	 * 
	 * @param offX 画布的横向偏移值。
	 * @param offY 画布的纵向偏移值。
	 */
	public void setOffset(int offX, int offY);
	/**
	 * 设置当前画布的缩放值。
	 * 
	 * @param zoom 画布的缩放值。
	 */
	public void setZoom(double zoom);
	/**
	 * 获取指定坐标点经过缩放矩阵后的坐标点。
	 * 
	 * @param input 原始的坐标点。
	 * @return 新的坐标点。
	 */
	public Point toScaledOffsetPoint(Point input); 
	/**
	 * 获取指定坐标点经过缩放矩阵后的坐标点。
	 * 
	 * @param input 原始的坐标点。
	 * @return 新的坐标点。
	 */
	public PointF toScaledOffsetPoint(PointF input); 
	/**
	 * 获取指定矩形经过缩放矩阵后的矩形。
	 * 
	 * @param input 原始的矩形。
	 * @return 新的矩形。
	 */
	public Rectangle toScaledOffsetRectangle(Rectangle input);
	/**
	 * 清空画布。
	 * 
	 * @param backColor 用来清空的颜色。
	 */
	public void clear(Color backColor);
	/**
	 * 刷新整个画布的图形显示。
	 */
	public void flush();
	/**
	 * 将当前缓冲区中所有的绘图固化成图像。
	 * 
	 * @return 当前画图缓冲区的纹理版。
	 */
	public Image flushToImage();
    /**
     * 设置对象的剪切区域。
     * 
     * @param clip 一个引用到剪切实现的对象。若为null，则关闭剪切处理。
     */
	public void setClip(IClip clip); 
    /**
     * 设置对象的剪切区域。
     * 
     * @param clipObject 存储剪切对象的引用对象，并确保它能够转换成为IClip。若为null，则关闭剪切功能。
     */
	public void setClip(Var<IClip> clipObject);
    /**
     * 获取当前的剪切路径。
     * 
     * @return 当前的剪切路径对象。若当前未实现剪切处理，则返回null。
     */
	public Path getClipPath();
	/**
	 * 添加一个延时绘图请求。
	 * 
	 * @param caller 请求绘图的函数。这个函数会在绘图函数离开后再进行调用。
	 */
    public void addDelayDrawRequest(Delegates.Action caller);
	/**
	 * 判断当前对象是否已被释放。
	 * 
	 * @return 若对象已被释放，则返回true；否则返回false。
	 */
	public boolean isDisposed();
	/**
	 * 获取绘图区域的大小。
	 * 
	 * @return 绘图区域的大小。
	 */
	public Rectangle getClientArea();
	/**
	 * 获取一个属性，以提供文字字体对象。
	 * 
	 * @return 属性对象。返回的结果与其在调用时的输入有关。
	 */
    public Property<Delegates.Func1<Double,Font>> getFontProvider();
    /**
     * 获取当前画布的大小。
     * 
     * @return 当前画布的大小。
     */
    public Point getSize();
    /**
     * 获取控件的根节点引用对象。
     * 
     * @return 控件的根节点引用对象。
     */
    public Composite getComposite();
	/**
	 * 绘制矢量图形。
	 * 
	 * @param path 矢量图形对象。
	 * @param argb 绘制颜色。
	 * @param lineWidth 绘制线条的宽度。
	 * @param antiAlias 是否使用反锯齿。
	 */
	public void drawPath(Path path, Color argb, int lineWidth, boolean antiAlias);
	/**
	 * 将屏幕坐标转换为画布当前的偏移坐标。
	 * 
	 * @param absPosition 原始的屏幕坐标。
	 * @param zoom 画布的缩放值。
	 * @return 相对于画布中缩放偏移处理结果后的坐标。
	 */
	public Point toCanvasPosition(Point absPosition, double zoom);
	/**
	 * 将屏幕坐标转换为画布当前的偏移坐标。
	 * 
	 * @param x 横向坐标。
	 * @param y 纵向坐标。
	 * @param zoom 画布的缩放值。
	 * @param offset 画布的偏移值。
	 * @return 相对于画布中缩放偏移处理结果后的坐标。
	 */
	public Point toCanvasPosition(int x, int y, double zoom, Point offset);
	/**
	 * 设置绘图剪切区域。
	 * 
	 * @param rect 剪切区域。
	 */
	public void setRectClip(Rectangle rect);
	/**
	 * 加入一个图形绘制任务到请求队列中。
	 * 
	 * @param request 图形绘制任务对象。
	 */
	public void enqueue(IGraphicsDrawRequest request);
	/**
	 * 获取当前的剪切区域引用对象。
	 * 
	 * @return 当前的剪切区域引用对象。这个相应地会反映当前的剪切区域。
	 */
	public Var<IClip> getCurrentClip();
	/**
	 * 创建一个新的图片对象。
	 * 
	 * @param width  图片对象的宽度。
	 * @param height 图片对象的高度。
	 * @return 一个新的图片对象。
	 */
    public Image newImage(int width,int height);
    
    /**
     * Integer and float overloads of the same operation. The Point and int forms return Point; the
     * PointF and float forms return PointF.
     */
    public Point getScaleOffsetPoint(int x, int y);
    public Point getScaleOffsetPoint(Point input);
    public PointF getScaleOffsetPoint(float x, float y);
    public PointF getScaleOffsetPoint(PointF input);
    /**
     * Rectangle counterpart, in int coordinates only.
     */
    public Rectangle getScaleRectangle(int x, int y, int width, int height);
    public Rectangle getScaleRectangle(Rectangle rect);
}
