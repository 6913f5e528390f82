/*
 * Holds the color and width saved for one finished stroke and read when redrawing.
 */
package com.ixvevo;

public class StrokeStyle {
	private int color;
	private int width;
	
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	
}
