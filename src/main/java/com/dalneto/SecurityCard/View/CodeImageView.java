/*
 * Draws a filled rounded rectangle over the whole view in the stored background color and, when
 * text is set, draws that text centered horizontally on top of it. The setters store values that
 * onDraw reads on its next pass, and most of them also call invalidate to schedule that pass.
 */
package com.dalneto.SecurityCard.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

public class CodeImageView extends ImageView {
	protected static final String DEBUG_TAG = "*** CodeImageView ***";
	protected static boolean m_bFlagLog = false;

	private String m_strText = "";
	private int m_nTextSize = 15;
	private int m_nTextColor = Color.WHITE;
	/**
	 * Corner radius in pixels, used for both the x and y radius; 0 gives square corners.
	 */
	private float m_fRound = 0.0f;
	/**
	 * Starts at 0, which as an ARGB int is fully transparent, so no box shows until
	 * setBackgroundColor is called.
	 */
	private int m_nBackgroundColor = 0;

	public CodeImageView(Context context) {
		super(context);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 라운드 박스
		Paint mRect = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRect.setColor(m_nBackgroundColor);
		// The rectangle spans the view's full width and height, so the radius rounds the view's
		// outer corners.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()),
				m_fRound, m_fRound, mRect);

		// 텍스트 그리기
		if (!TextUtils.isEmpty(m_strText)) {
			Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
			mText.setColor(m_nTextColor);
			// The size goes straight to the Paint in pixels, with no density scaling.
			mText.setTextSize(m_nTextSize);
			mText.setTextAlign(Paint.Align.CENTER);
			mText.setTypeface(null);
			// With CENTER alignment x is the text's midpoint, and the baseline sits at 70% of the
			// height, e.g. y=70 in a 100-pixel-tall view.
			canvas.drawText(m_strText, getWidth() / 2, getHeight() * 0.7f, mText);
		}

		if (m_bFlagLog) {
			Log.i(DEBUG_TAG, "onDraw : " + getHeight() + "), " + getWidth());
		}
	}

	public String getText() {
		return m_strText;
	}

	public void setText(String value) {
		m_strText = value;
		this.invalidate();
	}

	public void setTextSize(int value) {
		m_nTextSize = value;
		this.invalidate();
	}

	public void setTextColor(int color) {
		m_nTextColor = color;
		this.invalidate();
	}

	public void setRound(float value) {
		m_fRound = value;
	}

	@Override
	public void setBackgroundColor(int color) {
		m_nBackgroundColor = color;
		invalidate();
	}

}
