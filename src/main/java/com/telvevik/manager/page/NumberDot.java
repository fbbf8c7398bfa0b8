package com.telvevik.manager.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the typed digits as dots. While the flag is false (the confirm entry), a number as long as
 * the first entry is compared with it: equal goes to the listener, different is cleared.
 */
public class NumberDot extends View {
    public static final int MAX = 16;

    public interface OnNumberSetListener {
        void onNumberSet(String number);
    }

    final StringBuilder number = new StringBuilder();
    String firstNumber;
    boolean flag = true;
    OnNumberSetListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberDot(Context context) {
        super(context);
    }

    public NumberDot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNumberSetListener(OnNumberSetListener listener) {
        this.listener = listener;
    }

    /**
     * true: first entry; false: confirm entry, the digits typed so far become the first entry.
     */
    public void setFlag(boolean flag) {
        firstNumber = flag ? null : number.toString();
        this.flag = flag;
    }

    public void setNumber(char c) {
        if (isFull())
            return;
        number.append(c);
        invalidate();
        if (!flag && firstNumber != null && number.length() == firstNumber.length()) {
            if (firstNumber.contentEquals(number)) {
                if (listener != null)
                    listener.onNumberSet(number.toString());
            } else {
                clearNumber();
            }
        }
    }

    public String getNumber() {
        return number.toString();
    }

    public boolean isFull() {
        return number.length() >= MAX;
    }

    public void deleteLast() {
        if (number.length() > 0)
            number.deleteCharAt(number.length() - 1);
        invalidate();
    }

    public void clearNumber() {
        number.setLength(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = getHeight() / 4f;
        paint.setColor(0xFF3F51B5);
        for (int i = 0; i < number.length(); i++)
            canvas.drawCircle(r * 2 + i * r * 3, getHeight() / 2f, r, paint);
    }
}
