/*
 * Builds and runs a feedback form screen with a six-option single-choice question, a free-text box
 * capped at 200 characters, a contact field and an optional grid of attached images. onCreate sets
 * it up in a fixed order: initViews sets the content view, the initQuestion methods look up and
 * size each section and store its views in fields, selectAnswer(1) marks the default, and
 * setListeners wires the clicks. The fields selectedAnswer and selectedPaths hold the form state.
 * Answer clicks write the first; the image result and the delete callback rewrite the second; the
 * send button reads both along with the two text fields. Attaching images either launches right
 * away with request code 17 or first asks for permission with code 18, and a grant leads to the
 * same launch.
 */
package bai.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.util.AppHelper;
import app.util.DrawableCache;
import app.vpn.ApiManager;
import app.adapter.ImageAdapter;
import app.listener.ImageSelectListener;
import app.analytics.Analytics;

import java.util.ArrayList;

/**
 * Relies on BaseActivity for findView, applyLayoutParams, scaleWidth, scaleHeight,
 * loadAssetDrawable and the wrapSize, wrapContent and matchParent constants used throughout.
 */
public class FeedbackActivity extends BaseActivity 
{
	private RelativeLayout backLayout;
	private ImageView sendButton;
	
	/**
	 * Each answerNLayout is the tap target for option N and choiceNImage is its indicator;
	 * selectAnswer keeps exactly one indicator showing the chosen drawable whenever the index is
	 * between 1 and 6.
	 */
	private LinearLayout answer1Layout;
	private ImageView choice1Image; 
	
	private LinearLayout answer2Layout;
	private ImageView choice2Image; 
	
	private LinearLayout answer3Layout;
	private ImageView choice3Image; 
	
	private LinearLayout answer4Layout;
	private ImageView choice4Image; 
	
	private LinearLayout answer5Layout;
	private ImageView choice5Image; 
	
	private LinearLayout answer6Layout;
	private ImageView choice6Image;  
	
	/**
	 * Assigned in initQuestion2 and initQuestion3; setListeners and the send button read them, so
	 * those init methods must run first.
	 */
	private EditText contentEdit;
	private EditText emailEdit;
	private ImageView addImage; 
	private TextView  countLabel;
	
	private ImageAdapter imageAdapter;
	private RecyclerView imageList;
	/**
	 * Option index from the click handlers, 1 to 6. It starts at 1 to match the first indicator
	 * drawn as chosen in initQuestion1, and the send button passes it on unchanged.
	 */
	int selectedAnswer = 1;
	
	/**
	 * Passed to ImageAdapter in initQuestion4, so removing an image in the grid also shrinks
	 * selectedPaths, which the send button later reads.
	 */
	private ImageSelectListener imageListener = new ImageSelectListener()
	{
		@Override
		public void onImageDeleted(String name)
		{
			try
			{
				// With no current selection there is nothing to remove, and the adapter is left
				// alone. Otherwise the name is removed if present and the list goes back to the
				// adapter; for example, paths [a, b] and name a leave [b] for display and for
				// sending.
				if (selectedPaths != null && selectedPaths.size() > 0)
				{
					if (selectedPaths.contains(name))
						selectedPaths.remove(name);
					
					imageAdapter.setImagePaths(selectedPaths);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sizes the first section header and the six option rows. Only option 1 starts with the chosen
	 * drawable, which matches the initial selectedAnswer. The first row gets a scaled top margin
	 * of 12 and the rest get 15.
	 */
	private void initQuestion1()
	{
		RelativeLayout question1_layout = findView(R.id.question_1_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth(343), scaleHeight(37));
	
		applyLayoutParams(question1_layout, lp);
		question1_layout.setBackgroundResource(R.drawable.faq_top_button_selector);

		TextView title = findView(R.id.question_1);
		RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
		applyLayoutParams(title, tvp);
		
		title.setTextColor(0xff1b3a59);
		title.setTextSize(15f);

		answer1Layout = findView(R.id.answer_1_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(12), 0, 0);
		applyLayoutParams(answer1Layout, lp);
		
		choice1Image = findView(R.id.answer_1_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice1Image, lp);
		choice1Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
		
		TextView answer1Text = findView(R.id.answer_1_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer1Text, lp);
		
		answer1Text.setTextColor(0xff6d9ccb);
		answer1Text.setTextSize(14f);
		answer1Text.setText("Pretty good");
		
		answer2Layout = findView(R.id.answer_2_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(15), 0, 0);
		applyLayoutParams(answer2Layout, lp);
		
		choice2Image = findView(R.id.answer_2_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice2Image, lp);
		choice2Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		
		TextView answer2Text = findView(R.id.answer_2_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer2Text, lp);
		
		answer2Text.setTextColor(0xff6d9ccb);
		answer2Text.setTextSize(14f);
		answer2Text.setText("Cannot connect");
		
		answer3Layout = findView(R.id.answer_3_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(15), 0, 0);
		applyLayoutParams(answer3Layout, lp);
		
		choice3Image = findView(R.id.answer_3_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice3Image, lp);
		choice3Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		
		TextView answer3Text = findView(R.id.answer_3_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer3Text, lp);
		
		answer3Text.setTextColor(0xff6d9ccb);
		answer3Text.setTextSize(14f);
		answer3Text.setText("Connected but cannot access sites/app etc");
		
		answer4Layout = findView(R.id.answer_4_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(15), 0, 0);
		applyLayoutParams(answer4Layout, lp);
		
		choice4Image = findView(R.id.answer_4_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice4Image, lp);
		choice4Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		
		TextView answer4Text = findView(R.id.answer_4_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer4Text, lp);
		
		answer4Text.setTextColor(0xff6d9ccb);
		answer4Text.setTextSize(14f);
		answer4Text.setText("Speed is slow");
		
		answer5Layout = findView(R.id.answer_5_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(15), 0, 0);
		applyLayoutParams(answer5Layout, lp);
		
		choice5Image = findView(R.id.answer_5_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice5Image, lp);
		choice5Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		
		TextView answer5Text = findView(R.id.answer_5_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer5Text, lp);
		
		answer5Text.setTextColor(0xff6d9ccb);
		answer5Text.setTextSize(14f);
		answer5Text.setText("Servers are full/sleepy");
		
		answer6Layout = findView(R.id.answer_6_layout);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(29), scaleHeight(15), 0, 0);
		applyLayoutParams(answer6Layout, lp);
		
		choice6Image = findView(R.id.answer_6_choice);
		lp = new LinearLayout.LayoutParams(scaleWidth(15), scaleWidth(15));
		applyLayoutParams(choice6Image, lp);
		choice6Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		
		TextView answer6Text = findView(R.id.answer_6_text);
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(scaleWidth(7), 0, 0, 0);
		applyLayoutParams(answer6Text, lp);
		
		answer6Text.setTextColor(0xff6d9ccb);
		answer6Text.setTextSize(14f);
		answer6Text.setText("Other");
	}
	
	/**
	 * Lays out the free-text section. contentEdit and countLabel are stored for the TextWatcher in
	 * setListeners, which keeps the label in the same n/200 form that is set here.
	 */
	private void initQuestion2()
	{
		RelativeLayout question2_layout = findView(R.id.question_2_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth(343), scaleHeight(37));
		lp.setMargins(0, scaleHeight(12), 0, 0);
		
		applyLayoutParams(question2_layout, lp);
		question2_layout.setBackgroundResource(R.drawable.faq_top_button_selector);

		TextView title = findView(R.id.question_2);
		RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
		applyLayoutParams(title, tvp);

		title.setTextColor(0xff1b3a59);
		title.setTextSize(15f);
		
		RelativeLayout contentLayout = findView(R.id.answer_content_layout);
		lp = new LinearLayout.LayoutParams(scaleWidth(340), scaleHeight(114));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(0, scaleHeight(15), 0, 0);
		applyLayoutParams(contentLayout, lp);
		

		contentEdit = findView(R.id.edit_content);
		// Keeps typed text at the top of the fixed-height box.
		contentEdit.setGravity(Gravity.TOP);
		tvp = new RelativeLayout.LayoutParams(scaleWidth(340), scaleHeight(114));
		tvp.setMargins(scaleWidth(8), 0, 0, 0);
		contentEdit.setPadding(scaleWidth(20), scaleHeight(15), scaleWidth(20), 0);
		applyLayoutParams(contentEdit, tvp);
		contentEdit.setHint("Which one do you experience better?");
		contentEdit.setHintTextColor(0xff3d4e84);
		contentEdit.setTextSize(14f);
		contentEdit.setTextColor(0xff000000);
		
		countLabel = findView(R.id.edit_label);
		tvp = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		tvp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvp.setMargins(0, 0, scaleWidth(12), scaleHeight(7));
		applyLayoutParams(countLabel, tvp);
		countLabel.setText("0/200");
		countLabel.setTextColor(0xff3d4e84);
		
	}
	
	/**
	 * Lays out the contact section. Nothing in this class checks emailEdit's format; its text is
	 * read only when the send button is pressed.
	 */
	private void initQuestion3()
	{
		RelativeLayout question3_layout = findView(R.id.question_3_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth(343), scaleHeight(37));
		lp.setMargins(0, scaleHeight(12), 0, 0);
		question3_layout.setBackgroundResource(R.drawable.faq_top_button_selector);
		applyLayoutParams(question3_layout, lp);
		
		TextView title = findView(R.id.question_3);
		RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
		applyLayoutParams(title, tvp);

		title.setTextColor(0xff1b3a59);
		title.setTextSize(15f);
		
		emailEdit = findView(R.id.edit_email);
		lp = new LinearLayout.LayoutParams(scaleWidth(340), scaleHeight(40));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.setMargins(0, scaleHeight(15), 0, 0);
		emailEdit.setPadding(scaleWidth(20), scaleHeight(0), scaleWidth(20), 0);
		applyLayoutParams(emailEdit, lp);
		
		emailEdit.setHint("Add your contact information");
		emailEdit.setHintTextColor(0xff3d4e84);
		emailEdit.setTextColor(0xff000000);
		emailEdit.setTextSize(14f);
	
	}

	
	/**
	 * Lays out the image section and creates the adapter. The adapter receives imageListener, so
	 * deletions made in the grid flow back into selectedPaths.
	 */
	private void initQuestion4()
	{
		RelativeLayout question4_layout = findView(R.id.question_4_layout);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth(343), scaleHeight(37));
		lp.setMargins(0, scaleHeight(12), 0, 0);
		question4_layout.setBackgroundResource(R.drawable.faq_top_button_selector);
		applyLayoutParams(question4_layout, lp);
		
		TextView title = findView(R.id.question_4);
		RelativeLayout.LayoutParams tvp = new RelativeLayout.LayoutParams(wrapSize, wrapSize);
		tvp.addRule(RelativeLayout.CENTER_IN_PARENT);
		applyLayoutParams(title, tvp);

		title.setTextColor(0xff1b3a59);
		title.setTextSize(15f);
		
		addImage = findView(R.id.add_img);
		tvp = new RelativeLayout.LayoutParams(scaleWidth(25), scaleWidth(25));
		tvp.addRule(RelativeLayout.CENTER_VERTICAL);
		// RIGHT_OF places the add icon beside the section title inside the same header.
		tvp.addRule(RelativeLayout.RIGHT_OF, R.id.question_4);
		tvp.setMargins(scaleWidth(17), scaleHeight(12), 0, 0);
		addImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/feedback_drawable/add_pic.png"));
		applyLayoutParams(addImage, tvp);
		
		imageList = this.findViewById(R.id.img_list);
		
		lp = new LinearLayout.LayoutParams(scaleWidth(280), scaleHeight(300));
		lp.setMargins(scaleWidth(17), scaleHeight(12), 0, 0);
		applyLayoutParams(imageList, lp);
		
		// Three columns per row inside the fixed, scaled 280 by 300 area set above.
		GridLayoutManager listManager = new GridLayoutManager(this, 3);
		imageList.setLayoutManager(listManager);
		imageAdapter = new ImageAdapter(FeedbackActivity.this, imageListener);
		imageList.setAdapter(imageAdapter);
		// Stays hidden until onActivityResult receives at least one path.
		imageList.setVisibility(View.GONE);
		
	}
	
	/**
	 * Must run before the initQuestion methods, since the setContentView call here inflates the
	 * layout whose views they look up.
	 */
	private void initViews()
	{
		this.setContentView(R.layout.activity_feedback);
		
		RelativeLayout layout = findViewById(R.id.list_layout);
			
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					matchParent, wrapSize);

		// Pushes the header below the status bar, with 10 extra pixels.
		lp.setMargins(0, getStatusBarHeight() + 10, 0, 0);
		layout.setLayoutParams(lp);
		
		
		backLayout = findViewById(R.id.back_listview_layout);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
		llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		// Multiplying before dividing keeps precision in integer math. With screenWidth 1080, 17 *
		// 1080 / 375 = 18360 / 375 = 48, whereas 1080 / 375 * 17 would give 2 * 17 = 34.
		llp.setMargins(17 * screenWidth/375, 1 * getHeightPercent(1), 0, 0);
		
		backLayout.setLayoutParams(llp);
		
		ImageView backImage = findViewById(R.id.back_listview);
		
		llp = new RelativeLayout.LayoutParams(16 * screenWidth/375, 27 * screenWidth/375);
		llp.addRule(RelativeLayout.CENTER_IN_PARENT);
		backImage.setLayoutParams(llp);
		backImage.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, 
				"assets/res/common_drawable/common_back.png"));
		
		sendButton = findViewById(R.id.start_send);
		llp = new RelativeLayout.LayoutParams(scaleWidth(23), scaleHeight(19));
		llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		llp.setMargins(0, 0, 14 * screenWidth / 375, 0);
		sendButton.setLayoutParams(llp);
		sendButton.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/feedback_drawable/send.png"));
		
		TextView title = findViewById(R.id.title);
		llp = new RelativeLayout.LayoutParams(
				getWidthPercent(60), getHeightPercent(6));
		llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llp.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(llp);
		title.setTextSize(20f);
		title.setTextColor(0xff1b3a59);
		title.setGravity(Gravity.CENTER);
		
		ScrollView contentlayout = findView(R.id.feedback_content_layout);
		
		lp = new LinearLayout.LayoutParams(wrapSize, wrapSize);
		lp.setMargins(0, scaleHeight(10), 0, 0);
		applyLayoutParams(contentlayout, lp);
		
	}
	
	/**
	 * Resets all six indicators to the unchosen drawable, then marks only the one for index. An
	 * index outside 1 to 6 falls to the default branch, leaving none marked while selectedAnswer
	 * still stores it. Each call reloads seven drawables through loadAssetDrawable.
	 */
	private void selectAnswer(int index)
	{
		this.selectedAnswer = index; 
		choice1Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		choice2Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		choice3Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		choice4Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		choice5Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
		choice6Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_not_choice.png"));
	
		switch (index)
		{
		case 1:
			choice1Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		case 2:
			choice2Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		case 3:
			choice3Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		case 4:
			choice4Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		case 5:
			choice5Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		case 6:
			choice6Image.setImageDrawable(loadAssetDrawable("assets/res/feedback_drawable/answer_choice.png"));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Must run after initViews and every initQuestion method, because each listener target here is
	 * a field those methods assign; calling it earlier would dereference null.
	 */
	private void setListeners()
	{
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// selectedPaths is null if no image result has arrived, and it is passed on as
					// it is. The screen finishes before AppHelper.openJoinUs is called with this
					// activity as context.
					ApiManager.getInstance().sendUserSuggestion(selectedAnswer, emailEdit.getText().toString(), 
							contentEdit.getText().toString(), selectedPaths);
					finish();
					AppHelper.openJoinUs(FeedbackActivity.this, 2);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				catch (Error e)
				{
					e.printStackTrace();
				}
			}
		});
		
		
		contentEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, 
					int start, int count, int after)
			{
			}
	
			@Override
			public void afterTextChanged(Editable s)
			{
				
				 // The length counts the trimmed text, so leading and trailing spaces don't count
				 // toward the label; for example, "  hi " shows 2/200.
				 String text = s.toString().trim();
				 int len = text.length();

				 // once the text reaches 200 characters, cap the input at its current length
				 if(len >= 200)
					 contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(len)});
				 else
					 contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
				 
				 // Puts the cursor at the end of the text after each edit, once the filter has
				 // been replaced.
				 contentEdit.setSelection(contentEdit.getText().toString().length());
						
				countLabel.setText(len + "/"+ 200);
			}
		});
		
		addImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// If write-storage permission is already granted, the selection launches
					// directly with request code 17. Otherwise permission is requested with code
					// 18, and onRequestPermissionsResult makes the same configured call after a
					// grant.
					int permission = ContextCompat.checkSelfPermission(FeedbackActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (permission == PackageManager.PERMISSION_GRANTED)
					{	
						// These configuration calls are repeated in onRequestPermissionsResult;
						// keep both copies identical so the two routes open the same way.
						com.donkingliang.imageselector.g.b.b_2 pic = com.donkingliang.imageselector.g.b.a();
						pic.e(false);
						pic.c(false);
						pic.a(true);
						pic.b(9);
						
						// Request code 17 is the code onActivityResult checks before it reads the
						// select_result extra.
						pic.d(FeedbackActivity.this, 17);
					}
					else
					{					
				        ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
	                            18);
					}
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Any failure while checking permission or launching closes the whole screen.
					finish();
				}
				catch (Error e)
				{
					e.printStackTrace();
					finish();
				}
			}
		});
		
		// Each row passes its own fixed index, 1 to 6, matching the switch cases in selectAnswer.
		answer1Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(1);
			}
		});
		
		answer2Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(2);
			}
		});
		
		answer3Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(3);
			}
		});
		
		answer4Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(4);
			}
		});
		
		answer5Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(5);
			}
		});
		
		answer6Layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectAnswer(6);
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Shared by onActivityResult, which replaces it, imageListener, which removes from it, and the
	 * send button, which reads it. It stays null until a result carrying a select_result list
	 * arrives.
	 */
	private ArrayList<String> selectedPaths = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 17 with a non-null data intent is handled; resultCode is not
		// consulted.
		if (requestCode == 17 && data != null)
		{
			try
			{
				// A new result replaces the whole previous list instead of adding to it. If the
				// list is empty or missing, selectedPaths is still overwritten, but the grid and
				// its visibility stay as they were.
				selectedPaths = data.getStringArrayListExtra("select_result");
				if (selectedPaths != null && selectedPaths.size() > 0)
				{
					imageAdapter.setImagePaths(selectedPaths);	
					imageList.setVisibility(View.VISIBLE);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				finish();
			}
			catch (Error e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{

			// Logged before any view setup, so the event is recorded even if a later step throws
			// and the screen finishes.
			Analytics.getInstance().logEvent(this, "enter_feed_back_page");
			
			{
				// The call on the library class runs only when write-storage permission is already
				// granted.
				int permission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (permission == PackageManager.PERMISSION_GRANTED)
					com.donkingliang.imageselector.g.b.b(this); 
			}
			
			// The order matters: initViews, then the four initQuestion methods, then
			// selectAnswer(1), then setListeners, each using fields set by the steps before it.
			initViews();
			initQuestion1();
			initQuestion2();
			initQuestion3();
			initQuestion4();
			selectAnswer(1);
			setListeners();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any setup failure, Exception or Error, closes the screen instead of leaving it
			// half-built.
			finish();
		}
		catch (Error e)
		{
			e.printStackTrace();
			finish();
		}		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the enter event logged in onCreate.
		Analytics.getInstance().logEvent(this, "close_feed_back_page");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		 try
		 {
			// Only code 18, raised by the add-image click, is handled. A denial, or an empty
			// result array as Android returns when the request is interrupted, does nothing.
			if (requestCode == 18)
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					com.donkingliang.imageselector.g.b.b_2 pic = com.donkingliang.imageselector.g.b.a();
					pic.e(false);
					pic.c(false);
					pic.a(true);
					pic.b(9);
					pic.d(FeedbackActivity.this, 17);
				}
			} 
		 }
		 catch (Exception e)
		 {
			e.printStackTrace();
			finish();
		 }
		 catch (Error e)
		 {
			e.printStackTrace();
			finish();
		 }
	}

}
