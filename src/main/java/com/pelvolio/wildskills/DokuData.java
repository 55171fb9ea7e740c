/*
 * Builds an in-memory table of the current course's documentation categories and their questions
 * from string-array resources, and answers lookups by category and question index.
 */
package com.pelvolio.wildskills;

import android.util.Log;

import java.util.ArrayList;

public class DokuData {
	
	private ArrayList<ArrayList<String[]>> data;
	private static final int ID = 0;
	private static final int TEXT = 1;
	private static final int CATEGORY = 0;

	public DokuData(){
		data = new ArrayList<ArrayList<String[]>>();
		
		// Looks up arrays cou<course>cat0doku through cat9doku. The first missing one (id 0) ends
		// loading, so categories after a gap are never read.
		for(int i=0;i<10;i++){
			int resource = MainActivity.getContext().getResources().getIdentifier("cou"+MainActivity.getCourse()+"cat"+i+"doku", "array", MainActivity.getContext().getPackageName());
			if(resource != 0){
				String [] entry = MainActivity.getContext().getResources().getStringArray(resource);
				
				ArrayList<String[]> category = new ArrayList<String[]>();
				for(int j=0;j<entry.length;j++){
					if(j == CATEGORY){	
						String[] categoryRaw = {"c"+i,entry[j]};
						category.add(categoryRaw);
					} else {
						// Array slot 0 holds the category title, so element j becomes question id
						// q(j-1); this is why the getters add 1 to a question index.
						String[] element = {"q"+(j-1),entry[j]};
						category.add(element);
					}
				}
				data.add(category);
			} else {
				break;
			}
		}
	}
	
	/**
	 * returns the text for the given category
	 */
	public String getCategoryText(int id){
		return data.get(id).get(CATEGORY)[TEXT];
	}
	
	/**
	 * returns the text for the given question
	 */
	public String getQuestionText(int idCategory, int idQuestion){
		return data.get(idCategory).get(idQuestion+1)[TEXT];
	}
	
	/**
	 * returns the id for the given question
	 */
	public String getQuestionId(int idCategory, int idQuestion){
		// For example, category 2, question 0 yields "c2q0".
		String s = data.get(idCategory).get(CATEGORY)[ID] + data.get(idCategory).get(idQuestion+1)[ID] ;
		Log.d("QUESTIONID", "CI:"+idCategory+" QI:"+idQuestion+"   RETURN:"+s);
		return s;
	}
	
	/**
	 * returns amount of questions for the given category
	 */
	public int getCategoryElementCount(int idCategory){
		return data.get(idCategory).size()-1;
	}
	
	/**
	 * returns total amount of categories
	 */
	public int getCategoryCount(){
		return data.size();
	}
}
