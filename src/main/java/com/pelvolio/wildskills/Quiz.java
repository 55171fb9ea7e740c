/*
 * Runs a multiple-choice quiz round for the current course and steers it toward the user's weakest
 * categories. initQuiz loads the course's question array and picks the four categories with the
 * lowest stored rating. In that array each question takes ten strings: text, image name, five
 * answers with the right one first, category, tip text and tip image. startQuiz shuffles the
 * question order and calls nextQuestion, which skips questions outside the chosen categories.
 * checkAnswer grades a tap, adjusts that category's rating in the course preferences and, after
 * one second, moves on, through the tip overlay when one is due. After eight shown questions, or
 * when the archive runs out, the score and database are updated and initQuiz resets the screen.
 */
package com.pelvolio.wildskills;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class Quiz extends Activity{

	private ImageButton buttonStart;
	private Button buttonBack;
	private TextView question;
	private TextView headline;
	private ImageView imageViewQuiz;
	private Button[] answerButtons;
	
	private ProgressBar progressBar;
	private TextView progress;
	
	private RelativeLayout relativeLayoutQuizBackground;
	private RelativeLayout relativeLayoutQuizTipp;
	private RelativeLayout relativeLayoutQuizContent;
	private TextView textViewQuizTipp;
	private ImageView imageViewQuizTipp;
	
	private ScrollView scrollViewQuiz;
	private ScrollView scrollViewQuizTipp;
	
	private Switch switchQuiz;

	private ImageView iVAddScore;
	private ImageView iVScoreBack;
	private TextView tVAddScore;
	
	private SharedPreferences prefs;

	private String[] questionSet;
	/**
	 * Category indices the current round may ask, filled by getValidCategories in initQuiz.
	 */
	private int[] validCategories;				
	/**
	 * Question indices in asking order. It is shuffled at each start, so each question comes at
	 * most once per round.
	 */
	private int[] questionNumbers;
	/**
	 * Questions shown per round; also the denominator of the progress text.
	 */
	private int questionNumbersSize=8;
	/**
	 * Number of questions in the archive: questionSet length divided by ten.
	 */
	private int questionArchiveSize;
	/**
	 * Position in questionNumbers of the next question. While an answer is being checked, it
	 * already points one past the shown question.
	 */
	private int questionNumber=0;
	public int rightAnswers=0;
	/**
	 * Questions skipped in this round because their category was not valid. The round ends once
	 * questionNumber reaches questionNumbersSize + questionNumberOffset, or the end of the archive.
	 */
	private int questionNumberOffset;
	private String TippText;
	private String TippPicture;
	/**
	 * Right answer text, taken before the answers are shuffled. Taps are graded by comparing the
	 * button text with it.
	 */
	private String rightAnswer;
	/**
	 * Set during the one-second pause after an answer, so further taps are ignored.
	 */
	private boolean waitForNextQuestion=false;
	/**
	 * Set by checkAnswer, then read and cleared by the delayed step to choose between the tip
	 * overlay and the next question.
	 */
	private boolean showTipp=false;
	private Random random;
	private Animation addScoreAnim;
	private Animation fadeIn;
	private Animation fadeOut;
	private Animation slideIn;
	private Animation slideOut;
	private Animation slideDown;
	private Animation slideUp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quiz);

		TextView textViewCourse=(TextView)findViewById(R.id.textViewCourse);
		textViewCourse.setText(MainActivity.getShownCourseName());
		
		// Ratings, the tip switch, attempts and score are all stored per course, in the
		// preferences file named after the course.
		prefs= getSharedPreferences(MainActivity.getCourseName(), 0);		
		
		scrollViewQuiz=(ScrollView) findViewById(R.id.scrollViewQuiz);
		scrollViewQuizTipp=(ScrollView) findViewById(R.id.scrollViewQuizTipp);
		buttonBack=(Button) findViewById(R.id.buttonBackQuiz);
		headline=(TextView) findViewById(R.id.textViewHeadline);
		question=(TextView) findViewById(R.id.textViewQuestion);
		buttonStart=(ImageButton) findViewById(R.id.imageButtonStart);
		imageViewQuiz=(ImageView) findViewById(R.id.imageViewQuiz);
		answerButtons=new Button[5];
		answerButtons[0]=(Button) findViewById(R.id.buttonAnswer0);
		answerButtons[1]=(Button) findViewById(R.id.buttonAnswer1);
		answerButtons[2]=(Button) findViewById(R.id.buttonAnswer2);
		answerButtons[3]=(Button) findViewById(R.id.buttonAnswer3);
		answerButtons[4]=(Button) findViewById(R.id.buttonAnswer4);
		
		progressBar=(ProgressBar)findViewById(R.id.progressBarQuiz);
		progress=(TextView) findViewById(R.id.textViewProgress);
		
		switchQuiz=(Switch) findViewById(R.id.switchQuiz);
		switchQuiz.setChecked(prefs.getBoolean("QuizTipp",false));
		
		relativeLayoutQuizTipp=(RelativeLayout)findViewById(R.id.relativeLayoutQuizTipp);
		relativeLayoutQuizBackground=(RelativeLayout)findViewById(R.id.relativeLayoutQuizBackground);
		relativeLayoutQuizContent=(RelativeLayout)findViewById(R.id.relativeLayoutQuizContent);
		textViewQuizTipp=(TextView)findViewById(R.id.textViewQuizTipp);
		imageViewQuizTipp=(ImageView)findViewById(R.id.imageViewQuizTipp);
		
		iVAddScore=(ImageView) findViewById(R.id.imageViewQuizAddScore);
		iVScoreBack=(ImageView) findViewById(R.id.imageViewQuizBlack);
		tVAddScore=(TextView) findViewById(R.id.textViewQuizAddScore);
		
		addScoreAnim=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.addscore);
		fadeIn=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadein);
		fadeOut=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fadeout);
		slideIn=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slidein);
		slideOut=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slideout);
		slideDown=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slidedown);
		slideUp=AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slideup);
		
		initQuiz();
		if (MainActivity.getFontLarge()){
			MainActivity.applyFontSize(findViewById(R.id.scrollViewQuiz));
	    	MainActivity.applyFontSize(findViewById(R.id.scrollViewQuizTipp));
		}
		MainActivity.setFontIcon(findViewById(R.id.imageButtonFont));
	}
	
	public void backToMenu(View v){
		// While the tip overlay is visible, only the back key (v is null) closes it; a tap on the
		// back button then does nothing.
		if (relativeLayoutQuizTipp.getVisibility()!=View.VISIBLE){
			finish();
			overridePendingTransition(R.animator.window_back_out, R.animator.window_out);
		} else {
			if (v==null){
				closeTipp(null);
			}
		}		
	}
	
	@Override
	public void onBackPressed(){
		backToMenu(null);
	}	
	
	private void initQuiz(){
		headline.setVisibility(View.GONE);
		buttonStart.setVisibility(View.VISIBLE);
		question.setText(getResources().getString(R.string.quizDescription));			
		for (int i=0;i<answerButtons.length;i++){
			answerButtons[i].setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
		imageViewQuiz.setVisibility(View.GONE);
		relativeLayoutQuizTipp.setVisibility(View.INVISIBLE);
		progress.setText("1/"+questionNumbersSize);
		
		ArrayList<Integer> categories=new ArrayList<Integer>();
		
        questionSet=getResources().getStringArray(getResources().getIdentifier("cou"+MainActivity.getCourse()+"Quiz", "array", getPackageName()));
        Log.d("QUIZ", "QUESTION SET SIZE "+questionSet.length);
		
		for (int i=0;i<MainActivity.getCategoriesCount();i++){
			// A category that was never rated starts at 1000, the same base that
			// saveQuestionRating uses.
			categories.add(prefs.getInt("QuizC"+i, 1000));
		}		
		validCategories=getValidCategories(categories);
	
		// every question takes 10 entries in the array
		questionArchiveSize=questionSet.length/10;
		
		random =new Random();
		// Identity order; startQuiz shuffles it before each round.
		questionNumbers=new int[questionArchiveSize];
		for (int i=0;i<questionArchiveSize;i++){
			questionNumbers[i]=i;
		}
		
	}
	
	// indices of the four categories with the lowest rating
	private int[] getValidCategories(ArrayList<Integer> ratings){
		// Sorting a copy keeps ratings in category order so the indices can be looked up. Needs at
		// least four categories, or sortedRatings.get(i) throws.
		ArrayList<Integer> sortedRatings = new ArrayList<Integer>(ratings);
		Collections.sort(sortedRatings);
		
		// Example: ratings 1000, 997, 1003, 1006, 1001 sort to 997, 1000, 1001, 1003, which gives
		// categories 1, 0, 4 and 2.
		int[] validCat=new int[4];
		for (int i=0;i<validCat.length;i++){
			for (int j=0;j<ratings.size();j++){
				if (ratings.get(j)==sortedRatings.get(i)){
					validCat[i]=j;
				}
			}
		}
		return validCat;
	}
	
	
	
	public void startQuiz(View v){
		// Counters are reset before the first question, so the headline and progress start at 1.
		questionNumber=0;
		rightAnswers=0;
		questionNumberOffset=0;
		shuffleQuestionNumbers();
		nextQuestion();
		buttonStart.setVisibility(View.GONE);
		headline.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		progress.setVisibility(View.VISIBLE);		
	}
	
	public void checkAnswer(View v){
		// Ignores taps until the delayed step has run.
		if (!waitForNextQuestion){
		SharedPreferences.Editor prefsEdit=prefs.edit();
		// The tip switch state is saved with each answer, as in saveSwitch.
		prefsEdit.putBoolean("QuizTipp", switchQuiz.isChecked());
		prefsEdit.commit();
		for (int i=0;i<answerButtons.length;i++){
			answerButtons[i].setBackgroundColor(getResources().getColor(R.color.WildDarkGrey));
		}
		if (((Button)v).getText().equals(rightAnswer)){
			v.setBackgroundColor(getResources().getColor(R.color.AndroidGreen));
			rightAnswers++;
			// nextQuestion has already advanced questionNumber, so the answered question sits at
			// questionNumber-1, and +7 is its category. A right answer adds 3 to that category's
			// rating.
			saveQuestionRating("QuizC"+Integer.parseInt(questionSet[questionNumbers[questionNumber-1]*10+7]),3);
			// After a right answer the tip is shown only if the switch is on; after a wrong one it
			// is shown whenever the question has a tip.
			if (!TippText.equals("")&&switchQuiz.isChecked()){
				showTipp=true;
			}
		} else {
			v.setBackgroundColor(getResources().getColor(R.color.AndroidRed));
			// A wrong answer takes 2 off, so this category can fall among the four lowest when
			// initQuiz runs at the end of the round.
			saveQuestionRating("QuizC"+questionSet[questionNumbers[questionNumber-1]*10+7],-2);
			if (!TippText.equals("")){
				showTipp=true;
			}
		}
		waitForNextQuestion=true;
		final Handler handler= new Handler();
		// Waits one second so the green or red marking stays visible before the screen changes.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if (showTipp){
				    setShowTipp();
				} else {				
				    nextQuestion();
				}
			}
			
		}, 1000);
		}
	}
	
	private void nextQuestion (){
		waitForNextQuestion=false;
		if (questionNumber<questionNumbersSize+questionNumberOffset&&questionNumber<questionArchiveSize){
			Log.d("QUIZ","questionSetSize:"+questionSet.length+" questionNumbersSize:"+questionNumbers.length+" questionNumber:"+questionNumber+" questionNumbers[questionNumber]:"+questionNumbers[questionNumber]);
			Log.d("QUIZ", "valid Categories: "+validCategories[0]+" "+validCategories[1]+" "+validCategories[2]+" "+validCategories[3]);
			String category=questionSet[questionNumbers[questionNumber]*10+7];
			// Only questions in the four chosen categories are shown; the else branch skips all
			// others.
			if (category.equals(""+validCategories[0])||category.equals(""+validCategories[1])||category.equals(""+validCategories[2])||category.equals(""+validCategories[3])){
				// Example: if the first two shuffled questions are skipped, questionNumber and
				// questionNumberOffset are both 2, so the third one is headed Frage 1.
				headline.setText("Frage "+(questionNumber-questionNumberOffset+1));
				question.setText(questionSet[questionNumbers[questionNumber]*10]);
				
				// The image name at +1 is looked up as a drawable. An id of 0 means there is none,
				// and the image is hidden.
				int Id = getResources().getIdentifier(questionSet[questionNumbers[questionNumber]*10+1], "drawable", getPackageName());
				if (Id==0){imageViewQuiz.setVisibility(View.GONE);}else{
					imageViewQuiz.setVisibility(View.VISIBLE);
					imageViewQuiz.setImageResource(Id);
				}
				
					
				TippText=questionSet[questionNumbers[questionNumber]*10+8];
				TippPicture=questionSet[questionNumbers[questionNumber]*10+9];
				
				// the first answer is the right one before shuffling
				rightAnswer=questionSet[questionNumbers[questionNumber]*10+2];
				
				// Swaps the five answer slots inside questionSet itself, so the right answer lands
				// on a random button.
				shuffleQuestionSet();
				for (int i=0;i<answerButtons.length;i++){
					String answerText=questionSet[questionNumbers[questionNumber]*10+2+i];
					answerButtons[i].setText(answerText);
					answerButtons[i].setBackgroundColor(getResources().getColor(R.color.WildDarkGrey));
					// Questions with fewer than five answers leave empty slots, and their buttons
					// are hidden.
					if (answerText.equals("")){
						answerButtons[i].setVisibility(View.GONE);
					} else {
						answerButtons[i].setVisibility(View.VISIBLE);
					}
				}
				questionNumber++;
				progressBar.setProgress(questionNumber-questionNumberOffset);
				progress.setText((questionNumber-questionNumberOffset)+"/"+questionNumbersSize);
			} else {
				// A skip also raises the round limit, so eight questions are still shown unless
				// the archive ends first. Each skipped question adds one level of recursion.
				questionNumberOffset++;
				questionNumber++;
				nextQuestion();
			}
		} else {
			// End of round, also when the archive runs out first. Score starts at 500 and gains 3
			// per right answer, so 6 right add 18, which the overlay shows.
			addScoreAnimation(3*rightAnswers);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putInt("QuizAttempt", prefs.getInt("QuizAttempt", 0)+1);
			editor.putFloat("Score", prefs.getFloat("Score", 500)+3*rightAnswers);
			editor.putLong("ProfilUpdate", new Date().getTime());
			editor.commit();
			DatabaseOperations dbOp = new DatabaseOperations(this, MainActivity.getDatabaseSuffix());
			dbOp.updateQUIZ(dbOp, MainActivity.getWeek(), rightAnswers);
			// Puts the start button back and reloads the questions and categories, so the next
			// round uses the updated ratings.
			initQuiz();
		}
		scrollViewQuiz.scrollTo(0, 0);
	}
	
	private void saveQuestionRating(String category, int rating){
		Log.d("SAVE",category+" "+rating);
		SharedPreferences.Editor editor=prefs.edit();
		// Example: key QuizC2 at its default 1000 becomes 1003 after a right answer.
		// QuizC2Answered counts every answer, QuizC2Right only right ones.
		editor.putInt(category, prefs.getInt(category, 1000)+rating);
		if (rating>0){editor.putInt(category+"Right", prefs.getInt(category+"Right", 0)+1);}
		editor.putInt(category+"Answered", prefs.getInt(category+"Answered", 0)+1);
		editor.commit();
		
	}
	
	private void setShowTipp(){
		showTipp=false;
		scrollViewQuizTipp.scrollTo(0, 0);
		relativeLayoutQuizTipp.setVisibility(View.VISIBLE);
		textViewQuizTipp.setText(TippText);
		relativeLayoutQuizBackground.startAnimation(fadeIn);
		relativeLayoutQuizContent.startAnimation(slideIn);
		buttonBack.startAnimation(slideDown);
		
		// A tip image name with no matching drawable hides the image view.
		int Id = getResources().getIdentifier(TippPicture, "drawable", getPackageName());
		if (Id==0){imageViewQuizTipp.setVisibility(View.GONE);}else{
			imageViewQuizTipp.setVisibility(View.VISIBLE);
			imageViewQuizTipp.setImageResource(Id);
		}
	}
		
	public void closeTipp(View v){
		relativeLayoutQuizBackground.startAnimation(fadeOut);
		relativeLayoutQuizContent.startAnimation(slideOut);
		buttonBack.startAnimation(slideUp);

		final Handler handler= new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// Hidden after 600 ms so the out-animations can finish. nextQuestion runs at once,
				// under the closing overlay.
				relativeLayoutQuizTipp.setVisibility(View.INVISIBLE);
				}
		}, 600);
		nextQuestion();
	}
	
	private void shuffleQuestionNumbers(){	
		int numberA=0;
		int numberB=0;
		int container=0;
		// Makes as many swaps as there are questions, each between two random positions. Swapping
		// keeps the array a permutation, and a position may be swapped with itself.
		for (int i=0;i<questionArchiveSize;i++){
			numberA=random.nextInt(questionArchiveSize);
			numberB=random.nextInt(questionArchiveSize);
			container=questionNumbers[numberA];
			questionNumbers[numberA]=questionNumbers[numberB];
			questionNumbers[numberB]=container;
		}
	}
	
	private void shuffleQuestionSet(){	
		int numberA=0;
		int numberB=0;
		String container="";
		for (int i=0;i<answerButtons.length;i++){
			numberA=random.nextInt(answerButtons.length);
			numberB=random.nextInt(answerButtons.length);
			container=questionSet[questionNumbers[questionNumber]*10+2+numberA];
			questionSet[questionNumbers[questionNumber]*10+2+numberA]=questionSet[questionNumbers[questionNumber]*10+2+numberB];
			questionSet[questionNumbers[questionNumber]*10+2+numberB]=container;
		}
	}
	
	public int  getQuestionNumbersSize(){
		return questionNumbersSize;
	}
	
	public void saveSwitch(View v){
		SharedPreferences.Editor prefsEdit=prefs.edit();
		prefsEdit.putBoolean("QuizTipp", switchQuiz.isChecked());
		prefsEdit.commit();
	}
	
	private void addScoreAnimation(int points){
		tVAddScore.setText("+ "+points);
		
		tVAddScore.startAnimation(addScoreAnim);
		iVAddScore.startAnimation(addScoreAnim);
		iVScoreBack.startAnimation(addScoreAnim);
		
		tVAddScore.setVisibility(View.VISIBLE);
		iVAddScore.setVisibility(View.VISIBLE);
		iVScoreBack.setVisibility(View.VISIBLE);
		
		final Handler handler= new Handler();
		// The score overlay is hidden again 3.3 seconds later.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {				
				tVAddScore.setVisibility(View.INVISIBLE);
				iVAddScore.setVisibility(View.INVISIBLE);
				iVScoreBack.setVisibility(View.INVISIBLE);
			}
		}, 3300);	
	}
	
	public void changeFontSize(View v){
		MainActivity.changeFontSize();
		MainActivity.applyFontSize(findViewById(R.id.scrollViewQuiz));
    	MainActivity.applyFontSize(findViewById(R.id.scrollViewQuizTipp));
    	MainActivity.setFontIcon(v);
	}
	
}
