package cn.lanberen.lib.base;

import android.os.Bundle;
import android.widget.TextView;

import cn.lanberen.lib.R;
import cn.lanberen.lib.annotation.BindView;

/**
 * Test host: a lib BaseActivity with one @BindView field.
 */
public class LibTestActivity extends BaseActivity {
    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_share);
    }

    TextView boundTitle() {
        return mTvTitle;
    }

    /** A subclass, to check that the stack manager keeps only exact classes. */
    public static class Sub extends LibTestActivity {
    }
}
