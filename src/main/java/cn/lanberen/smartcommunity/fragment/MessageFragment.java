/*
 * Shows one plain message's title, formatted time and short text. The message reaches the fragment
 * only through its arguments bundle, filled by getInstance, so a fragment rebuilt by the system
 * still finds the same message.
 */
package cn.lanberen.smartcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanberen.lib.base.BaseFragment;
import cn.lanberen.lib.utils.DateUtils;
import cn.lanberen.smartcommunity.R;
import cn.lanberen.smartcommunity.entities.MessageEntity;

/**
 * 普通消息详情: 标题、时间、内容
 */
public class MessageFragment extends BaseFragment {
    private static final String KEY_MESSAGE_ENTITY = "message_entity";
    private MessageEntity mMessageEntity;

    /**
     * Use this factory rather than the constructor: a fragment made with new alone has no
     * arguments and fails in onCreate.
     */
    public static MessageFragment getInstance(MessageEntity messageEntity) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_MESSAGE_ENTITY, messageEntity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView then assumes a non-null message, so the bundle must hold
        // one under KEY_MESSAGE_ENTITY.
        mMessageEntity = getArguments().getParcelable(KEY_MESSAGE_ENTITY);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(mMessageEntity.getTitle());
        ((TextView) view.findViewById(R.id.tv_time)).setText(
                DateUtils.formatDate(mMessageEntity.getTime(), DateUtils.PATTERN_YYYY_MM_DD_HH_MM));
        ((TextView) view.findViewById(R.id.tv_content)).setText(mMessageEntity.getBreviary());
        return view;
    }
}
