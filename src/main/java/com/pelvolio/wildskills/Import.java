package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Activity that allows the import of the WildSkillsExport.xml file.
 */
public class Import extends Activity {

	private String importData = "empty";
	private DataManager dataManager;

	protected void onCreate(Bundle savedInstanceState) {
		// initialize Layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import);
		dataManager = new DataManager(Import.this);

		// get data from file
		Intent intent = this.getIntent();

		try {
			// A data string that is null or too short throws here and ends in the validation
			// toast.
			if (intent.getDataString().substring(0, 5).equals("file:")) {
				// load file
				try {
					loadFile(this.getIntent().getData().getPath());
				} catch (Exception e) {
					Log.e("Exception", "" + e.getMessage());
				}

				// validate the file
				if (validate()) {

					// show the customers
					((TextView) findViewById(R.id.textViewImportXML))
							.setText(getCustomers(importData));
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.importValidationError),
							Toast.LENGTH_LONG).show();
					finish();
				}
			} else if (intent.getDataString().substring(0, 8).equals("content:")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.importDownloadError),
						Toast.LENGTH_LONG).show();
				backToMenu(null);
			} else {
				backToMenu(null);
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.importValidationError),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public void backToMenu(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		backToMenu(null);
	}

	/**
	 * loads XML-file to String
	 */
	private void loadFile(String filePath) throws Exception {
		File file = new File(filePath);
		FileInputStream fileInputStream = new FileInputStream(file);
		importData = convertStreamToString(fileInputStream);
		fileInputStream.close();
	}

	/**
	 * returns if the loaded file is valid
	 */
	private boolean validate() {
		// Valid means exactly one export root and at least 63 id values, all of them integers.
		if (dataManager.parseXml(importData, DataManager.WILD_EXPORT, 0)
				.size() == 1) {
			List<String> values = dataManager.parseXml(importData,
					DataManager.ID, 10);

			if (values.size() < 63) {
				return false;
			} else {
				for (String s : values) {
					try {
						Integer.parseInt(s);
					} catch (NumberFormatException e) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * converts an inputstream to a String
	 */
	private static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			// Every line, including the last, gets a trailing newline.
			sb.append(line + "\n");
		}
		reader.close();
		return sb.toString();
	}

	/**
	 * returns the customer list as string from the given xml string
	 */
	public String getCustomers(String xml) {
		String list = "";
		// break XML-String into customers
		for (String customer : dataManager.parseXml(xml, DataManager.CUSTOMER,
				4)) {
			// add customername to list
			for (String text : dataManager.parseXml(customer, DataManager.TEXT,
					0)) {
				// Customer names are separated by a blank line.
				list += DataManager.decode(text) + "\n\n";
			}
		}
		return list;
	}

	/**
	 * starts the import to the database
	 */
	public void startImport(View v) {
		// start loading animation
		Import.this.findViewById(R.id.linearLayoutImportButtons).setVisibility(
				View.GONE);
		Import.this.findViewById(R.id.relativeLayoutLoading).setVisibility(
				View.VISIBLE);
		Import.this.findViewById(R.id.imageViewSpinner).startAnimation(
				AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.rotate));

		// start loading in separate thread
		Runnable runnable = new Runnable() {
			public void run() {
				importToDatabase();
			}
		};
		Thread th = new Thread(runnable);
		th.start();
	}

	/**
	 * imports data to database
	 */
	public void importToDatabase() {
		DatabaseOperations dbOperations;
		int courseId;

		// get courses
		for (String course : dataManager.parseXml(importData,
				DataManager.COURSE, 2)) {
			// get courseID
			courseId = Integer.parseInt(dataManager
					.parseXml(course, DataManager.ID, 0).get(0));

			// select database
			dbOperations = new DatabaseOperations(Import.this, courseId > 0 ? ""
					+ courseId : "");
			// courseId also indexes the courses array, so an id outside that array throws.
			String courseName = this.getResources().getStringArray(
					R.array.courses)[courseId];

			// get customers
			for (String customer : dataManager.parseXml(course,
					DataManager.CUSTOMER, 2)) {
				// enter the customer
				String text = dataManager.parseXml(customer, DataManager.TEXT, 0)
						.get(0);
				long customerId = dbOperations.enterDOCUEntry(dbOperations, DataManager.decode(text),
						false, 0, courseName);

				// get the categories for the customers
				for (String category : dataManager.parseXml(customer,
						DataManager.CATEGORY, 1)) {
					// get categoryID
					String categoryId = dataManager.parseXml(category,
							DataManager.ID, 0).get(0);
					// get the questions for the categories
					for (String question : dataManager.parseXml(category,
							DataManager.QUESTION, 1)) {
						// create DOKUDETAIL_ID
						final String detailId = courseName + "OV" + customerId
								+ "c" + categoryId + "q"
								+ dataManager.parseXml(question, DataManager.ID, 0).get(0);

						// get properties
						boolean planned = dataManager.parseXml(question,
								DataManager.PLANNED, 0).get(0).equals("1");
						boolean asked = dataManager.parseXml(question,
								DataManager.ASKED, 0).get(0).equals("1");
						boolean answered = dataManager.parseXml(question,
								DataManager.ANSWERED, 0).get(0).equals("1");
						Log.d("QUESTION", question);
						text = DataManager.decode(dataManager.parseXml(question, DataManager.MEMO, 1).get(0));
						// An empty memo is stored as the placeholder text, as in Documentation.
						if(text.equals("")){
							text = "Notiz hinzufügen";
						}
						// enter the question
						dbOperations.enterDOCUDETAILEntry(dbOperations, detailId, planned,
								asked, answered, text);
					}
				}
			}
		}

		// open the documentation, or the main screen when it has not run in this process
		Import.this.finish();
		startActivity(new Intent(this, MainActivity.getContext() == null ? MainActivity.class : Documentation.class));
	}
}
