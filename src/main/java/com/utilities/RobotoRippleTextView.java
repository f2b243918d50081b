/*
 * A TextView that swaps in a bundled regular or bold font and draws a growing circular ripple from
 * the point touched. A touch-down starts a 700 ms animation that drives setRadius by reflection.
 * Each radius rebuilds a radial gradient centred on the touch, and onDraw paints the circle over
 * the text. Lifting the finger clears the ripple once the animation has finished, and the touch
 * handler and the animator listener share flags for that.
 */
package com.utilities;

import resources.FontIds;
import resources.StyleableIds;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Keep;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

@SuppressLint("ClickableViewAccessibility")
public class RobotoRippleTextView extends AppCompatTextView {

	private Paint mPaint;
	private float mRadius;
	@SuppressWarnings("FieldCanBeLocal")
	private float mDensity;
	private float mAlphaFactor;
	/**
	 * The view's diagonal, recomputed on every size change.
	 */
	private float mMaxRadius;
	private boolean mIsAnimating = false;
	private int mRippleColor;
	private boolean mHover = true;
	/**
	 * Set on ACTION_UP so onAnimationEnd knows to clear the ripple.
	 */
	private boolean isActionUp;
	private boolean mAnimationIsCancel;
	private float mDownX;
	private float mDownY;
	private ObjectAnimator mRadiusAnimator;
	private RadialGradient mRadialGradient;
	/**
	 * Reused across draws to avoid allocating a Path each frame.
	 */
	private final Path mPath = new Path();

	/**
	 * Only this constructor applies the font: a bold style maps to the bold font, and anything
	 * else maps to the regular one.
	 */
	public RobotoRippleTextView(Context context, AttributeSet attrs) {

		this(context, attrs, 0);

		int typeface = getTypeface().getStyle();

		int res;
		if (typeface == Typeface.BOLD)
			res = FontIds.bold;
		else
			res = FontIds.regular;

		setTypeface(ResourcesCompat.getFont(context, res));

	}

	public RobotoRippleTextView(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		// init runs first so its white colour and 0.2 alpha factor act as defaults for attributes
		// the layout omits.
		init();

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.rippleTextView);
		mRippleColor = a.getColor(StyleableIds.rippleTextView_rippleColor, mRippleColor);
		mAlphaFactor = a.getFloat(StyleableIds.rippleTextView_alphaFactor, mAlphaFactor);
		mHover = a.getBoolean(StyleableIds.rippleTextView_hover, mHover);
		a.recycle();

	}

	/**
	 * Rounds to the nearest pixel. For example, density 2.0 and 30 give 60.5, which truncates to
	 * 60.
	 */
	private int dp(int value) {
		return (int) (mDensity * value + 0.5f);
	}

	/**
	 * Scales only the alpha channel. For example, alpha 255 with factor 0.2 rounds to 51.
	 */
	public int adjustAlpha(int color, float factor) {

		int alpha = Math.round(Color.alpha(color) * factor);
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		return Color.argb(alpha, red, green, blue);

	}

	public void init() {

		mDensity = getContext().getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAlpha(100);
		setRippleColor(Color.WHITE, 0.2f);

	}

	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();
		// Clears any hint each time the view is attached.
		this.setHint("");

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		if (isInEditMode())
			return;

		canvas.save();

		mPath.reset();
		mPath.addCircle(mDownX, mDownY, mRadius, Path.Direction.CW);

		canvas.clipPath(mPath);

		canvas.restore();

		// With a radius of 0 nothing visible is drawn, which is how the ripple is cleared.
		canvas.drawCircle(mDownX, mDownY, mRadius, mPaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {

		super.onSizeChanged(w, h, oldW, oldH);
		// For example, a 300 by 400 view gives a diagonal of 500.
		mMaxRadius = (float) Math.sqrt((double) w * w + h * h);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean handled = super.onTouchEvent(event);

		if  ((event.getActionMasked() == MotionEvent.ACTION_DOWN) && isEnabled() && mHover)  {

			mDownX = event.getX();
			mDownY = event.getY();
			// Takes the larger of the touch's distance from the top-left corner and the diagonal.
			// For example, a touch at (30,40) in a 300 by 400 view gives max(50, 500) = 500.
			final float targetRadius = Math.max((float) Math.sqrt(mDownX * mDownX + mDownY * mDownY), mMaxRadius);

			if (mIsAnimating) {
				// Cancelling also fires onAnimationEnd, which resets mIsAnimating before the new
				// animator starts.
				mRadiusAnimator.cancel();
			}

			// "radius" resolves to setRadius by reflection. The ripple starts at 30dp instead of
			// zero.
			mRadiusAnimator = ObjectAnimator.ofFloat(this, "radius", dp(30), targetRadius);
			mRadiusAnimator.setDuration(700);
			mRadiusAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			mRadiusAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animator) {
					mIsAnimating = true;
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// If the finger is still down, the ripple stays at full size until ACTION_UP
					// clears it.
					if (isActionUp) {
						setRadius(0);
					}
					mIsAnimating  = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) { }

				@Override
				public void onAnimationRepeat(Animator animator) { }
			});

			// Reset after any cancellation above, so a cancelled animator's end callback cannot
			// clear the new ripple.
			isActionUp = false;

			mRadiusAnimator.start();
			// Consuming the down event makes the view receive the matching ACTION_UP.
			if (!handled) {
				handled = true;
			}
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if(!mAnimationIsCancel && isEnabled()){
				isActionUp = true;
				// While the animation runs, only the flag is set, and onAnimationEnd clears the
				// ripple when it finishes.
				if(!mIsAnimating) {
					setRadius(0);
				}
				if(!handled){
					handled = true;
				}
			}
	    }

		return handled;

	}

	/**
	 * Kept from shrinking because the animator finds it only by name. The gradient runs from the
	 * faded colour at the centre to the full colour at the edge. A radius of 0 leaves the old
	 * shader in place but draws nothing.
	 */
	@Keep
	public void setRadius(float radius) {

		mRadius = radius;

		if (radius > 0) {
			mRadialGradient = new RadialGradient(mDownX, mDownY, mRadius, adjustAlpha(mRippleColor, mAlphaFactor), mRippleColor,
					Shader.TileMode.MIRROR);
			mPaint.setShader(mRadialGradient);
		}

		invalidate();

	}

	/**
	 * Takes effect at the next setRadius call, because the gradient is rebuilt only there.
	 */
	public void setRippleColor(int rippleColor, float alphaFactor) {
		this.mRippleColor = rippleColor;
		this.mAlphaFactor = alphaFactor;
	}
	
}
