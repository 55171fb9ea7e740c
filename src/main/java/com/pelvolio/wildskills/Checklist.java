/*
 * Lists the current course's categories as buttons, one for each category that has a checklist. It
 * then swaps this same activity to an expandable checklist for the chosen category, and back to
 * the menu, with atMenu telling which of the two layouts is showing. Time on a checklist is
 * measured from loadContent or onStart until saveTime, which runs on the way back to the menu or
 * in onStop. That time is added to per-course SharedPreferences together with a score. All
 * checklist text comes from string arrays whose resource names are built from the course number
 * and the category index.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Checklist extends Activity{
    /**
     * Preferences file named after the current course, so times and score are kept per course.
     */
    private SharedPreferences prefs;
    /**
     * True while the category menu is shown; timing only runs while it is false.
     */
    private boolean atMenu=true;
    /**
     * Epoch milliseconds when the current checklist visit started; reset to 0 after each save.
     */
    private long startTime;
    private int category;
    private LinearLayout menuContainer;
    private ExpandableListView elvChecklist;
    private ChecklistAdapter cla;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        ((TextView)findViewById(R.id.textViewCourse)).setText(MainActivity.getShownCourseName());
        try {((TextView)findViewById(R.id.textView)).setText("Checkliste");} catch (Exception e) {}
        prefs = getSharedPreferences(MainActivity.getCourseName(), Context.MODE_PRIVATE);
        atMenu = true;
        loadButtons();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the clock when the activity returns to the front on a checklist, because onStop
        // already saved the earlier stretch.
        if (!atMenu) startTime = new Date().getTime();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Saves the stretch spent on the checklist when the activity leaves the screen.
        if (!atMenu) saveTime();
    }

    @Override
    public void onBackPressed() {
        backToMenu(null);
    }

    public void backToMenu(View view){
        // From a checklist the back action rebuilds the menu in place instead of finishing; only
        // from the menu does it close the activity.
        if (!atMenu) {
            setContentView(R.layout.activity_menu);
            ((TextView)findViewById(R.id.textViewCourse)).setText(MainActivity.getShownCourseName());
            try {((TextView)findViewById(R.id.textView)).setText("Checkliste");} catch (Exception e) {}
            atMenu = true;
            // Runs while category still names the checklist just left, so the time is credited to
            // that category.
            saveTime();
            loadButtons();
        }
        else {finish();overridePendingTransition(R.animator.window_back_out, R.animator.window_out);}
    }

    public void loadButtons(){
        menuContainer = (LinearLayout) findViewById(R.id.menuContainer);
        //get string arrays from resources
        int resourceId;

        final String[] categories = getResources().getStringArray(getResources().getIdentifier("cou"+MainActivity.getCourse()+"categories", "array", getPackageName()));
        String[] descriptions = getResources().getStringArray(getResources().getIdentifier("cou"+MainActivity.getCourse()+"descriptions", "array", getPackageName()));

        LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < categories.length; i++ ){
            // A category gets a button only if its checklist array exists, since getIdentifier
            // returns 0 when it does not.
            resourceId = getResources().getIdentifier("cou"+MainActivity.getCourse()+"cat"+i+"checklist", "array", getPackageName());
            if (resourceId>0) {
                final View v = li.inflate(R.layout.menu_button, null);
                ((TextView) v.findViewById(R.id.wissenButtonHeadline)).setText(categories[i]);
                ((TextView) v.findViewById(R.id.wissenButtonText)).setText(descriptions[i]);

                resourceId = getResources().getIdentifier("cou"+MainActivity.getCourse()+"but" + i, "drawable", getPackageName());
                if (resourceId > 0) ((ImageView) v.findViewById(R.id.wissenPicture)).setImageResource(resourceId);

                // Copy of i for the listener, so each button opens its own category index, which
                // matches the resource names used in loadListView.
                final int j = i;
                v.findViewById(R.id.imageViewWissenButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadContent(j);
                    }
                });
                menuContainer.addView(v);
            }
        }
    }

    //adds the time spent in the category to the SharedPreferences and raises the score accordingly
    private void saveTime(){
        long entryTime = (new Date().getTime())-startTime;
        // Visits of 5 seconds or less are not recorded. For example, 12000 ms adds 12000 to
        // WissenTime plus the category index and 2 points to Score.
        if (entryTime > 5000) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("WissenTime" + category, prefs.getLong("WissenTime" + category, 0) + entryTime);
            editor.putFloat("Score", prefs.getFloat("Score", 500) + (entryTime / 6000f)); //Score (default 500) increased by one point per 6 seconds
            editor.putLong("ScoreUpdate", new Date().getTime());
            editor.commit();
        }
        startTime = 0;
    }

    public void loadContent(int category){
        this.category = category;
        startTime = new Date().getTime();
        atMenu = false;

        setContentView(R.layout.activity_checklist);
        MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
        ((TextView)findViewById(R.id.textViewCourse)).setText(MainActivity.getShownCourseName());

        loadListView();
    }

    private void loadListView(){
        elvChecklist = (ExpandableListView) findViewById(R.id.expandableListViewChecklist);
        final List<String> group_titles = new ArrayList<String>();
        final HashMap<String, List<String>> child_titles = new HashMap<String, List<String>>();

        List<String> child_data;
        String[] tempgroup, tempchild;
        // The category's checklist array supplies the group titles in order.
        int questionnaireId = getResources().getIdentifier("cou" + MainActivity.getCourse() + "cat" + category + "checklist", "array", getPackageName());
        tempgroup = getResources().getStringArray(questionnaireId);
        for (String aTempgroup : tempgroup) group_titles.add(aTempgroup);
        // Child arrays cl0, cl1 and so on are read up to the first missing one, at most 20; array
        // j belongs to group title j.
        for (int j=0;j<20;j++){
            questionnaireId = getResources().getIdentifier("cou"+MainActivity.getCourse() + "cat" + category + "cl" + j, "array", getPackageName());
            if (questionnaireId==0) break;
            tempchild = getResources().getStringArray(questionnaireId);
            child_data = new ArrayList<>();
            for (String aTempchild : tempchild) child_data.add(aTempchild);
            // Children are keyed by title, so groups with equal titles share the list stored last.
            child_titles.put(group_titles.get(j), child_data);
        }
        cla = new ChecklistAdapter(this, group_titles, child_titles);
        elvChecklist.setAdapter(cla);
    }

    public void changeFontSize(View view){
        MainActivity.changeFontSize();
        setFontSize();
        MainActivity.setFontIcon(view);
    }

    private void setFontSize(){
        // The adapter reads the shared font flag whenever it rebinds rows, so redrawing is enough
        // to apply the new size.
        cla.notifyDataSetChanged();
    }

    private Bitmap getBitmapFromResources (Resources resources, int id){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = false;
        return BitmapFactory.decodeResource(resources, id, opt);
    }

}
