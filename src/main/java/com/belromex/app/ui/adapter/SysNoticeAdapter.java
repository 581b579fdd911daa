/*
 * Binds the system notice list over SimpleBaseAdapter: each row shows a SysNoticeBean's title, its
 * preformatted send time and a red unread dot. Views are cached in a ViewHolder kept as the tag,
 * and the dot is set on every bind so recycled rows stay correct.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.SimpleBaseAdapter;
import com.belromex.app.bean.SysNoticeBean;

import java.util.List;

/**
 * 系统通知列表：标题、时间，未读的通知前面显示红点
 */
public class SysNoticeAdapter extends SimpleBaseAdapter<SysNoticeBean> {

    public SysNoticeAdapter(Context context, List<SysNoticeBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContent, R.layout.item_for_sys_notice, null);
            holder = new ViewHolder();
            holder.mReadPoint = convertView.findViewById(R.id.v_notice_unread);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SysNoticeBean bean = getItem(position);
        holder.mTvTitle.setText(bean.title);
        holder.mTvTime.setText(bean.sendTimeStr);
        // isRead 为 1 表示已读
        holder.mReadPoint.setVisibility(bean.isRead == 1 ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        View mReadPoint;
        TextView mTvTitle;
        TextView mTvTime;
    }
}
