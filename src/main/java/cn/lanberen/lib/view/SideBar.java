/*
 * Draws a vertical index of strings in equal-height slots and turns touches into slot selections.
 * dispatchTouchEvent maps the touch's y position to a slot index and highlights that slot. On each
 * change of index it also shows the slot's string in an optional TextView and calls the listener.
 * Release or cancel clears the highlight and hides the TextView. Touches are consumed only once
 * both the strings and a listener are set.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lanberen.lib.R;

public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    // 显示的字母
    private String[] mSideMenu;
    /**
     * Index of the highlighted slot, or -1 for none.
     */
    private int choose = -1;// 选中
    private Paint paint = new Paint();

    private int mDefaultColor = Color.parseColor("#A6BD41");
    private int mSelectedColor = Color.parseColor("#3399ff");
    private TextView mTextDialog;
    private int mTextSize;

    /**
     * Unlike the other constructors, reads no XML attributes, so both colours keep their parsed
     * defaults.
     */
    public SideBar(Context context) {
        super(context);
        mTextSize = getResources().getDimensionPixelOffset(R.dimen.font_size_30px);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SideBar,
                defStyle, 0);

        mDefaultColor = a.getColor(R.styleable.SideBar_textColor, mDefaultColor);
        mSelectedColor = a.getColor(R.styleable.SideBar_selectedColor, mSelectedColor);
        mTextSize = a.getDimensionPixelSize(R.styleable.SideBar_textSize,
                getResources().getDimensionPixelOffset(R.dimen.font_size_30px));

        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        if (mSideMenu != null && mSideMenu.length > 0) {
            // Integer division: a height of 530 with 26 strings gives 20-pixel slots and leaves 10
            // pixels unused at the bottom.
            int singleHeight = height / mSideMenu.length;// 获取每一个字母的高度

            for (int i = 0; i < mSideMenu.length; i++) {
                paint.setColor(mDefaultColor);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                paint.setTextSize(mTextSize);
                // 选中的状态
                if (i == choose) {
                    paint.setColor(mSelectedColor);
                    paint.setFakeBoldText(true);
                }
                // x坐标等于中间-字符串宽度的一半.
                float xPos = width / 2 - paint.measureText(mSideMenu[i]) / 2;
                // The text baseline sits at the bottom of slot i: with 20-pixel slots, string 0 is
                // drawn at y = 20 and string 25 at y = 520.
                float yPos = singleHeight * i + singleHeight;
                canvas.drawText(mSideMenu[i], xPos, yPos, paint);
                // reset() also clears the fake-bold flag of the selected string, which is why each
                // setting is applied again for every string.
                paint.reset();// 重置画笔
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        // Otherwise false is returned and the touch stays unhandled, so the view reacts to nothing
        // until both are set.
        if (mSideMenu != null && listener != null) {
            // The cast truncates toward zero. With a height of 520 and 26 strings, y = 105 gives
            // 5.25, so slot 5. y = -10, just above the view, gives -0.5 and still slot 0.
            // Positions below the bottom give indexes past the array, which the range check drops.
            final int c = (int) (y / getHeight() * mSideMenu.length);// 点击y坐标所占总高度的比例*字母数组的长度即为点击的字母下标.

            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release or cancel the background goes transparent, the highlight is cleared
                    // and the popup text is hidden.
                    setBackgroundDrawable(new ColorDrawable(0x00000000));
                    choose = -1;// 由于已经离开了列表,所以不需要选中任何item
                    invalidate();
                    if (mTextDialog != null) {
                        mTextDialog.setVisibility(View.INVISIBLE);
                    }
                    break;

                // Every action except ACTION_UP and ACTION_CANCEL, including down and move, lands here.
                default:
                    // Only a change of slot notifies, so moving within one slot is silent;
                    // resetting choose to -1 on release makes the next touch on the same slot
                    // notify again.
                    if (oldChoose != c) {
                        if (c >= 0 && c < mSideMenu.length) {
                            if (listener != null) {
                                listener.onTouchingLetterChanged(mSideMenu[c]);
                            }
                            if (mTextDialog != null) {
                                mTextDialog.setText(mSideMenu[c]);
                                mTextDialog.setVisibility(View.VISIBLE);
                            }

                            choose = c;
                            invalidate();
                        }
                    }

                    break;
            }
            handled = true;
        }
        return handled;
    }

    /**
     * 为SideBar设置显示字母
     */
    public void setSideMenu(String[] sideMenu) {
        // Only stores the array; the strings are drawn at the view's next onDraw.
        this.mSideMenu = sideMenu;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
