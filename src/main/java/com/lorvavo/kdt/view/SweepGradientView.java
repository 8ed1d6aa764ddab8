/*
 * Draws a spinning radar sweep: a disc of radius 110 centred at (x, y), filled with a sweep
 * gradient that fades from theme_green to fully transparent (colour 0). A small white dot marks
 * the centre. Each onDraw turns the gradient 2.5 degrees about the centre and calls invalidate, so
 * the view redraws continuously for as long as it is shown.
 */
package com.lorvavo.kdt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.ln.R;

public class SweepGradientView extends View {
	
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shader mShader;
	private Matrix mMatrix;
	private float mRotate;
	
	/**
	 * Default centre used by the XML constructor; with radius 110 the disc just fits a 220 by 220
	 * area from the view's top-left.
	 */
	float x = 110;
	
	float y = 110;
	
	/**
	 * The gradient's centre is fixed here at construction; setX and setY later move the disc and
	 * the rotation pivot, but not the gradient itself.
	 */
	public SweepGradientView(Context context, float x, float y) {
		super(context);
		this.mMatrix = new Matrix();
		this.x=x;
		this.y=y;
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// The pointer's colour: theme_green, the colour of the component_radar_pointer picture.
		mShader = new SweepGradient(x, y, new int[] {context.getResources().getColor(R.color.theme_green), 0},
				null);
		mPaint.setShader(mShader);
	}
	
	public SweepGradientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mMatrix = new Matrix();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		mShader = new SweepGradient(x, y, new int[] {context.getResources().getColor(R.color.theme_green), 0},
				null);
		mPaint.setShader(mShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = this.mPaint;
		Paint centrePaint = new Paint();
		centrePaint.setColor(Color.WHITE); 
		canvas.drawColor(Color.TRANSPARENT);
		// Rotating about (x, y) keeps the sweep spinning in place rather than orbiting the view's
		// origin.
		this.mMatrix.setRotate(this.mRotate, x, y);
		this.mShader.setLocalMatrix(this.mMatrix);
		// At 2.5 degrees per frame a full turn takes 144 frames, and the angle then resets to 0.
		this.mRotate += 2.5;
		if (this.mRotate >= 360)
			this.mRotate = 0;
		// Requesting a redraw from inside onDraw is what drives the animation.
		this.invalidate();
		canvas.drawCircle(x, y, 110, paint);
		canvas.drawCircle(x, y, 5, centrePaint);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Returns the disc centre instead of the view's on-screen position, and setX likewise moves
	 * the circle rather than the view.
	 */
	@Override
	public float getX() {
		return x;
	}

	@Override
	public void setX(float x) {
		this.x = x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public void setY(float y) {
		this.y = y;
	}
}
