/*
 * Feeds a two-level expandable list from string-array resources: one row per category name, each
 * expanding to that category's sub-category names. The constructor loads every array up front, so
 * the list callbacks only index into the in-memory arrays. Group rows pair a fixed icon with the
 * name and an arrow that follows the expanded state. Both row types reuse their inflated views
 * through a holder kept in the view tag.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;

public class ExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String[] groups;
    /**
     * Sized for eleven groups, but the constructor fills only slots 0 to 8; each filled slot lines
     * up with the same position in groups and drawableIds.
     */
    private String[][] children = new String[11][];

    /**
     * Group icons indexed by group position; with nine entries, valid positions run 0 to 8.
     */
    private static int[] drawableIds ={
        R.drawable.collection_bags,
        R.drawable.collection_jewelry,
        R.drawable.collection_accessories,
        R.drawable.collection_tops,
        R.drawable.collection_skirts,
        R.drawable.collection_outerwears,
        R.drawable.collection_pants,
        R.drawable.collection_intimates,
        R.drawable.collection_mens
    };

    public ExpandableAdapter(Context context) {
        this.context = context;

        // Group names; their count drives getGroupCount, so it has to stay within the nine child
        // slots and icons filled here.
        groups = context.getResources().getStringArray(R.array.category); //获取父类名
        // The child arrays are numbered from 2, so category_child2 belongs to group 0 and
        // category_child10 to group 8.
        children[0] = context.getResources().getStringArray(R.array.category_child2);
        children[1] = context.getResources().getStringArray(R.array.category_child3);
        children[2] = context.getResources().getStringArray(R.array.category_child4);
        children[3] = context.getResources().getStringArray(R.array.category_child5);
        children[4] = context.getResources().getStringArray(R.array.category_child6);
        children[5] = context.getResources().getStringArray(R.array.category_child7);
        children[6] = context.getResources().getStringArray(R.array.category_child8);
        children[7] = context.getResources().getStringArray(R.array.category_child9);
        children[8] = context.getResources().getStringArray(R.array.category_child10);
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Only slots 0 to 8 hold arrays, so this relies on groupPosition staying in that range.
        return children[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;

    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder = null;

        // A null convertView means there is no row to reuse: inflate one, look up its three views
        // once and store them in the tag; a reused row takes the holder back from the tag instead
        // of searching again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_expandablelistview_group_item, null);
            viewHolder = new GroupViewHolder();

            viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.expandablelistview_group_item_left);

            viewHolder.groupText = (TextView) convertView.findViewById(R.id.expandablelistview_group_item_centre);
            viewHolder.groupIV = (ImageView) convertView.findViewById(R.id.expandablelistview_group_item_right);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Icon, text and arrow are set on every call, reused row or not, so a row never keeps the
        // previous group's data; an expanded group gets the down arrow and a collapsed one the
        // right arrow.
        viewHolder.groupIcon.setImageResource(drawableIds[groupPosition]);
        viewHolder.groupText.setText(groups[groupPosition]);
        if (isExpanded) {
            viewHolder.groupIV.setImageResource(R.drawable.arrow_down);
        } else {
            viewHolder.groupIV.setImageResource(R.drawable.arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_expandablelistview_chilrend_item, null);

            viewHolder = new ChildViewHolder();
            viewHolder.childText = (TextView) convertView.findViewById(R.id.expandablelistview_chilrend_item_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // The text comes straight from the cached array, e.g. group 2, child 1 shows the second
        // entry of category_child4.
        viewHolder.childText.setText(children[groupPosition][childPosition]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder {
        ImageView groupIcon;
        TextView groupText;
        ImageView groupIV;
    }

    static class ChildViewHolder {
        TextView childText;
    }
}
