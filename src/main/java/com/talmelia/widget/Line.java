package com.talmelia.widget;

import java.util.ArrayList;

/**
 * 折线图的一条线
 */
public class Line {

	/** 线宽 */
	private static final float STROKE_WIDTH = 3;

	private ArrayList<LinePoint> points = new ArrayList<LinePoint>();
	private int color;
	private boolean usingDips;

	public void addPoint(LinePoint point) {
		points.add(point);
	}

	public LinePoint getPoint(int index) {
		return points.get(index);
	}

	public int getSize() {
		return points.size();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setUsingDips(boolean usingDips) {
		this.usingDips = usingDips;
	}

	/**
	 * 线宽，用dip时按屏幕密度换成像素
	 */
	public float getStrokeWidth(float density) {
		return usingDips ? STROKE_WIDTH * density : STROKE_WIDTH;
	}
}
