/*
 * Runs a multiple-choice Morse quiz in one fragment that moves between a home panel, an exam panel
 * and a score panel. Home-panel controls write the question count and the enabled character types
 * into QuizSettings, which is saved on pause. Starting a run builds a shuffled, type-filtered pool
 * and, for every question, draws distinct items into nine parallel choice lists. Each shown
 * question picks one of its choices at random as the answer and displays its Morse code, or in
 * listening mode hides the code and posts the answer's text after a delay. Answers are tallied and
 * turned into score rows; the last one switches to the score panel and triggers analytics, session
 * tracking and an occasional interstitial ad.
 */
package app.morse;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;

import app.feedback.FeedbackStore;
import app.settings.QuizSettings;
import app.widget.ScoreRow;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanor.tool.morsegen.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as its own click and checked-change listener; the handlers tell sources apart by view id,
 * and the two onCheckedChanged overloads serve the radio group and the type check boxes.
 */
public class TrainingFragment extends TonePlaybackFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Set anew on every showQuestion call; answerQuestion compares the tapped item to it by
     * reference, which works because both come from the same questions list.
     */
    private MorseItem currentAnswer;
    /**
     * Pool of items for the current run, filtered by the enabled types and shuffled; its size
     * decides whether 3, 6 or 9 options are used.
     */
    private ArrayList questions;
    /**
     * Nine parallel lists, one per option button: element i of each holds the item shown on that
     * button for question i. Within one question the items are distinct, but an item can recur
     * across questions. Lists four to six are filled only when the pool has more than 6 items, and
     * lists seven to nine only when it has more than 9.
     */
    private ArrayList choicesOne;
    private ArrayList choicesTwo;
    private ArrayList choicesThree;
    private ArrayList choicesFour;
    private ArrayList choicesFive;
    private ArrayList choicesSix;
    private ArrayList choicesSeven;
    private ArrayList choicesEight;
    private ArrayList choicesNine;
    private QuizSettings settings;
    private View rootView;
    private int mode = 1; // 1->Normal, 2->Listening
    private boolean questionHidden = false;
    private int panelState;// 0->Home, 1->Exam, 2->Score
    private InterstitialAd interstitialAd;
    /**
     * Finished runs since the last interstitial, loaded from preferences in onCreate and written
     * back whenever it changes.
     */
    private int completeCount = 0;
    /**
     * Listening-mode session count, reloaded from FeedbackStore on each resume and advanced by
     * recordSession.
     */
    private int sessionCounter = 0;
    private FirebaseAnalytics analytics;
    // state
    private int questionCount;
    /**
     * Zero-based position in the run; it stops at questionCount - 1 because the last answer sets
     * finished instead of advancing.
     */
    private int currentIndex;
    private int correctCount;
    private int wrongCount;
    private boolean finished;
    /**
     * Shared generator for pickUniqueIndex; shuffleList and showQuestion create their own.
     */
    private Random random = new Random();
    /**
     * Reused buffer for the banner text, cleared on each updateProgress call.
     */
    private StringBuilder progressText = new StringBuilder(128);
    // view
    private View mainPanel;
    private View detailPanel;
    private View examPanel;
    private View examMiddleArea;
    private View examBottomArea;
    private View scorePanel;
    private LinearLayout scoreList;
    /**
     * ScoreRow views, one per answered question in answer order; cleared when a run is built and
     * moved into scoreList when it ends.
     */
    private ArrayList scoreViews;
    private RadioGroup questionCountGroup;
    private AppCompatCheckBox letterCheck;
    private AppCompatCheckBox numberCheck;
    private AppCompatCheckBox symbolCheck;
    private TextView normalBtn;
    private TextView listeningBtn;
    private TextView titleBanner;
    private TextView questionText;
    private AppCompatImageView exitBtn;
    private AppCompatImageView retryBtn;
    private AppCompatImageView playSoundBtn;
    private TextView optionOneBtn;
    private TextView optionTwoBtn;
    private TextView optionThreeBtn;
    private TextView optionFourBtn;
    private TextView optionFiveBtn;
    private TextView optionSixBtn;
    private TextView optionSevenBtn;
    private TextView optionEightBtn;
    private TextView optionNineBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the first interstitial; later ones are loaded from the dismiss callback.
        this.loadInterstitialAd();
        this.analytics = FirebaseAnalytics.getInstance(this.getContext());
        // Settings must exist before onCreateView, which reads them to preset the count and type
        // controls.
        this.settings = new QuizSettings(this.getActivity());
        this.completeCount = AppUtils.getTrainCompleteCount(this.getContext());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // 1001 is the delayed message that showQuestion sends in listening mode, carrying the
            // answer's text; other codes go to the base class.
            case 1001:
                this.postText((String) msg.obj);
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_training, container, false);
        this.mainPanel = rootView.findViewById(R.id.main_panel);
        this.detailPanel = rootView.findViewById(R.id.detail_panel);
        this.examPanel = rootView.findViewById(R.id.exam_panel);
        this.examMiddleArea = rootView.findViewById(R.id.exam_middle_area);
        this.examBottomArea = rootView.findViewById(R.id.exam_bottom_area);
        this.scorePanel = rootView.findViewById(R.id.score_panel);
        this.scoreList = rootView.findViewById(R.id.score_list);
        this.scoreViews = new ArrayList();

        this.questionCountGroup = rootView.findViewById(R.id.question_count);
        // Checking the saved count before the listener is attached keeps this setChecked from
        // calling back into onCheckedChanged and writing the same value again.
        this.selectQuestionCount();
        this.questionCountGroup.setOnCheckedChangeListener(this);

        this.letterCheck = rootView.findViewById(R.id.question_type_letter);
        // Each check box follows the same order: set the saved state first, then attach the
        // listener.
        this.letterCheck.setChecked(settings.isLetterEnabled());
        this.letterCheck.setOnCheckedChangeListener(this);

        this.numberCheck = rootView.findViewById(R.id.question_type_number);
        this.numberCheck.setChecked(settings.isNumberEnabled());
        this.numberCheck.setOnCheckedChangeListener(this);

        this.symbolCheck = rootView.findViewById(R.id.question_type_symbol);
        this.symbolCheck.setChecked(settings.isSymbolEnabled());
        this.symbolCheck.setOnCheckedChangeListener(this);

        this.normalBtn = rootView.findViewById(R.id.normal_btn);
        this.normalBtn.setOnClickListener(this);

        this.listeningBtn = rootView.findViewById(R.id.listening_btn);
        this.listeningBtn.setOnClickListener(this);

        this.titleBanner = rootView.findViewById(R.id.title_banner);
        this.questionText = rootView.findViewById(R.id.question);
        this.exitBtn = rootView.findViewById(R.id.exit_btn);
        this.exitBtn.setOnClickListener(this);

        this.retryBtn = rootView.findViewById(R.id.retry_btn);
        this.retryBtn.setOnClickListener(this);

        this.playSoundBtn = rootView.findViewById(R.id.play_sound_btn);
        this.playSoundBtn.setOnClickListener(this);

        this.optionOneBtn = rootView.findViewById(R.id.option_one_btn);
        this.optionOneBtn.setOnClickListener(this);

        this.optionTwoBtn = rootView.findViewById(R.id.option_two_btn);
        this.optionTwoBtn.setOnClickListener(this);

        this.optionThreeBtn = rootView.findViewById(R.id.option_three_btn);
        this.optionThreeBtn.setOnClickListener(this);

        this.optionFourBtn = rootView.findViewById(R.id.option_four_btn);
        this.optionFourBtn.setOnClickListener(this);

        this.optionFiveBtn = rootView.findViewById(R.id.option_five_btn);
        this.optionFiveBtn.setOnClickListener(this);

        this.optionSixBtn = rootView.findViewById(R.id.option_six_btn);
        this.optionSixBtn.setOnClickListener(this);

        this.optionSevenBtn = rootView.findViewById(R.id.option_seven_btn);
        this.optionSevenBtn.setOnClickListener(this);

        this.optionEightBtn = rootView.findViewById(R.id.option_eight_btn);
        this.optionEightBtn.setOnClickListener(this);

        this.optionNineBtn = rootView.findViewById(R.id.option_nine_btn);
        this.optionNineBtn.setOnClickListener(this);

        // Every new view starts on the home panel; case 0 of setPanelState does not read
        // questions, which are not built yet.
        this.setPanelState(0);
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the count and type choices made on the home panel.
        this.settings.save(this.getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.tab_training_title);
        }
        // Re-reads the stored count so recordSession continues from the latest saved value.
        this.sessionCounter = FeedbackStore.getSessionCount(this.getActivity());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Guards against a callback before onCreate has created settings; ids other than the three
        // count buttons leave the count unchanged.
        if (this.settings == null) {
            return;
        }
        if (checkedId == R.id.questions_10) {
            this.settings.setQuestionCount(10);
        } else if (checkedId == R.id.questions_20) {
            this.settings.setQuestionCount(20);
        } else if (checkedId == R.id.questions_30) {
            this.settings.setQuestionCount(30);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.question_type_letter) {
            this.settings.setLetterEnabled(isChecked);
        } else if (id == R.id.question_type_number) {
            this.settings.setNumberEnabled(isChecked);
        } else if (id == R.id.question_type_symbol) {
            this.settings.setSymbolEnabled(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_btn) {
            // The normal and listening buttons both go through the type check; retry skips it and
            // restarts in the mode of the run just finished.
            this.startIfTypesSelected(true);
            return;
        } else if (id == R.id.listening_btn) {
            this.startIfTypesSelected(false);
            return;
        } else if (id == R.id.exit_btn) {
            this.setPanelState(0);
            return;
        } else if (id == R.id.retry_btn) {
            this.startTraining((this.mode == 1));
            return;
        } else if (id == R.id.play_sound_btn) {
            // Replays the current answer by handing its text to postText, the same path the
            // delayed 1001 message takes.
            this.postText(this.currentAnswer.text);
            return;
        } else if (id == R.id.option_one_btn) {
            // Each option button maps to the item at currentIndex in its own choice list, so what
            // is judged is exactly what showQuestion put on that button.
            this.answerQuestion((MorseItem) this.choicesOne.get(this.currentIndex));
            return;
        } else if (id == R.id.option_two_btn) {
            this.answerQuestion((MorseItem) this.choicesTwo.get(this.currentIndex));
            return;
        } else if (id == R.id.option_three_btn) {
            this.answerQuestion((MorseItem) this.choicesThree.get(this.currentIndex));
            return;
        } else if (id == R.id.option_four_btn) {
            this.answerQuestion((MorseItem) this.choicesFour.get(this.currentIndex));
            return;
        } else if (id == R.id.option_five_btn) {
            this.answerQuestion((MorseItem) this.choicesFive.get(this.currentIndex));
            return;
        } else if (id == R.id.option_six_btn) {
            this.answerQuestion((MorseItem) this.choicesSix.get(this.currentIndex));
            return;
        } else if (id == R.id.option_seven_btn) {
            this.answerQuestion((MorseItem) this.choicesSeven.get(this.currentIndex));
            return;
        } else if (id == R.id.option_eight_btn) {
            this.answerQuestion((MorseItem) this.choicesEight.get(this.currentIndex));
            return;
        } else if (id == R.id.option_nine_btn) {
            this.answerQuestion((MorseItem) this.choicesNine.get(this.currentIndex));
            return;
        }
    }

    private void startIfTypesSelected(boolean normalMode) {
        // At least one type must be enabled; otherwise only a snackbar is shown and no run starts.
        if (!this.settings.isLetterEnabled() && !this.settings.isNumberEnabled() && !this.settings.isSymbolEnabled()) {
            Snackbar.make(this.rootView, R.string.toast_no_question_type_selected, Snackbar.LENGTH_SHORT).show();
            return;
        }
        this.startTraining(normalMode);
    }

    private void startTraining(boolean normalMode) {
        // Questions are built before the panel switch because setPanelState(1) sizes the option
        // areas from questions.size().
        this.buildQuestions();
        if (normalMode) {
            this.mode = 1;
            // Normal mode shows the Morse code; listening mode hides it and relies on the delayed
            // text message sent by showQuestion.
            this.setQuestionHidden(false, true);
        } else {
            this.mode = 2;
            this.setQuestionHidden(true, false);
        }
        this.setPanelState(1);
        this.refreshUi();
    }

    private void buildQuestions() {
        // question type flags: letters 1, numbers 16, symbols 256
        int flags = 0;
        if (this.settings.isLetterEnabled()) {
            flags |= 1;
        }
        if (this.settings.isNumberEnabled()) {
            flags |= 16;
        }
        if (this.settings.isSymbolEnabled()) {
            flags |= 256;
        }
        // The flags combine by OR, so letters plus symbols gives 257 and all three types give 273.
        this.questions = this.getMorseTable().buildFiltered(flags);
        // The pool is shuffled once per run; the choice draws below add their own randomness on
        // top.
        this.shuffleList(this.questions);
        // questionCount may exceed the pool size, for example 30 questions from a small pool,
        // because each question draws its choices independently and items may repeat between
        // questions.
        this.questionCount = this.settings.getQuestionCount();
        this.currentIndex = 0;
        this.correctCount = 0;
        this.wrongCount = 0;
        this.finished = false;
        this.choicesOne = new ArrayList(this.questionCount);
        this.choicesTwo = new ArrayList(this.questionCount);
        this.choicesThree = new ArrayList(this.questionCount);
        this.choicesFour = new ArrayList(this.questionCount);
        this.choicesFive = new ArrayList(this.questionCount);
        this.choicesSix = new ArrayList(this.questionCount);
        this.choicesSeven = new ArrayList(this.questionCount);
        this.choicesEight = new ArrayList(this.questionCount);
        this.choicesNine = new ArrayList(this.questionCount);
        // Score rows from the previous run are dropped so the score list shows only this run.
        this.scoreViews.clear();

        int length = questions.size();
        int index;
        SparseBooleanArray randoms = new SparseBooleanArray(questions.size());
        for (int i = 0; i < this.questionCount; i++) {
            // The used-index set is reset per question, so distinctness holds only among one
            // question's choices.
            randoms.clear();
            // Draws 3, 6 or 9 indices; the thresholds > 6 and > 9 here must match those in
            // showQuestion and setPanelState so that every button reads from a filled list. A pool
            // of 8, for example, gets 6 picks and leaves 2 items unused for that question.
            index = this.pickUniqueIndex(randoms, length);
            this.choicesOne.add(this.questions.get(index));
            index = this.pickUniqueIndex(randoms, length);
            this.choicesTwo.add(this.questions.get(index));
            index = this.pickUniqueIndex(randoms, length);
            this.choicesThree.add(this.questions.get(index));
            if (questions.size() > 6) { // 6 options
                index = this.pickUniqueIndex(randoms, length);
                this.choicesFour.add(this.questions.get(index));
                index = this.pickUniqueIndex(randoms, length);
                this.choicesFive.add(this.questions.get(index));
                index = this.pickUniqueIndex(randoms, length);
                this.choicesSix.add(this.questions.get(index));
            }
            if (questions.size() > 9) { // 9 options
                index = this.pickUniqueIndex(randoms, length);
                this.choicesSeven.add(this.questions.get(index));
                index = this.pickUniqueIndex(randoms, length);
                this.choicesEight.add(this.questions.get(index));
                index = this.pickUniqueIndex(randoms, length);
                this.choicesNine.add(this.questions.get(index));
            }
        }
    }

    private int pickUniqueIndex(SparseBooleanArray randoms, int length) {
        int index;
        do {
            // Draws until it hits an index not yet in randoms, so length must be non-zero and
            // larger than the number of indices already taken. With 9 picks from a pool of 10, the
            // last pick succeeds on each draw with a chance of one in ten.
            index = Math.abs(this.random.nextInt()) % length;
        } while (randoms.get(index));
        // Marks the chosen index so later draws for the same question skip it.
        randoms.append(index, true);
        return index;
    }

    private void shuffleList(ArrayList list) {
        Random random = new Random();
        int size = list.size();
        // Moves a random element to the end size * 5 times, for example 100 moves for a 20-item
        // list; the list must not be empty because the index is taken modulo size.
        int loop = size * 5;
        for (int i = 0; i < loop; i++) {
            int index = Math.abs(random.nextInt()) % size;
            MorseItem item = (MorseItem) list.get(index);
            list.remove(index);
            list.add(item);
        }
    }

    private void refreshUi() {
        this.updateProgress();
        this.showQuestion();
    }

    private void updateProgress() {
        this.progressText.setLength(0);
        // When the run is finished, the banner shows the score as a truncated percentage: 15 of 20
        // gives 75 % and 2 of 30 gives 6 %. Otherwise it shows the 1-based position, such as 3 /
        // 20.
        if (this.finished) {
            if (this.correctCount <= 0) {
                this.progressText.append("0 %");
            } else {
                int percent = (int) ((this.correctCount / (float) this.questionCount) * 100);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                this.progressText.append(String.format(Locale.ENGLISH, "%d %%", percent));
            }
        } else {
            this.progressText.append(this.currentIndex + 1).append(" / ").append(this.questionCount);
        }
        this.titleBanner.setText(this.progressText.toString());
    }

    private void showQuestion() {
        // Buttons beyond the option count keep their old text, since their lists are empty for
        // this run.
        this.optionOneBtn.setText(((MorseItem) this.choicesOne.get(this.currentIndex)).text);
        this.optionTwoBtn.setText(((MorseItem) this.choicesTwo.get(this.currentIndex)).text);
        this.optionThreeBtn.setText(((MorseItem) this.choicesThree.get(this.currentIndex)).text);
        if (this.questions.size() > 6) { // 6 options
            this.optionFourBtn.setText(((MorseItem) this.choicesFour.get(this.currentIndex)).text);
            this.optionFiveBtn.setText(((MorseItem) this.choicesFive.get(this.currentIndex)).text);
            this.optionSixBtn.setText(((MorseItem) this.choicesSix.get(this.currentIndex)).text);
        }
        if (this.questions.size() > 9) { // 9 options
            this.optionSevenBtn.setText(((MorseItem) this.choicesSeven.get(this.currentIndex)).text);
            this.optionEightBtn.setText(((MorseItem) this.choicesEight.get(this.currentIndex)).text);
            this.optionNineBtn.setText(((MorseItem) this.choicesNine.get(this.currentIndex)).text);
        }
        // The answer is chosen when the question is shown, not when the run is built.
        Random random = new Random();
        int rg;
        // The range follows the pool thresholds: more than 9 items give 9 options, 7 to 9 items
        // give 6, and 6 or fewer give 3. A pool of 8, for example, yields an index in 0..5.
        if (this.questions.size() > 9) { // 9 options
            rg = 9;
        } else if (this.questions.size() <= 6) { // 3 options
            rg = 3;
        } else { // 6 options
            rg = 6;
        }
        switch (Math.abs(random.nextInt()) % rg) {
            case 0:
                this.currentAnswer = (MorseItem) this.choicesOne.get(this.currentIndex);
                break;
            case 1:
                this.currentAnswer = (MorseItem) this.choicesTwo.get(this.currentIndex);
                break;
            case 2:
                this.currentAnswer = (MorseItem) this.choicesThree.get(this.currentIndex);
                break;
            case 3:
                this.currentAnswer = (MorseItem) this.choicesFour.get(this.currentIndex);
                break;
            case 4:
                this.currentAnswer = (MorseItem) this.choicesFive.get(this.currentIndex);
                break;
            case 5:
                this.currentAnswer = (MorseItem) this.choicesSix.get(this.currentIndex);
                break;
            case 6:
                this.currentAnswer = (MorseItem) this.choicesSeven.get(this.currentIndex);
                break;
            case 7:
                this.currentAnswer = (MorseItem) this.choicesEight.get(this.currentIndex);
                break;
            // Only index 8 reaches default, since rg is at most 9.
            default:
                this.currentAnswer = (MorseItem) this.choicesNine.get(this.currentIndex);
                break;
        }
        // In listening mode this text is set as well, but the view is invisible.
        this.questionText.setText(this.currentAnswer.morse);

        if (this.mode == 2) {
            // After 250 ms this posts message 1001, which dispatchMessage passes to postText with
            // the answer's text.
            this.uiHandler.sendMessageDelayed(this.uiHandler.obtainMessage(1001, this.currentAnswer.text), 250);
        }
    }

    private void setQuestionHidden(boolean hidden, boolean animate) {
        this.questionHidden = hidden;
        if (this.questionHidden) {
            // INVISIBLE, unlike GONE, keeps the view's space in the layout.
            this.questionText.setVisibility(View.INVISIBLE);
        } else {
            this.questionText.setVisibility(View.VISIBLE);
        }
    }

    private void answerQuestion(MorseItem answer) {
        if (this.finished) {
            return;
        }
        // Null counts as wrong; a correct answer must be the very same object as currentAnswer.
        if (answer != null && answer == this.currentAnswer) {
            this.correctCount++;
        } else {
            this.wrongCount++;
        }
        // The row is recorded before currentIndex moves, while currentAnswer still belongs to the
        // answered question.
        this.addScore(this.currentAnswer, answer);
        // next question
        if (this.currentIndex == this.questionCount - 1) {
            // On the last question currentIndex is not advanced and no new question is shown, so
            // the choice lists are never read past their end.
            this.finished = true;
        } else {
            this.currentIndex++;
            this.showQuestion();
        }
        // Runs after finished is set, so the last answer turns the banner from a position into a
        // percentage.
        this.updateProgress();
        // finished progress
        if (this.finished) {
            this.setPanelState(2);
            this.showScores();
            // The completion count is persisted right away, before the ad check may reset it to 0.
            this.completeCount++;
            AppUtils.setTrainCompleteCount(this.getContext(), this.completeCount);
            this.logTrainingResult(this.questionCount, this.correctCount);
            // The threshold is an absolute count, not a percentage: 8 correct is 80 % of a
            // 10-question run but about 27 % of a 30-question run.
            if (this.mode == 2 && this.correctCount >= 8) {
                this.recordSession();
            }
            this.showInterstitialIfDue();
        }
    }

    private void recordSession() {
        // Requires a listener that reports a signed-in player; otherwise the session count is left
        // untouched.
        if (this.listener == null) {
            return;
        }
        if (!this.listener.isSignedIn()) {
            return;
        }
        // The counter advances and is stored even when no achievement comes back or it was
        // already unlocked; each achievementId is unlocked at most once.
        this.sessionCounter++;
        String achievementId = FeedbackStore.getSessionAchievementId(this.getActivity(), this.sessionCounter);
        FeedbackStore.setSessionCount(this.getActivity(), this.sessionCounter);
        if (achievementId == null) {
            return;
        }
        if (FeedbackStore.isAchievementUnlocked(this.getActivity(), achievementId)) {
            return;
        }
        FeedbackStore.markAchievementUnlocked(this.getActivity(), achievementId);
        this.listener.unlockAchievement(achievementId);
    }

    private void logTrainingResult(int questionCount, int correctCount) {
        if (this.analytics == null) {
            return;
        }
        // Guards the division; percent is truncated like the banner, so 15 of 20 gives 75.
        if (questionCount == 0) {
            return;
        }
        int percent = 0;
        if (correctCount > 0) {
            percent = (int) (((double) correctCount / (double) questionCount) * 100);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("train_result", percent);
        this.analytics.logEvent("training_test", bundle);
    }

    private void loadInterstitialAd() {
        final FullScreenContentCallback callback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Clears the shown ad and loads the next, so at most one interstitial is held at a
                // time.
                interstitialAd = null;
                TrainingFragment.this.loadInterstitialAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }

        };
        InterstitialAd.load(this.getContext(), AppUtils.getFullPageAdUnitId(this.getContext()),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The dismiss callback is attached only once an ad has loaded; on failure
                        // interstitialAd keeps its previous value.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(callback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);
                    }

                });
    }

    private void showInterstitialIfDue() {
        // Shows an ad only after 10 or more finished runs. If no ad is loaded yet, the count keeps
        // growing and the next finished run checks again.
        if (this.completeCount < 10) {
            return;
        }
        if (this.interstitialAd != null) {
            // The count is reset and stored before show, so one ad covers the last 10 or more
            // runs.
            this.completeCount = 0;
            AppUtils.setTrainCompleteCount(this.getContext(), this.completeCount);
            this.interstitialAd.show(this.getActivity());
        }
    }

    private void setPanelState(int state) {
        // Case 0 leaves the visibility of the exam and score panels as it was; only mainPanel,
        // detailPanel and retryBtn change.
        switch (state) {
            case 0: // main
                this.mainPanel.setVisibility(View.VISIBLE);
                this.detailPanel.setVisibility(View.GONE);
                this.retryBtn.setVisibility(View.GONE);
                break;
            case 1: // exam
                this.mainPanel.setVisibility(View.GONE);
                this.detailPanel.setVisibility(View.VISIBLE);
                this.examPanel.setVisibility(View.VISIBLE);
                // Uses the same > 6 and > 9 thresholds as buildQuestions and showQuestion, so
                // questions must already be built.
                this.examMiddleArea.setVisibility(this.questions.size() > 6 ? View.VISIBLE : View.GONE);
                this.examBottomArea.setVisibility(this.questions.size() > 9 ? View.VISIBLE : View.GONE);
                this.scorePanel.setVisibility(View.GONE);
                this.retryBtn.setVisibility(View.GONE);
                break;
            case 2:
                this.mainPanel.setVisibility(View.GONE);
                this.detailPanel.setVisibility(View.VISIBLE);
                this.examPanel.setVisibility(View.GONE);
                this.scorePanel.setVisibility(View.VISIBLE);
                this.retryBtn.setVisibility(View.VISIBLE);
                break;
        }
        this.panelState = state;
    }

    private void showScores() {
        // Clears first so that a retry does not add rows after the previous run's rows.
        this.scoreList.removeAllViews();
        ScoreRow view;
        for (Iterator it = this.scoreViews.iterator(); it.hasNext(); ) {
            view = (ScoreRow) it.next();
            this.scoreList.addView(view);
        }
    }

    private void selectQuestionCount() {
        int count = this.settings.getQuestionCount();
        // Any stored count other than 20 or 30, including 10, checks the 10-question button.
        switch (count) {
            default:
                ((AppCompatRadioButton) this.rootView.findViewById(R.id.questions_10)).setChecked(true);
                break;
            case 20:
                ((AppCompatRadioButton) this.rootView.findViewById(R.id.questions_20)).setChecked(true);
                break;
            case 30:
                ((AppCompatRadioButton) this.rootView.findViewById(R.id.questions_30)).setChecked(true);
                break;
        }
    }

    private void addScore(MorseItem question, MorseItem answer) {
        ScoreRow view = new ScoreRow(this.getActivity());
        // Passes the question's text and Morse code together with the Morse code of the picked
        // item.
        view.setScore(question.text, question.morse, answer.morse);
        this.scoreViews.add(view);
    }

}
