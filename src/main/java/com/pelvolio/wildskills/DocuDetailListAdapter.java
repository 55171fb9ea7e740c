/*
 * Fills an expandable list where the groups are categories and the children are questions, both
 * taken from DokuData. For each child it builds a detail id and loads that id's flags and memo
 * from docudetail_table. If the id has no row yet, it inserts one with all flags off and a
 * placeholder memo, so that later saves have a row to update. A click on any checkbox writes all
 * three flags and the shown memo back. A click on the memo hands the id and question to
 * Documentation.showEdit. Text sizes are taken once from the first bound views and scaled by 1.5
 * when large fonts are on.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

public class DocuDetailListAdapter extends BaseExpandableListAdapter
{
	private Activity context;
	private DokuData data;
	/**
	 * 0 means not yet captured. The first view's size becomes the base so that scaling never
	 * compounds on recycled views: with a base of 20px, large font gives 30px each time instead of
	 * 30, then 45.
	 */
	private float detailFontSize = 0;
	private float groupFontSize = 0;
	
	public DocuDetailListAdapter(Activity context, DokuData data)
	{
		this.context = context;
		this.data = data;
	}
	
	@Override
	public String getChild(int groupPosition, int childPosition)
	{
		return data.getQuestionText(groupPosition, childPosition);
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = context.getLayoutInflater();
		View item;
		// A recycled view keeps its old listeners until they are replaced below, so every bind
		// attaches new ones for the current id.
		if(convertView == null)
			item = inflater.inflate(R.layout.docu_childitem, null);
		else 
			item = convertView;
		final String questionText = getChild(groupPosition, childPosition);
		TextView childText = (TextView)item.findViewById(R.id.textViewDetailEdit0);

		final CheckBox checkBox0 = (CheckBox)item.findViewById(R.id.checkBoxDetailEdit0);
		final CheckBox checkBox1 = (CheckBox)item.findViewById(R.id.checkBoxDetailEdit1);
		final CheckBox checkBox2 = (CheckBox)item.findViewById(R.id.checkBoxDetailEdit2);

		final TextView memo = (TextView) item.findViewById(R.id.textViewDetailEdit1);
		

		
		childText.setText(questionText + MainActivity.getContext().getResources().getString(R.string.dokufrage));

		// The id is the course name, then "OV", the overview id and the question id: with overview
		// 3 and question "q1" it ends in "OV3q1".
		final String id = MainActivity.getCourseName() + "OV" + Documentation.getOverviewId() + data.getQuestionId(groupPosition, childPosition);

		// A course of 2 opens "app_db2"; a course of 0 or less gives an empty suffix and opens
		// "app_db".
		DatabaseOperations detailDOCU = new DatabaseOperations(MainActivity.getContext(), MainActivity.getCourse() > 0 ? MainActivity.getCourse() + "" : "");
		Log.d("LOADDETAIL", "XXXXXXXXXXXXXXXXXXXXXXXXX" + (MainActivity.getCourse() > 0 ? MainActivity.getCourse() + "" : ""));

		Cursor cur = detailDOCU.getDOCUDETAILEntry(detailDOCU, id);
		cur.moveToFirst();
		
		// When no row matches, moveToFirst leaves the cursor after the last row; the default row
		// inserted here is what later update calls rely on.
		if(cur.isAfterLast())
		{
			detailDOCU.enterDOCUDETAILEntry(detailDOCU, id, false, false, false, "Notiz hinzufügen");
			checkBox0.setChecked(false);
			checkBox1.setChecked(false);
			checkBox2.setChecked(false);
			memo.setText("Notiz hinzufügen");
		} else
		{
			// A stored 1 means checked; indices 1 to 3 follow getDOCUDETAILEntry's column order.
			boolean flag0 = (cur.getInt(1) == 1);
			boolean flag1 = (cur.getInt(2) == 1);
			boolean flag2 = (cur.getInt(3) == 1);
			checkBox0.setChecked(flag0);
			checkBox1.setChecked(flag1);
			checkBox2.setChecked(flag2);
			memo.setText(cur.getString(4));
		}
		
		// Both are closed before the listeners are set; each save opens its own helper.
		cur.close();
		detailDOCU.close();
		
		memo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Documentation.showEdit(id, questionText);
			}
		});
		
		checkBox0.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// By the time the click reaches this listener the box has already toggled, so
				// isChecked reports the new state; all three flags and the memo are rewritten
				// together.
				listenerSave(id, checkBox0.isChecked(), checkBox1.isChecked(), checkBox2.isChecked(), memo.getText().toString());
			}
		});
		
		checkBox1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				listenerSave(id, checkBox0.isChecked(), checkBox1.isChecked(), checkBox2.isChecked(), memo.getText().toString());
			}
		});
		
		checkBox2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				listenerSave(id, checkBox0.isChecked(), checkBox1.isChecked(), checkBox2.isChecked(), memo.getText().toString());
			}
		});

		if (detailFontSize == 0)
			detailFontSize = childText.getTextSize();
		// Both texts are scaled from the captured base, so turning large fonts off restores the
		// original size.
		if (MainActivity.getFontLarge()) {
			childText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * detailFontSize);
			memo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * detailFontSize);
		}
		else {
			childText.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailFontSize);
			memo.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailFontSize);
		}

		return item;
	}
	
	private void listenerSave(String id, boolean flag0, boolean flag1, boolean flag2, String text)
	{
		// A new helper is opened on each save and closed when it is done.
		DatabaseOperations detailDOCU = new DatabaseOperations(MainActivity.getContext(), MainActivity.getDatabaseSuffix());
		detailDOCU.updateDOCUDETAILEntry(detailDOCU, id, flag0, flag1, flag2, text);

		Cursor cur = detailDOCU.getDOCUDETAILEntry(detailDOCU, id);
		cur.moveToFirst();
		cur.close();
		detailDOCU.close();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		return data.getCategoryElementCount(groupPosition);
	}
	
	@Override
	public Object getGroup(int groupPosition) 
	{
		return data.getCategoryText(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return data.getCategoryCount();
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
 	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		String groupText  = (String) getGroup(groupPosition);
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.docu_groupitem, null);
		}
		TextView groupName = (TextView)convertView.findViewById(R.id.textViewCategory);
		groupName.setText(groupText);
		// Captured once for the same reason as detailFontSize, so the 1.5 factor always applies to
		// the original size.
		if (groupFontSize == 0)
			groupFontSize = groupName.getTextSize();
		if (MainActivity.getFontLarge())
			groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f* groupFontSize);
		else
			groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupFontSize);

		return convertView;
	}
	
	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int arg0, int arg1)
	{
		return true;
	}
}
