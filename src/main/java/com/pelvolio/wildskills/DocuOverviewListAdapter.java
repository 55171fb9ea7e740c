/*
 * Feeds a ListView with one row per DocuItem from the list it is given, and uses each item's own
 * id as its row id. getView reuses a recycled row when one is passed in and inflates
 * docu_overviewitem otherwise. It then scales the row's text to 1.5 times its original pixel size
 * while MainActivity reports the large font.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List of the course's active documentation entries, one row per entry showing its text.
 */
public class DocuOverviewListAdapter extends BaseAdapter
{
	private Activity context;
	private ArrayList<DocuItem> items;
	/**
	 * Stays 0 until the first getView runs, then holds that row's text size in pixels. Each later
	 * row is sized from this base.
	 */
	private float itemFontSize = 0;

	public DocuOverviewListAdapter(Activity context, ArrayList<DocuItem> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public DocuItem getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Item clicks on the list receive this id. openEntry in DocumentationTest passes it to
		// performItemClick.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row already holds the inflated layout, so only a null convertView is
		// inflated. A null parent means the inflated root gets no layout params from the list.
		if(convertView == null)
			convertView = context.getLayoutInflater().inflate(R.layout.docu_overviewitem, null);
		TextView text = (TextView)convertView.findViewById(R.id.textViewDocuItem);
		text.setText(getItem(position).getText());
		// Same one-time size capture as DocuDetailListAdapter, so the factor never compounds.
		if (itemFontSize == 0)
			itemFontSize = text.getTextSize();
		// Because the size is set in pixels on every bind, a recycled row built under the other
		// font mode is corrected here.
		if (MainActivity.getFontLarge())
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.5f * itemFontSize);
		else
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemFontSize);

		return convertView;
	}
}
