/*
 * Holds the database name plus the table and column names of the app database. For each column it
 * also holds a position, which code such as Statistik passes to Cursor getters like getInt.
 * TableInfo implements BaseColumns, so it also inherits the standard _ID and _COUNT names.
 */
package com.pelvolio.wildskills;

import android.provider.BaseColumns;

public class TableData 
{
	public TableData() {}
	
	/**
	 * Abstract and made only of static constants, so it is used through its fields and never
	 * instantiated.
	 */
	public static abstract class TableInfo implements BaseColumns
	{
		public static final String DATABASE_NAME = "app_db";

		// Tables
		public static final String DOCU_TABLE = "docu_table";
		public static final String QUIZ_TABLE = "quiz_table";
		public static final String SCORE_TABLE = "score_table";
		public static final String DOCUDETAIL_TABLE = "docudetail_table";

		// DOCU and DOCUDETAIL
		public static final String DOCU_ID = "docu_id";
		public static final String DOCU_TEXT = "docu_text";
		public static final String DOCU_DELETED = "docu_deleted";
		public static final String DOCU_RATING = "docu_rating";
		public static final String DOCU_COURSE = "docu_course";
		/**
		 * Positions of the docu columns in a cursor. They are valid only when a query returns the
		 * columns in this order.
		 */
		public static final int DOCU_ID_ID = 0;
		public static final int DOCU_TEXT_ID = 1;
		public static final int DOCU_DELETED_ID = 2;
		public static final int DOCU_RATING_ID = 3;
		public static final int DOCU_COURSE_ID = 4;
		// DOCUDETAIL
		public static final String DOCUDETAIL_ID = "docudetail_id";
		public static final String DOCUDETAIL_FLAG0 = "docudetail_flag0";
		public static final String DOCUDETAIL_FLAG1 = "docudetail_flag1";
		public static final String DOCUDETAIL_FLAG2 = "docudetail_flag2";
		public static final String DOCUDETAIL_MEMO = "docudetail_memo";
		public static final int DOCUDETAIL_ID_ID = 0;
		public static final int DOCUDETAIL_FLAG0_ID = 1;
		public static final int DOCUDETAIL_FLAG1_ID = 2;
		public static final int DOCUDETAIL_FLAG2_ID = 3;
		public static final int DOCUDETAIL_MEMO_ID = 4;

		// SCORE 
		public static final String SCORE_WEEK = "score_week";
		public static final int SCORE_WEEK_ID = 0;
		public static final String SCORE = "score";
		public static final int SCORE_ID = 1;
		
		// QUIZ 
		public static final String QUIZ_WEEK = "quiz_week";
		/**
		 * Statistik reads position 0 as the week and position 1 as the score from the cursor that
		 * DatabaseOperations.getQUIZ returns.
		 */
		public static final int QUIZ_WEEK_ID = 0;
		public static final String QUIZ_SCORE = "quiz_score";
		public static final int QUIZ_SCORE_ID = 1;
		public static final String QUIZ_ATTEMPTS = "quiz_attempts";
		public static final int QUIZ_ATTEMPTS_ID = 2;

	}
}
