/*
 * Builds a questionnaire screen from the entries FaqManager supplies. Every row is created in code
 * and sized against the 375 by 667 design grid that BaseActivity's scale helpers assume. onCreate
 * first calls FaqManager.init, then initViews to inflate the layout and size the header bar, then
 * initContentLayout, which finds the content container and calls loadFaqList to append rows. Each
 * FaqItem gets a header bar. Whether the item has a title decides if its questions become
 * star-rating rows or lists of option rows. Ratings are only logged, never kept.
 */
package bai.mvp.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bai.ui.BaseActivity;
import bai.ui.StarIconView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.Logger;
import app.faq.data.model.FaqItem;
import app.faq.data.model.FaqOption;
import app.faq.data.model.FaqQuestion;
import app.faq.manager.FaqManager;
import app.util.DrawableCache;

import java.util.ArrayList;

public class AskActivity extends BaseActivity {

    /**
     * Container of the back arrow, sized and positioned in initViews.
     */
    private RelativeLayout backLayout ;

    /**
     * Every generated row is appended here. It stays null until initContentLayout looks it up, so
     * loadFaqList must not run before that.
     */
    private LinearLayout contentLayout = null ;

    private ImageView sendButton ;



    /**
     * Must run before initContentLayout, because setContentView inflates the views that every
     * later lookup depends on.
     */
    private void initViews(){
        setContentView(R.layout.activity_ask);
        RelativeLayout layout2 = findViewById(R.id.list_layout2);
        // BaseActivity lets the window draw beneath the status bar, so this top padding pushes the
        // header below it with 10 px to spare.
        layout2.setPadding(0,getStatusBarHeight()+10,0,scaleHeight(13));

        RelativeLayout layout = findViewById(R.id.list_layout);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(matchParent, wrapSize));

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams
                (getWidthPercent(8), getHeightPercent(8));
        rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin scales with screen width: on a 1080 px wide screen it is 1080*17/375 =
        // 48 px after integer division.
        rl.setMargins(screenWidth*17/375,getHeightPercent(1),0,0);
        backLayout.setLayoutParams(rl);

        ImageView iv = findViewById(R.id.back_listview);
        RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams
                (screenWidth*16/375,screenWidth*27/375);
        p2.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv.setLayoutParams(p2);
        // Images are read from packaged asset paths through DrawableCache rather than from
        // drawable resources.
        Drawable drawable2 = DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png");
        iv.setImageDrawable(drawable2);

        sendButton = findViewById(R.id.start_send);
        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams
                (scaleWidth(23),scaleHeight(19));
        rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl2.addRule(RelativeLayout.CENTER_VERTICAL);
        rl2.setMargins(0,0,screenWidth*14/375,0);
        sendButton.setLayoutParams(rl2);
        Drawable drawable = DrawableCache.getInstance().loadDrawable(this,"assets/res/feedback_drawable/send.png");
        sendButton.setImageDrawable(drawable);

        TextView tv = findViewById(R.id.title);
        RelativeLayout.LayoutParams titleRl = new RelativeLayout.LayoutParams(getWidthPercent(60),getHeightPercent(6));
        titleRl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleRl.addRule(RelativeLayout.CENTER_VERTICAL);
        tv.setLayoutParams(titleRl);
        // Text size uses the TextView default unit (scaled pixels), so it does not follow the
        // 375-unit scaling applied to the boxes.
        tv.setTextSize(20);
        tv.setTextColor(0xff1b3a59);
        tv.setGravity(Gravity.CENTER);
    }

    private void initContentLayout(){
        contentLayout = findView(R.id.ask_content_layout);

        loadFaqList();
    }

    /**
     * Appends rows to contentLayout for each FaqItem, and a null or empty list leaves the area
     * empty. Rows are only ever added, never removed, so every call adds another full set.
     */
    public void loadFaqList(){
        ArrayList<FaqItem> faqList = FaqManager.getInstance().getFaqList();
        if(faqList != null && faqList.size() > 0){
            for(FaqItem faq:faqList){
                String faqTitle = faq.getTitle();
                RelativeLayout topLayout = new RelativeLayout(this);
                LinearLayout.LayoutParams topLayoutLP =
                        new LinearLayout.LayoutParams(scaleWidth(343),scaleHeight(51));
                topLayoutLP.setMargins(scaleWidth(16),scaleHeight(10),scaleWidth(16),0);
                applyLayoutParams(topLayout,topLayoutLP);
                topLayout.setBackgroundResource(R.drawable.faq_top_button_selector);
                // The header is added before its question rows so that it sits above them in the
                // container.
                contentLayout.addView(topLayout);

                TextView topTv = new TextView(this);
                RelativeLayout.LayoutParams rlLp = new RelativeLayout.LayoutParams(wrapSize,wrapSize);
                rlLp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlLp.setMargins(scaleWidth(20),0,0,0);
                applyLayoutParams(topTv,rlLp);
                topTv.setTextColor(0xff1b3a59);
                topTv.setTextSize(15);
                // The header text is only set inside the question loop below, so an item with no
                // questions keeps an empty header.
                topLayout.addView(topTv);


                ArrayList<FaqQuestion> questionArrayList = faq.getContent();
                // getContent is iterated without a null check, so each FaqItem needs a non-null
                // question list.
                for(FaqQuestion faqQuestion : questionArrayList){
                    final ArrayList<FaqOption> optionList = faqQuestion.getOptions();
                    // A non-empty title selects the rating layout: the header shows the title, and
                    // each question gets a row with its text, a star bar and a label. A null or
                    // empty title selects the choice layout: the header text is replaced by each
                    // question in turn, so it ends up showing the item's last question, with
                    // options listed beneath.
                    if (faqTitle != null && !"".equals(faqTitle)){
                        topTv.setText(faqTitle);
                        final LinearLayout question = new LinearLayout(AskActivity.this);
                        question.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams questionLP =
                                new LinearLayout.LayoutParams(wrapSize,wrapSize);
                        questionLP.setMargins(scaleWidth(29),scaleHeight(12),0,0);
                        applyLayoutParams(question,questionLP);
                        contentLayout.addView(question);

                        TextView questionTv = new TextView(AskActivity.this);
                        LinearLayout.LayoutParams tvlp =
                                new LinearLayout.LayoutParams(scaleWidth(20),wrapSize);
                        question.addView(questionTv);
                        questionTv.setText(faqQuestion.getQuestion());
                        questionTv.setTextColor(0xff6d9ccb);
                        questionTv.setTextSize(10);
                        tvlp.gravity = Gravity.CENTER_VERTICAL ;
                        applyLayoutParams(questionTv,tvlp);


                        StarIconView simpleRatingBar = new StarIconView(this);
                        simpleRatingBar.setPointIntegerMark(true);
                        // The listener only logs each new score; this activity stores no rating.
                        simpleRatingBar.setOnStarChangeListener(new StarIconView.OnStarChangeListener() {
                            @Override
                            public void onStarChanged(float progress) {
                                Logger.debug("分数为:"+progress);
                            }
                        });


                        LinearLayout.LayoutParams sp =
                                new LinearLayout.LayoutParams(scaleWidth(151),scaleHeight(25));
                        simpleRatingBar.setLayoutParams(sp);


                        question.addView(simpleRatingBar);

                        TextView answer = new TextView(AskActivity.this);
                        LinearLayout.LayoutParams answerlp =
                                new LinearLayout.LayoutParams(wrapSize,wrapSize);
                        question.addView(answer);
                        answer.setText("haha");
                        answer.setTextColor(0xff6d9ccb);
                        answer.setTextSize(10);
                        answerlp.gravity = Gravity.CENTER_VERTICAL ;
                        applyLayoutParams(answer,answerlp);


                    }else{
                        topTv.setText(faqQuestion.getQuestion());
                        // A question with null or no options adds no rows, so only the header
                        // remains.
                        if(optionList != null && optionList.size() > 0){
                            for(FaqOption option:optionList){
                                LinearLayout optionLayout = new LinearLayout(this);
                                optionLayout.setOrientation(LinearLayout.HORIZONTAL);
                                LinearLayout.LayoutParams optionLayoutLP =
                                        new LinearLayout.LayoutParams(wrapSize,wrapSize);
                                optionLayoutLP.setMargins(scaleWidth(29),scaleHeight(12),0,0);
                                applyLayoutParams(optionLayout,optionLayoutLP);
                                contentLayout.addView(optionLayout);
                                ImageView checkbox = new ImageView(this);
                                LinearLayout.LayoutParams checkboxLP =
                                        new LinearLayout.LayoutParams(scaleWidth(18),scaleWidth(18));
                                checkboxLP.gravity = Gravity.CENTER_VERTICAL;
                                applyLayoutParams(checkbox,checkboxLP);
                                Drawable checkboxDrawable =
                                        loadAssetDrawable("assets/res/ask_drawable/ask_unselected.png");
                                checkbox.setImageDrawable(checkboxDrawable);
                                optionLayout.addView(checkbox);
                                TextView optionTv = new TextView(this);
                                LinearLayout.LayoutParams optionTvLP =
                                        new LinearLayout.LayoutParams(wrapSize,wrapSize);
                                optionTvLP.setMargins(scaleWidth(7),0,0,0);
                                applyLayoutParams(optionTv,optionTvLP);
                                optionTv.setTextColor(0xff6d9ccb);
                                optionTv.setTextSize(14);
                                optionTv.setText(option.getContent());
                                optionLayout.addView(optionTv);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FaqManager is initialised before initContentLayout because loadFaqList reads its list
        // immediately.
        FaqManager.getInstance().init(this);
        initViews();
        initContentLayout();
        initExtra();
    }

    private void initExtra(){
    }
}
