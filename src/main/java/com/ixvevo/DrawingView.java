/*
 * Finger-drawing view that records each finished stroke as a path with its own color and width.
 * Touch down starts currentPath, moves extend it with smoothed curves, and lift stores it in
 * strokes with a StrokeStyle in strokeStyles. onDraw paints the backing bitmap, then every stored
 * stroke in its style, then the stroke in progress. undo moves the newest stroke to redoStrokes.
 */
package com.ixvevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawingView extends View {

	private ArrayList<Path> strokes = new ArrayList<Path>();
	private ArrayList<Path> redoStrokes = new ArrayList<Path>();
	/**
	 * Keyed by path objects; finishStroke gives each later stroke a fresh Path, so keys never
	 * repeat.
	 */
	private HashMap<Path, StrokeStyle> strokeStyles = new HashMap<Path, StrokeStyle>();

	private Path currentPath;
	private Paint strokePaint;
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint bitmapPaint;

	private float lastX;
	private float lastY;

	/**
	 * Static and reset to black by each new view; onDraw copies it into strokePaint, and
	 * finishStroke reads the color back from strokePaint.
	 */
	public static int brushColor;
	private int strokeSize;

	private Context context;

	public DrawingView(Context context, int width, int height) {
		super(context);
		this.context = context;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(0x0FF00000);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(10);
		canvas = new Canvas();
		currentPath = new Path();

		bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		brushColor = Color.BLACK;
		strokeSize = 10;
	}

	private void startStroke(float x, float y) {
		currentPath.reset();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private void finishStroke() {
		StrokeStyle style = new StrokeStyle();
		style.setColor(strokePaint.getColor());
		style.setWidth(strokeSize);
		// Ends the stroke at the last recorded point, past the final midpoint reached by quadTo.
		currentPath.lineTo(lastX, lastY);
		strokes.add(currentPath);
		strokeStyles.put(currentPath, style);
		currentPath = new Path();
		currentPath.reset();
		invalidate();
	}

	private void continueStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// smooth the stroke with a curve once the finger has moved far enough
		if (dx >= 8 || dy >= 8) {
			// Curves toward the midpoint with the last point as control: from (0,0), a touch at
			// (10,4) ends the curve at (5,2). Smaller moves leave lastX and lastY unchanged, so
			// they add up until one reaches 8.
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	public void undo() {
		if (strokes.size() > 0) {
			redoStrokes.add(strokes.remove(strokes.size() - 1));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		for (Path path : strokes) {
			strokePaint.setColor(strokeStyles.get(path).getColor());
			strokePaint.setStrokeWidth(strokeStyles.get(path).getWidth());
			canvas.drawPath(path, strokePaint);

		}
		strokePaint.setColor(brushColor);
		canvas.drawPath(currentPath, strokePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			continueStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			finishStroke();
			invalidate();
			break;
		}
		// Returning true for ACTION_DOWN keeps the move and up events coming to this view.
		return true;
	}

	public void setBrushColor(int paintColor) {
		brushColor = paintColor;

	}

	public void setPaintBackground(int backgroundColor) {
		canvas.drawColor(backgroundColor);
		invalidate();
	}

	public void setStrokeSize(int size) {
		strokePaint.setStrokeWidth(size);
		this.strokeSize = size;
		invalidate();
	}

}
