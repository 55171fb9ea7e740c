/*
 * Feeds an ExpandableListView with checklist groups, each a title string, and their items, which
 * are looked up in a map by that same title. Rows are inflated once and then recycled. Each bind
 * sets the text and a pixel size that is either the layout's base size or 1.5 times it, depending
 * on MainActivity's large-font flag, so notifying a data change is enough to resize the whole
 * list.
 */
package com.pelvolio.wildskills;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ChecklistAdapter extends BaseExpandableListAdapter {
    private Context ctx;
    private DisplayMetrics metrics;
    /**
     * Base text sizes in pixels, read from the first bound row of each kind; 0 means not yet read.
     */
    private float groupFontSize=0, childFontSize=0;
    private List<String> group_titles;
    private HashMap<String, List<String>> child_titles;

    ChecklistAdapter(Context context,List<String> groupTitles,HashMap<String, List<String>> childTitles ){
        ctx = context;
        group_titles = groupTitles;
        child_titles = childTitles;
        metrics = context.getResources().getDisplayMetrics();
    }

    @Override
    public int getGroupCount() {
        return group_titles.size();
    }

    @Override
    public int getChildrenCount( int groupPosition ) {
        // Items are found by group title, not position, so every title needs an entry in the map.
        return child_titles.get(group_titles.get(groupPosition) ).size();
    }

    @Override
    public Object getGroup( int groupPosition ) {
        return group_titles.get(groupPosition);
    }

    @Override
    public Object getChild( int groupPosition, int childPosition ) {
        return child_titles.get( group_titles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId( int groupPosition ) {
        return groupPosition;
    }

    @Override
    public long getChildId( int groupPosition, int childPosition ) {
        // Every item reports id 0; hasStableIds returns false, so the list does not rely on these
        // ids.
        return 0;
    }

    @Override
    public boolean hasStableIds( ) {
        return false;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
        String headerTitle = (String) getGroup(groupPosition);

        if ( convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.checklist_groupitem, null);
        }
        TextView tv = ((TextView)convertView.findViewById(R.id.textViewChecklistGroupitem));
        tv.setText(headerTitle);
        // The size is captured once, before any scaling, because a recycled row keeps the size set
        // last time and rereading it would compound the factor. For a 14 px base, large mode gives
        // 21 px and normal mode restores 14 px.
        if (groupFontSize==0) groupFontSize = tv.getTextSize();
        if (MainActivity.getFontLarge()) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupFontSize*1.5f);
        else tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupFontSize);

        return convertView;
    }

    @Override
    public View getChildView( int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
        final String childText = (String) getChild(groupPosition, childPosition);

        if ( convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.checklist_childitem, null );
        }

        //Set values
        TextView tv = ((TextView)convertView.findViewById(R.id.textViewChecklistChilditem));
        tv.setText(childText);
        // Same one-time capture as for groups, kept separately because the item layout has its own
        // base size.
        if (childFontSize==0) childFontSize = tv.getTextSize();
        if (MainActivity.getFontLarge()) tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, childFontSize*1.5f);
        else tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, childFontSize);

        return convertView;
    }

    @Override
    public boolean isChildSelectable( int groupPosition, int childPosition ) {
        // Items cannot be selected; they are read-only checklist text.
        return false;
    }
}
