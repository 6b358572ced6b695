/*
 * Binds MyMessage items into item_message rows, putting the sender id, read state, send time and
 * content into their own text views.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.adapter;

import android.content.Context;

import cn.com.braviria.smartcity.R;
import cn.com.braviria.smartcity.sco_citizen_platform.bean.MyMessage;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MessageAdapter extends BaseQuickAdapter<MyMessage, BaseViewHolder> {
    private Context context;
    public MessageAdapter(Context context) {
        super(R.layout.item_message);
        this.context = context;
    }

    String[] states = {"未读", "已读"};

    @Override
    protected void convert(BaseViewHolder helper, MyMessage item) {
        helper.setText(R.id.tv_name, item.getSenderId());
        // Status 1 shows the unread label (states[0]) and status 2 shows the read label
        // (states[1]); any other value leaves tv_state untouched.
        switch (item.getMsgStatus()) {
            case 1:
                helper.setText(R.id.tv_state, states[0]);
                break;
            case 2:
                helper.setText(R.id.tv_state, states[1]);
                break;
        }
        // Prefixing "" converts the send time to text whatever its type.
        helper.setText(R.id.tv_time, "" + item.getSendTime());
        helper.setText(R.id.tv_contact, item.getMsgContent());
    }
}
