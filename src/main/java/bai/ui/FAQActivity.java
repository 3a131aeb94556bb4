/*
 * Builds a help screen of collapsible question-and-answer cards from the item list held by
 * FaqManager. onCreate inflates the layout, asks FaqManager to load its items, and then calls
 * initViews. initViews sizes the fixed header views against the screen width and calls
 * addQuestions, which creates one card per item; the back listener is wired last. addQuestions
 * fills three parallel collections indexed by item position (answer containers, arrow images and
 * expanded flags) and gives each card's header the id 10000 plus that position, so onClick can
 * recover the position from the clicked view and toggle that card. Any exception or error during
 * setup closes the screen.
 */
package bai.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotspot.vpn.free.vpn.proxy.master.R;

import app.model.FaqItem;
import app.util.DrawableCache;
import app.vpn.FaqManager;

import java.util.ArrayList;

public class FAQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tapping this container closes the screen. Its listener is attached in initBackListener only
     * after initViews has looked it up, so initBackListener must run after initViews or it would
     * dereference a null field.
     */
    private RelativeLayout backLayout;

    private RelativeLayout faqIconLayout;
    private ImageView faqIcon;
    private TextView faqText;

    /**
     * These three are parallel by item position: entry i of each belongs to the i-th FAQ item and
     * to the header whose id is 10000 + i. They stay null until addQuestions creates them.
     */
    private ArrayList<LinearLayout> answerLayouts=null;
    private ArrayList<ImageView> arrowIcons=null;
    private boolean[] expandedStates=null;

    /**
     * Must run before initViews, because addQuestions reads FaqManager's feedbackItems both to
     * size the flag array and to create the cards.
     */
    private void loadFaqData() {
        FaqManager.getInstance().loadFeedback(FAQActivity.this);
    }

    private void initViews() {
        LinearLayout faqLayout = findViewById(R.id.faq_layout);
        faqLayout.setBackgroundColor(0xffffffff);

        RelativeLayout listLayout = findViewById(R.id.list_layout);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pushes the top bar down by the status bar height plus 10 more pixels, so it is not drawn
        // under the status bar.
        layoutParams3.setMargins(0, getStatusBarHeight() + 10, 0, 0);
        listLayout.setLayoutParams(layoutParams3);

        backLayout = findViewById(R.id.back_listview_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(scaleWidth(30), scaleWidth(30));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Sizes are scaled from a 375-wide design. With screenWidth 750, the left margin 17 * 750
        // / 375 is 34 pixels. Integer division truncates, so screenWidth 720 gives 12240 / 375 =
        // 32.
        layoutParams.setMargins(17 * screenWidth / 375, getHeightPercent(1), 0, 0);

        backLayout.setLayoutParams(layoutParams);

        ImageView backButton = findViewById(R.id.back_listview);

        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(16 * screenWidth / 375, 27 * screenWidth / 375);
        backButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backButton.setLayoutParams(backButtonParams);

        Drawable drawable = DrawableCache.getInstance().loadDrawable(this, "assets/res/common_drawable/common_back.png");
        backButton.setImageDrawable(drawable);

        faqIconLayout = findViewById(R.id.rl_faq_icon);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(scaleWidth(18), (0 * screenHeight / 667), scaleWidth(18), 0);
        faqIconLayout.setLayoutParams(layoutParams2);
        faqIconLayout.setBackgroundResource(R.drawable.faq_top_button_selector);

        faqIcon = findViewById(R.id.faq_icon);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(20 * screenWidth / 375, 15*screenWidth/375);
        layoutParams1.setMargins(40 * screenWidth / 375, 15 * screenWidth / 375, 0, 15 * screenWidth / 375);
        faqIcon.setLayoutParams(layoutParams1);

        // The rule goes onto the same params object already handed to faqIcon, so it still takes
        // part when the view is first laid out.
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);

        Drawable faqIconDrawable = DrawableCache.getInstance().loadDrawable(this, "assets/res/faq_drawable/faq_icon.png");
        faqIcon.setImageDrawable(faqIconDrawable);

        faqText = findViewById(R.id.faq_text);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.setMargins(34 * screenWidth / 375,0,0,0);
        layoutParams4.addRule(RelativeLayout.RIGHT_OF, R.id.faq_icon);
        layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        faqText.setLayoutParams(layoutParams4);

        LinearLayout faqContent = findViewById(R.id.faq_content);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.setMargins(10*screenWidth/375,scaleHeight(10),10*screenWidth/375,0);
        faqContent.setLayoutParams(layoutParams5);

        LinearLayout showQuestion = findViewById(R.id.show_question);
        showQuestion.setBackgroundColor(0xffffffff);
        ViewGroup.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        showQuestion.setLayoutParams(layoutParams6);
        // Fills showQuestion with one card per loaded item, in list order.
        addQuestions(showQuestion);
    }

    private void initBackListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQActivity.this.finish();
            }
        });
    }

    private void addQuestions(LinearLayout layout) {
        answerLayouts = new ArrayList<LinearLayout>();
        arrowIcons = new ArrayList<ImageView>();
        // The array is sized from the same list the loop walks, so num - 10000 stays inside the
        // array for every item.
        expandedStates = new boolean[FaqManager.getInstance().feedbackItems.size()];
        // question header views get ids starting at 10000, used in onClick to find the entry
        int num = 10000;
        // Each pass builds one card: a clickable header holding the question text and an arrow,
        // and below it an answer container that starts hidden.
        for(FaqItem item : FaqManager.getInstance().feedbackItems){

            LinearLayout questionLayout = new LinearLayout(this);
            LinearLayout.LayoutParams questionLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            questionLayoutParams.setMargins(scaleWidth(18),scaleHeight(10),scaleWidth(18),0);
            questionLayout.setOrientation(LinearLayout.VERTICAL);
            questionLayout.setBackgroundResource(R.drawable.faq_answer_question);
            applyLayoutParams(questionLayout, questionLayoutParams);

            // 上半部分用来显示问题的部分（包括 问题标题 和 箭头）
            RelativeLayout titleQuestionLayout = new RelativeLayout(this);
            // Only the header receives clicks, not the whole card. For items 0, 1 and 2 the
            // headers get ids 10000, 10001 and 10002.
            titleQuestionLayout.setId(num);
            ViewGroup.LayoutParams titleQuestionLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            titleQuestionLayout.setLayoutParams(titleQuestionLayoutParams);
            titleQuestionLayout.setOnClickListener(this);

            TextView tv = new TextView(this);
            RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(260*screenWidth/375, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(20*screenWidth/375,20*screenWidth/375,33*screenWidth/375,10*screenWidth/375);
            tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tv.setLayoutParams(tvLayoutParams);
            tv.setText(item.question);
            tv.setTextColor(0xff6997ce);// 字体颜色
            tv.getPaint().setFakeBoldText(true); //字体是否加粗
            tv.setTextSize(13);

            ImageView arrowImageView = new ImageView(this);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(15*screenWidth/375,15*screenWidth/375);
            imageLayoutParams.setMargins(0,0,15*screenWidth/375,0);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Every card starts with the question_show arrow. onClick swaps it for question_hidden
            // when the answer opens and back again when it closes.
            arrowImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/faq_drawable/question_show.png"));
            arrowImageView.setLayoutParams(imageLayoutParams);
            // Added in the same order as answerLayouts and the expanded flag, so the index num -
            // 10000 addresses the matching entry in all three.
            arrowIcons.add(arrowImageView);

            titleQuestionLayout.addView(tv);
            titleQuestionLayout.addView(arrowImageView);

            //下半部分（答案部分）
            LinearLayout answerLinearLayout = new LinearLayout(this);
            // Starts GONE, so the collapsed card takes up only its header's height until the
            // header is tapped.
            answerLinearLayout.setVisibility(View.GONE);
            answerLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams answerLinearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            answerLinearLayout.setLayoutParams(answerLinearLayoutParams);
            answerLayouts.add(answerLinearLayout);
            // A new boolean array already holds false. This line keeps the flag visibly in step
            // with the hidden answer set above.
            expandedStates[num - 10000] = false;

            //根据答案项数组中元素个数的个数（> 1? == 1）进行具体化设计方案的选取
            if(item.answers.size() > 1){
                // Each answer becomes a horizontal row with a bullet image followed by the text.
                // An item with three answers therefore gives three rows stacked in the vertical
                // answer container.
                for(String answer : item.answers) {
                    LinearLayout subLayout = new LinearLayout(this);
                    subLayout.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    subLayout.setLayoutParams(subLayoutParams);

                    ImageView pointImageView = new ImageView(this);
                    LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(8*screenWidth/375,8*screenWidth/375);
                    pointParams.setMargins(33*screenWidth/375,23*screenWidth/375,0,0);
                    pointImageView.setLayoutParams(pointParams);
                    pointImageView.setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/faq_drawable/question_point.png"));

                    TextView answerContentTextView = new TextView(this);
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.setMargins(18*screenWidth/375,18*screenWidth/375,50*screenWidth/375,20*screenWidth/375);
                    answerContentTextView.setLayoutParams(textLayoutParams);
                    answerContentTextView.setText(answer);
                    answerContentTextView.setTextSize(13);
                    answerContentTextView.setTextColor(0xff9eb3c8);// 字体颜色
                    answerContentTextView.getPaint().setFakeBoldText(true); //字体是否加粗


                    subLayout.addView(pointImageView);
                    subLayout.addView(answerContentTextView);
                    answerLinearLayout.addView(subLayout);
                }
            } else if (item.answers.size() == 1) {
                for(String answer : item.answers) {
                    TextView answerContentTextView = new TextView(this);
                    LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    textLayoutParams.setMargins(33*screenWidth/375,20*screenWidth/375,50*screenWidth/375,20*screenWidth/375);
                    answerContentTextView.setLayoutParams(textLayoutParams);
                    answerContentTextView.setText(answer);
                    answerContentTextView.setTextSize(13);
                    answerContentTextView.setTextColor(0xff9eb3c8);// 字体颜色
                    answerContentTextView.getPaint().setFakeBoldText(true); //字体是否加粗

                    answerLinearLayout.addView(answerContentTextView);
                }
            }

            // The header goes above the answer inside the card, and the card is then appended to
            // the list.
            questionLayout.addView(titleQuestionLayout);
            questionLayout.addView(answerLinearLayout);

            layout.addView(questionLayout);
            // Advancing the id after each card keeps id minus 10000 equal to the item's position
            // in feedbackItems.
            ++num;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only ids from 10000 to 19999 are treated as question headers. A tap on the header with
        // id 10001 toggles entry 1 of each parallel collection.
        if(id >= 10000 && id < 20000) {
            // If the card is open, it collapses: the answer is hidden, the question_show arrow
            // comes back and the flag is cleared. The return keeps the expand steps below from
            // running on the same tap.
            if(expandedStates[id - 10000]) {
                arrowIcons.get(id - 10000).setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/faq_drawable/question_show.png"));
                answerLayouts.get(id - 10000).setVisibility(View.GONE);
                expandedStates[id - 10000] = false;
                return;
            }
            // If the card is closed, it expands: the arrow switches to question_hidden, the answer
            // becomes visible and the flag is set, so the next tap takes the collapse branch.
            arrowIcons.get(id - 10000).setImageDrawable(DrawableCache.getInstance().loadDrawable(this, "assets/res/faq_drawable/question_hidden.png"));
            answerLayouts.get(id - 10000).setVisibility(View.VISIBLE);
            expandedStates[id - 10000] = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before views are looked up, and the FAQ data
        // must be loaded before addQuestions reads it.
        try {
            setContentView(R.layout.activity_faq);
            loadFaqData();
            initViews();
            initBackListener();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        } catch (Error e) {
            e.printStackTrace();
            finish();
        }
    }
}
