/*
 * Runs the documentation screen as three panels in one layout, switched by visibility: an overview
 * of documentation entries from the database, a detail panel with an entry's description and an
 * expandable list of categories and questions from DokuData, and an edit panel with three
 * checkboxes and a memo for one question. loadData reads the entries and then shows the overview.
 * showCategories opens an entry, showEdit opens a question, and backToMenu steps back one panel,
 * saving the description or question on the way. The panels and the ids of the open entry and
 * question are static, so the static showEdit can reach them.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Documentation extends Activity {
	
	private EditText editTextDocuDescription;
	private CheckBox checkBoxDetailEdit0;
	private CheckBox checkBoxDetailEdit1;
	private CheckBox checkBoxDetailEdit2;
	private EditText editTextDetailEdit;
	private TextView textViewDetailEdit0;
	private ListView listViewOverview;
	private ExpandableListView listViewCategories;
	private DataManager dataManager;
	private ArrayList<DocuItem> docuItems;

	private Button buttonBack;
	
	private InputMethodManager imm;
	/**
	 * These are static so that showEdit, which has no instance, can switch panels; they hold the
	 * views of the most recently created Documentation.
	 */
	private static RelativeLayout relativeLayoutDocuOverview;
	private static RelativeLayout relativeLayoutDocuDetail;
	private static RelativeLayout relativeLayoutDocuEdit;
	/**
	 * Id of the question in the edit panel; showEdit sets it and backToMenu uses it to save the
	 * question.
	 */
	private static String detailId;
	/**
	 * Database id of the entry open in the detail panel, readable through getOverviewId.
	 */
	private static int overviewId;
	private DokuData dokuData;
	private DocuDetailListAdapter elAdapter;
	private DocuOverviewListAdapter docuOverviewAdapter;
	/**
	 * Holds the same id as overviewId; deleteDocu and backToMenu use it to update the open entry.
	 */
	private int actualID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_documentation);
		((TextView)findViewById(R.id.textViewCourse)).setText(MainActivity.getShownCourseName());
		
		relativeLayoutDocuOverview = (RelativeLayout)findViewById(R.id.relativeLayoutDocuOverview);
		relativeLayoutDocuDetail = (RelativeLayout)findViewById(R.id.relativeLayoutDocuDetail);
		relativeLayoutDocuEdit = (RelativeLayout)findViewById(R.id.relativeLayoutDocuEdit);
		listViewOverview = (ListView)findViewById(R.id.listViewDocuOverview);
		listViewCategories = (ExpandableListView)findViewById(R.id.expandableListViewDocuCategories);
		// With this setting, focusable views inside rows get focus ahead of the list itself.
		listViewCategories.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
	
		editTextDocuDescription = (EditText)findViewById(R.id.editTextDocuDescription);
		
		textViewDetailEdit0 = (TextView)findViewById(R.id.textViewDetailEdit0);
		checkBoxDetailEdit0 = (CheckBox)findViewById(R.id.checkBoxDetailEdit0);
		checkBoxDetailEdit1 = (CheckBox)findViewById(R.id.checkBoxDetailEdit1);
		checkBoxDetailEdit2 = (CheckBox)findViewById(R.id.checkBoxDetailEdit2);
		editTextDetailEdit = (EditText)findViewById(R.id.editTextDetailEdit);
		buttonBack = (Button)findViewById(R.id.buttonBackDocu);
	
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		dataManager = new DataManager(Documentation.this);
		// loadData ends in showOverview, so the activity always starts on the overview panel.
		loadData();
		if(MainActivity.getFontLarge()){
			MainActivity.applyFontSize(findViewById(R.id.relativeLayoutDocuEdit));
			MainActivity.applyFontSize(findViewById(R.id.editTextDocuDescription));
		}
		
		MainActivity.setFontIcon((findViewById(R.id.imageButtonFont)));
	}

	private void loadData(){
		dokuData = new DokuData();
		docuItems = new ArrayList<DocuItem>();
		DocuItem docuItem;
		Cursor cr = getDocuItems();
		// Columns 0 to 3 of each row become a DocuItem, in cursor order. An empty cursor is
		// already after last once moveToFirst runs, so docuItems stays empty.
		cr.moveToFirst();
		while(cr.isAfterLast() == false){
			docuItem = new DocuItem(cr.getInt(0), cr.getString(1), cr.getInt(2), cr.getInt(3));
			docuItems.add(docuItem);
			cr.moveToNext();
		}
		cr.close();
		showOverview();
	}
	
	private void showOverview(){
		relativeLayoutDocuOverview.setVisibility(View.VISIBLE);
		relativeLayoutDocuDetail.setVisibility(View.GONE);
		relativeLayoutDocuEdit.setVisibility(View.GONE);
		buttonBack.setText("zurück");
		// A new adapter is built on each call, so the overview reflects the freshly loaded
		// docuItems.
		docuOverviewAdapter = new DocuOverviewListAdapter(Documentation.this, docuItems);
		listViewOverview.setAdapter(docuOverviewAdapter);
		listViewOverview.setOnItemClickListener(new ListView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				//open the details
				Log.d("ID", "" + id);
				// The click position indexes docuItems directly, which works because the adapter
				// was built from that same list.
				showCategories(arg1,position);
			}
		});
	}
	
	
	/**
	 * Returns a cursor over the entries the overview shows; loadData closes it after reading.
	 */
	public Cursor getDocuItems() {
		DatabaseOperations DOP = new DatabaseOperations(this, MainActivity.getDatabaseSuffix());
		Cursor CR = DOP.getDOCUACTIVE(DOP);
		return CR;
	}	

	public void showCategories(View v, int pos){
		// Both ids come from the list item at pos. pos must lie within docuItems, or get throws.
		actualID = docuItems.get(pos).getId();
		overviewId = docuItems.get(pos).getId();
		buttonBack.setText("speichern und zurück");
		relativeLayoutDocuEdit.setVisibility(View.GONE);
		relativeLayoutDocuOverview.setVisibility(View.GONE);
		relativeLayoutDocuDetail.setVisibility(View.VISIBLE);

		DatabaseOperations DOP = new DatabaseOperations(this, MainActivity.getDatabaseSuffix());
		Cursor entry = DOP.getDOCUEntry(DOP, overviewId);
		entry.moveToFirst();
		// When no row matches the id, the description shows a message with the list position
		// instead of saved text.
		if(entry.isAfterLast()){
			editTextDocuDescription.setText("NO ENTRY FOUND AT POSITION "+pos);
		} else {
			editTextDocuDescription.setText(entry.getString(1));
		} 
		entry.close();
		DOP.close();
		
		// The category list is rebuilt from dokuData, which each loadData creates afresh.
		elAdapter = new DocuDetailListAdapter(Documentation.this, dokuData);
		listViewCategories.setAdapter(elAdapter);
		listViewCategories.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d("onItemClick", " "+position+" "+ id + "-----------------------------------------------------------------------------------");
			}
		});
	
		listViewCategories.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Log.d("onItemClick", " "+groupPosition+" "+childPosition+" "+ id + "-----------------------------------------------------------------------------------");
				// Returning true marks the child click as handled.
				return true;
			}
		});
	}
	
	public static int getOverviewId(){
		return overviewId;
	}
	
	/**
	 * Loads the saved state of question id into the edit panel and inserts a row first if the
	 * question has none. The views are looked up inside the static edit layout because a static
	 * method cannot use the instance fields.
	 */
	public static void showEdit(String id, String text){
		detailId = id;
		Log.d("ID", id);
		relativeLayoutDocuEdit.setVisibility(View.VISIBLE);
		relativeLayoutDocuDetail.setVisibility(View.GONE);
		TextView textViewDetailEdit0 = (TextView)relativeLayoutDocuEdit.findViewById(R.id.textViewDetailEdit0);
		CheckBox checkBoxDetailEdit0 = (CheckBox)relativeLayoutDocuEdit.findViewById(R.id.checkBoxDetailEdit0);
		CheckBox checkBoxDetailEdit1 = (CheckBox)relativeLayoutDocuEdit.findViewById(R.id.checkBoxDetailEdit1);
		CheckBox checkBoxDetailEdit2 = (CheckBox)relativeLayoutDocuEdit.findViewById(R.id.checkBoxDetailEdit2);
		EditText editTextDetailEdit = (EditText)relativeLayoutDocuEdit.findViewById(R.id.editTextDetailEdit);
	

		DatabaseOperations DOP = new DatabaseOperations(MainActivity.getContext(), MainActivity.getDatabaseSuffix());
		textViewDetailEdit0.setText(text);

		
		Cursor entry = DOP.getDOCUDETAILEntry(DOP, detailId);
		entry.moveToFirst();
		if(entry.isAfterLast()){
			// create new entry in DB
			DOP.enterDOCUDETAILEntry(DOP, detailId, false, false, false, "Notiz hinzufügen");
			checkBoxDetailEdit0.setChecked(false);
			checkBoxDetailEdit1.setChecked(false);
			checkBoxDetailEdit2.setChecked(false);
		} else {
			checkBoxDetailEdit0.setChecked(entry.getInt(1) == 1);
			checkBoxDetailEdit1.setChecked(entry.getInt(2) == 1);
			checkBoxDetailEdit2.setChecked(entry.getInt(3) == 1);
			String memo = entry.getString(4);
			// The placeholder is shown as an empty field, so the user types into blank text;
			// backToMenu turns empty text back into the placeholder.
			if(memo.equals("Notiz hinzufügen")){
				editTextDetailEdit.setText("");
			}else{
				editTextDetailEdit.setText(memo);
			}
		}
		entry.close();
		DOP.close();
		
		// Focus goes to the memo with the cursor at its end, and the soft keyboard is requested,
		// so the user can type at once.
		editTextDetailEdit.requestFocus();
		editTextDetailEdit.setSelection(editTextDetailEdit.getText().length());
		InputMethodManager imm =(InputMethodManager) MainActivity.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextDetailEdit, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Inserts a new entry titled with the standard string, reloads the list, and opens the last
	 * position of the reloaded list in the detail panel.
	 */
	public void addCategory(View v){
		DatabaseOperations DOP = new DatabaseOperations(this, MainActivity.getDatabaseSuffix());
		DOP.enterDOCUEntry(DOP, getResources().getString(R.string.dokustandard), false, 0, MainActivity.getCourseName());
		DOP.close();
		loadData();
		showCategories(null,docuItems.size()-1);
	}
	
	public void deleteDocu(View v){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Wollen Sie diesen Eintrag löschen?");
		alert.setPositiveButton("Ja", new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				DatabaseOperations DOP = new DatabaseOperations(MainActivity.getContext(), MainActivity.getDatabaseSuffix());
				// Deletion is an update with the boolean argument true. It then hides the keyboard
				// and goes straight to the overview, so no later save can write false again.
				DOP.updateDOCUEntry(DOP, actualID, editTextDocuDescription.getText().toString(), true, 0, ""+MainActivity.getCourseName());
				DOP.close();
				imm.hideSoftInputFromWindow(relativeLayoutDocuDetail.getWindowToken(), 0);
				// loadData reloads the entries and switches to the overview.
				loadData();
			}
		});
		alert.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
			}
		});
		alert.create().show();
	}
	
	public void exportDoku(View v){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Wollen Sie die Daten der \"Dokumentation\" exportieren, um diese auf ein anderes/neues Smartphone zu übertragen?");
		alert.setPositiveButton("Ja", new DialogInterface.OnClickListener()  {
			public void onClick(DialogInterface dialog, int whichButton) {
				findViewById(R.id.relativeLayoutLoading).setVisibility(View.VISIBLE);
				findViewById(R.id.imageViewSpinner).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate));
				
				// The export runs on a worker thread so the spinner keeps turning. Hiding the
				// loading layout is posted back with runOnUiThread because views may only be
				// changed on the UI thread.
				Runnable runnable = new Runnable() {
					public void run() {
						Intent intent = dataManager.storeData("WildSkillsExport.xml");
						startActivity(Intent.createChooser(intent, "Send email in:"));
						runOnUiThread(new Runnable() {
							public void run() {
								findViewById(R.id.relativeLayoutLoading).setVisibility(View.GONE);
							} 
						});
					}
				};
				Thread th = new Thread(runnable);
				th.start();
			}
		});
		alert.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {	
			}
		});
		alert.create().show();
	}
	
	/**
	 * Handles both the on-screen back button (v is the button) and the system back key (v is
	 * null), stepping back one panel.
	 */
	public void backToMenu(View v){
		if(relativeLayoutDocuOverview.getVisibility() == View.VISIBLE) {
			finish();
	 		overridePendingTransition(R.animator.window_back_out,R.animator.window_out);
		} else {
			if(relativeLayoutDocuDetail.getVisibility() == View.VISIBLE){
				// While the keyboard is up, the first press only hides it and moves focus off the
				// description; a second press leaves the panel.
				if(imm.isAcceptingText()){
					findViewById(R.id.buttonBackDocu).requestFocus();
					findViewById(R.id.relativeLayoutDocumentation).requestFocus();
					if(v == null){
						v = relativeLayoutDocuDetail;
					}
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				} else {
					// The description is saved only for the on-screen button. The system back key
					// passes null and returns to the overview without saving.
					if(v!=null) {
						DatabaseOperations DOP = new DatabaseOperations(this, MainActivity.getDatabaseSuffix());
						DOP.updateDOCUEntry(DOP, actualID, editTextDocuDescription.getText().toString(), false, 0, ""+MainActivity.getCourseName());
						DOP.close();
					}
					relativeLayoutDocuOverview.setVisibility(View.VISIBLE);
					relativeLayoutDocuDetail.setVisibility(View.GONE);
					// loadData rebuilds the list, so a changed description shows in the overview.
					loadData();
				}
			} else {
				// From the edit panel, one press hides the keyboard if it is shown and also saves
				// the question, for both the button and the back key.
				if(imm.isAcceptingText()){
					findViewById(R.id.buttonBackDocu).requestFocus();
					if(v == null){
						v = relativeLayoutDocuDetail;
					}
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				String text = editTextDetailEdit.getText()+"";
				// An empty memo becomes the placeholder, matching what showEdit inserts and
				// strips.
				if(text.equals("")){
					text = "Notiz hinzufügen";
				}
				DatabaseOperations DOP = new DatabaseOperations(MainActivity.getContext(), MainActivity.getDatabaseSuffix());
				DOP.updateDOCUDETAILEntry(DOP, detailId, checkBoxDetailEdit0.isChecked(), checkBoxDetailEdit1.isChecked(), checkBoxDetailEdit2.isChecked(), ""+text);
				DOP.close();
				relativeLayoutDocuDetail.setVisibility(View.VISIBLE);
				relativeLayoutDocuEdit.setVisibility(View.GONE);
				// Refreshes the category list so it can show the saved state of the question.
				elAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		backToMenu(null);
	}
	
	/**
	 * Toggles the app-wide font size, refreshes the visible list, and reapplies the size to the
	 * edit panel and the description.
	 */
	public void changeFontSize(View view){
		MainActivity.changeFontSize();
		setFontSize();
		MainActivity.applyFontSize(findViewById(R.id.relativeLayoutDocuEdit));
		MainActivity.applyFontSize(findViewById(R.id.editTextDocuDescription));
		MainActivity.setFontIcon(view);
	}
	
	private void setFontSize(){
		// When the edit panel is visible, the else branch refreshes the overview adapter.
		if(relativeLayoutDocuDetail.getVisibility() == View.VISIBLE){
			elAdapter.notifyDataSetChanged();
		} else {
			docuOverviewAdapter.notifyDataSetChanged();
		}
	}
}
