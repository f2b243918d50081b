/*
 * Draws a vertical A to Z letter index and turns touches on it into letter choices. Touch handling
 * maps the finger's height to one of the letters, highlights it, shows it in an optional floating
 * TextView and calls the registered listener when the letter changes. onDraw splits the view
 * height into equal slots and paints each letter centred in its slot, in bold for the chosen one.
 * The chosen index is the only state shared by touch handling and drawing, and each change to it
 * is followed by invalidate().
 */
package com.quarevex.settings.accountsettings.countrysettings;

import app.resources2.ColorIds;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * <p>
 * SideBar
 * Letter index (A-Z) used by CountrySelectionList.
 * </p>
 */
public class SideBar extends View {
    /**
     * The letter order sets both the drawing order from top to bottom and the letter each touch
     * slot maps to.
     */
    private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                                        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
                                        "U", "V", "W", "X", "Y", "Z" };
    /**
     * Index into LETTERS of the highlighted letter, or -1 when no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint();
    private TextView mTextDialog;

    /**
     * Converts 12sp to pixels with the current display metrics, so the letter size follows the
     * user's font scale.
     */
    private int getTextSizePx() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public SideBar (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = touchListener;
        // Scales the touch height to a slot index and truncates toward zero: with a 520px view, y
        // = 130 gives 130 / 520 * 26 = 6.5, so index 6, "G". A touch just above the top truncates
        // to 0, and one below the bottom gives 26 or more.
        final int c = (int) (y / getHeight() * LETTERS.length);

        switch (action) {
            // On release or cancel the highlight and the floating letter are cleared. Every other
            // action, including DOWN and MOVE, goes through the default branch.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundDrawable(null);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // Skipping an unchanged index keeps the listener from being called again while the
                // finger moves inside the same letter's slot.
                if (oldChoose != c) {
                    // Indexes outside the letter range are ignored, so the previous letter stays
                    // chosen and nothing is reported.
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetter(LETTERS[c]);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(LETTERS[c]);
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }

                break;
        }

        // Returning true without calling super consumes every event, so the view keeps getting the
        // whole gesture and its normal onTouchEvent handling never runs.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division: a 520px view gives 20px per letter.
        int singleHeight = height / LETTERS.length;

        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(ColorIds.side_bar_letter_color));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setTextSize(getTextSizePx());

            // The chosen letter keeps the same colour and differs only by fake bold text.
            if (i == choose) {
                paint.setColor(getResources().getColor(ColorIds.side_bar_letter_color));
                paint.setFakeBoldText(true);
            }
            float xPos = (float) (width / 2.0 - paint.measureText(LETTERS[i]) / 2);
            // Places the text baseline at the bottom of slot i: with 20px slots, "C" (i = 2) is
            // drawn at y = 60.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // Resetting clears the fake bold and every other setting, which is why colour,
            // typeface, anti-aliasing and size are set again at the start of each pass.
            paint.reset();
        }
    }

    private OnTouchingLetterChangedListener touchListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetter(String s);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.touchListener = listener;
    }
}
