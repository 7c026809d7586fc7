package com.priroria.stock.ui.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two-state toggle drawn entirely in onDraw as a rounded track with a circular thumb at one end.
 * The state is held in mOn and changed through setState or by clicks.
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOn;
	private OnStateChangedListener mListener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	public void setState(boolean on) {
		mOn = on;
		invalidate();
	}

	/**
	 * Returns 4 when on and 1 when off, not a boolean.
	 */
	public int getState() {
		return mOn ? 4 : 1;
	}

	/**
	 * Without a listener a click flips the state itself. With one, the click only reports the
	 * requested direction and leaves mOn unchanged, so the listener must call setState to make the
	 * switch move.
	 */
	@Override
	public boolean performClick() {
		if (mListener == null) {
			setState(!mOn);
		} else if (mOn) {
			mListener.toggleToOff();
		} else {
			mListener.toggleToOn();
		}
		super.performClick();
		return true;
	}

	/**
	 * Defaults to 50 by 28 dp, which resolveSize then fits to the parent's limits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	/**
	 * The track corner radius and thumb position both use half the height; the thumb radius is 85%
	 * of that, leaving a margin inside the track, and its colour differs between on and off.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), r = getHeight() / 2f;
		mRect.set(0, 0, w, getHeight());
		mPaint.setColor(mOn ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mOn ? w - r : r, r, r * 0.85f, mPaint);
	}
}
