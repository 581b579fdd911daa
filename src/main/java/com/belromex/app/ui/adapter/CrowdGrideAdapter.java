/*
 * Lays crowds out two per row, so the row count and each row's contents are derived from the
 * shared crowd list rather than matching it one to one. getView fills the left and right cells of
 * row p from positions 2p and 2p+1, hides a right cell that has no crowd, and wires each visible
 * cell to goCrowdDetail.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsCrowd;

/**
 * 拼单网格样式：每行两个拼单，第 p 行显示 2p 和 2p+1
 */
public class CrowdGrideAdapter extends CrowdAdapter {

    public CrowdGrideAdapter(Activity context, List<CsCrowd.Crowd> datas) {
        super(context, datas);
    }

    @Override
    public int getCount() {
        int count = mDatas == null ? 0 : mDatas.size();
        // Rounds up so an odd count still gets a last row: 5 crowds give (5+1)/2 = 3 rows, and 4
        // crowds give 2.
        return (count + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left crowd of the row.
        return mDatas.get(position * 2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item2_for_crowd_gride, null);
            holder = new ViewHolder();
            // 根布局的两个子控件分别是左格和右格
            ViewGroup vg = (ViewGroup) convertView;
            for (int i = 0; i < 2; i++) {
                View cell = vg.getChildAt(i);
                holder.mCells[i] = cell;
                holder.mIvLogos[i] = (ImageView) cell.findViewById(R.id.iv_crowd_gride_logo);
                holder.mTvNames[i] = (TextView) cell.findViewById(R.id.tv_crowd_gride_name);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        for (int i = 0; i < 2; i++) {
            int index = position * 2 + i;
            if (index >= mDatas.size()) {
                // 最后一行只有一个时右格占位但不显示
                holder.mCells[i].setVisibility(View.INVISIBLE);
                // Clearing the listener matters because a reused row may still carry the listener
                // of an earlier crowd; for example, with 5 crowds, row 2 has index 5 >= 5 in its
                // right cell.
                holder.mCells[i].setOnClickListener(null);
                continue;
            }
            final CsCrowd.Crowd crowd = mDatas.get(index);
            // Set back to VISIBLE because this recycled cell may have been hidden as the empty
            // right cell of an earlier last row.
            holder.mCells[i].setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(crowd.getLogo() + "!moblist", holder.mIvLogos[i],
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
            holder.mTvNames[i].setText(crowd.getName());
            holder.mCells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goCrowdDetail(crowd);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        View[] mCells = new View[2];
        ImageView[] mIvLogos = new ImageView[2];
        TextView[] mTvNames = new TextView[2];
    }
}
