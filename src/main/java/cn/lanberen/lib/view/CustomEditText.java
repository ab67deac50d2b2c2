/*
 * Adds to EditText a right-hand status icon and tap-to-clear. Focus changes and accepted edits
 * both go through checkContent, which picks the delete icon, the error icon or no icon from the
 * focus, whether the text is empty and the optional TextVerifier, then sets the choice as the
 * right compound drawable. Every touch passes through a GestureDetector first, and a single tap in
 * the icon strip while focused empties the text. With a length limit set, the text watcher puts
 * back the last accepted text when ViewUtils.checkContentLength rejects an edit.
 */
package cn.lanberen.lib.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.lanberen.lib.R;
import cn.lanberen.lib.utils.ViewUtils;

public class CustomEditText extends EditText {
    /**
     * Icon now on the right, or null; the tap handler clears text only while this is non-null.
     */
    private Drawable mCurrentDrawable;
    private Drawable mDeleteDrawable;
    private Drawable mErrorDrawable;
    private GestureDetector mGestureDetector;
    /**
     * Only values above zero enable the check in afterTextChanged, so the default -1 leaves it
     * off.
     */
    private int mContentLength = -1;
    /**
     * Last text that passed the length check, restored when an edit is rejected; starts as the
     * text the view holds when it is created.
     */
    private String mLastContent;
    private TextVerifier mTextVerifier;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs both on gaining and on losing focus, so the error state appears when the user
        // leaves the field; a later setOnFocusChangeListener call replaces this listener.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String content = getText().toString();
                checkContent(content);
            }
        });

        mDeleteDrawable = getResources().getDrawable(R.mipmap.lib_icon_delete);
        mErrorDrawable = getResources().getDrawable(R.mipmap.icon_wrong);

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (mCurrentDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    int x = (int) event.getX();
                    // Only the horizontal position is tested: x must fall within the rightmost
                    // getTotalPaddingRight() plus getPaddingRight() pixels, the strip that holds
                    // the drawable.
                    boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight() - getPaddingRight())) && (x < getWidth());
                    Rect rect = mCurrentDrawable.getBounds();
                    int height = rect.height();
                    int y = (int) event.getY();
                    int distance = (getHeight() - height) / 2;

                    if (isInnerWidth && hasFocus()) {
                        setText("");
                        return true;
                    }
                }
                return false;
            }
        });

        // Taken before the watcher is added so the first rejected edit has a value to restore.
        mLastContent = getText().toString();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // A rejected edit leaves the restore point and the icon as they were.
                if (mContentLength > 0 && !ViewUtils.checkContentLength(content, mContentLength)) {
                    ViewUtils.setEditTextContent(CustomEditText.this, mLastContent);
                } else {
                    mLastContent = content;
                    checkContent(content);
                }
            }
        });
    }

    /**
     * Example with PasswordTextVerify(6, 12): leaving the field with "abc" fails verify (3 < 6)
     * and shows the error icon, while leaving it empty shows the error icon without consulting the
     * verifier. While the field has focus the verifier still runs, but its result does not change
     * the icon.
     */
    private void checkContent(String content) {
        /*
            无焦点 有验证 失败
            无焦点 有验证 成功
            无焦点 无验证
            有焦点 有验证 不显示
            有焦点 有验证 回删
            有焦点 无验证 不显示
         */
        if (content.length() == 0) {
            if (!hasFocus()) { // 无焦点 错误状态
                mCurrentDrawable = mErrorDrawable;
            } else { // 有焦点 清空状态
                mCurrentDrawable = null;
                if (mTextVerifier != null) {
                    mTextVerifier.verify(content);
                }
            }
        } else {
            if (hasFocus()) { // 有焦点 清除删除状态
                mCurrentDrawable = mDeleteDrawable;
                if (mTextVerifier != null) {
                    mTextVerifier.verify(content);
                }
            } else { // 焦点 结束后
                if (mTextVerifier != null && !mTextVerifier.verify(content)) { // 验证失败状态
                    mCurrentDrawable = mErrorDrawable;
                } else { // 验证成功 和无靶验证通过
                    mCurrentDrawable = null;
                }
            }
        }
        // Passing null for the other sides removes any left, top or bottom drawables set earlier.
        setCompoundDrawablesWithIntrinsicBounds(null, null, mCurrentDrawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the detector reports an event handled, as it does for a clearing tap, EditText's
        // own handling of that event is skipped.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setTextVerifier(TextVerifier textVerifier) {
        mTextVerifier = textVerifier;
    }

    /**
     * Takes effect at the next checkContent call; an icon already shown stays until then. The same
     * holds for setDeleteDrawable.
     */
    public void setErrorDrawable(Drawable errorDrawable) {
        mErrorDrawable = errorDrawable;
    }

    public void setDeleteDrawable(Drawable deleteDrawable) {
        mDeleteDrawable = deleteDrawable;
    }

    public interface TextVerifier {
        boolean verify(String content);
    }

    public void setContentLength(int length) {
        mContentLength = length;
    }

    public static class PasswordTextVerify implements TextVerifier {
        private int mMaxLength;
        private int mMinLength;

        public PasswordTextVerify(int minLength, int maxLength) {
            mMinLength = minLength;
            mMaxLength = maxLength;
        }

        @Override
        public boolean verify(String context) {
            int length = context.length();
            return length >= mMinLength && length <= mMaxLength;
        }
    }
}
