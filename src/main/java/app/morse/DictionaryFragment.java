/*
 * Runs a fill-in-the-blanks quiz. newPuzzle picks a word, hides three of its letters behind '?',
 * and offers eight candidate letters on two rows of four buttons. Taps fill three colored answer
 * slots in order. After each tap the slots are joined and compared with the hidden letters; a
 * match animates the slots and reveals the done button, which logs, scores and deals a new puzzle.
 * The play button toggles the playing flag and hands the word to the inherited tone playback,
 * whose callbacks post their view updates through uiHandler. The score is loaded in onStart and
 * saved, and submitted if it grew, in onStop.
 */
package app.morse;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlanor.tool.morsegen.R;
import com.evlanor.tool.morsegen.widget.DictionaryAnswerView;

import app.feedback.FeedbackStore;
import feedback.FeedbackManager;
import playback.InputListener;

public class DictionaryFragment extends TonePlaybackFragment implements View.OnClickListener, InputListener {
	private FirebaseAnalytics analytics;
	private View rootView;
	private TextView questionView;
	private TextView codeInfoView;
	private DictionaryAnswerView[] answerViews;
	/**
	 * Number of letters masked per puzzle; answerViews always holds three slots, so the two have
	 * to agree.
	 */
	private int answerSlots = 3;
	/**
	 * Next answer slot to fill, kept between 0 and answerSlots; it equals answerSlots once every
	 * slot holds a letter.
	 */
	private int answerIndex;
	private String question;
	private String word;
	/**
	 * Scratch buffer shared by newPuzzle and isAnswerCorrect, each of which resets its length
	 * before use.
	 */
	private StringBuilder answerBuilder = new StringBuilder(32);
	/**
	 * The masked letters in word order; for example "studio" masked as "s?ud??" gives "tio".
	 */
	private String expectedAnswer;
	/**
	 * Volatile so that a read from any thread, such as through isStopped, sees the latest write
	 * from the click and lifecycle handlers.
	 */
	private volatile boolean playing = false;
	private AppCompatImageView deleteButton;
	private AppCompatImageView playButton;
	private AppCompatImageView doneButton;
	private LinearLayout candidatePanelOne;
	private TextView[] candidateButtonsOne;
	private LinearLayout candidatePanelTwo;
	private TextView[] candidateButtonsTwo;
	private TextView dictionaryCountView;
	/**
	 * Eight letters from fillMaskedRandom: the first four label the first row of candidate buttons
	 * and the last four label the second row.
	 */
	private String candidateLetters;
	private int startScore = 0;
	private int score = 0;

	/**
	 * Shared by all eight candidate buttons. Each tap writes the button's letter into the next
	 * slot, then either resolves the puzzle or hides done again, since a tap after a correct
	 * answer overwrites the last slot and can spoil it.
	 */
	private View.OnClickListener candidateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (null == view) {
				return;
			}
			if ((view instanceof TextView)) {
				String text = (String) ((TextView) view).getText();
				DictionaryFragment.this.addAnswerChar(text);
				if (DictionaryFragment.this.isAnswerCorrect()) {
					DictionaryFragment.this.showResolved();
					return;
				}
				DictionaryFragment.this.setDoneVisible(false);
			}
		}
	};

	/**
	 * Scoring runs only while signed in. Each new score can unlock one achievement from
	 * FeedbackStore, which is recorded before the unlock so it is unlocked only once.
	 */
	private void advanceScore() {
		FeedbackManager feedback = this.listener;
		if ((null == feedback) || (!feedback.isSignedIn())) {
			return;
		}
		score = (score + 1);
		String achievementId = FeedbackStore.getScoreAchievementId(getActivity(), score);
		if ((null != achievementId) && (!FeedbackStore.isAchievementUnlocked(getActivity(), achievementId))) {
			FeedbackStore.markAchievementUnlocked(getActivity(), achievementId);
			this.listener.unlockAchievement(achievementId);
		}
	}

	private void setDoneVisible(boolean visible) {
		// Invisible keeps the button's layout space.
		this.doneButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void updateScoreUi() {
		// GONE, unlike the INVISIBLE used for the buttons, frees the count's layout space when the
		// stored preference hides it.
		this.dictionaryCountView.setVisibility(FeedbackStore.isShowDictionaryTestCount(getActivity()) ? View.VISIBLE : View.GONE);
		updateScoreText();
	}

	/**
	 * Must run before showQuestion, which reads question and candidateLetters; onCreate calls it
	 * before any view exists.
	 */
	private void newPuzzle() {
		this.answerIndex = 0;
		this.word = WordPuzzle.randomWord(getActivity());
		this.question = WordPuzzle.maskRandomChars(this.word, this.answerSlots);
		this.candidateLetters = WordPuzzle.fillMaskedRandom(this.word, this.question, 8);
		this.answerBuilder.setLength(0);
		// Collects the letter under each '?' from left to right, the same order in which the
		// answer slots are filled.
		int m = this.word.length();
		int j = 0;
		while (j < m) {
			if ('?' == this.question.charAt(j)) {
				this.answerBuilder.append(this.word.substring(j, j + 1));
			}
			j++;
		}
		this.expectedAnswer = this.answerBuilder.toString();
	}

	private void logTestEvent(int length) {
		if (null == this.analytics) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("question_len", length);
		this.analytics.logEvent("dictionary_test", bundle);
	}

	/**
	 * Once all slots are full, answerIndex stays at answerSlots and each further letter replaces
	 * the last slot, so taps a, b, c, d leave "abd".
	 */
	private void addAnswerChar(String letter) {
		if (this.answerIndex >= this.answerSlots) {
			this.answerIndex = this.answerSlots;
			this.answerViews[(this.answerSlots - 1)].setMessage(letter, true, null);
		} else {
			this.answerViews[this.answerIndex].setMessage(letter, true, null);
			this.answerIndex += 1;
		}
		setDeleteVisible(true);
	}

	/**
	 * Clears every slot and relabels all eight candidates; candidateLetters needs at least eight
	 * characters or substring throws.
	 */
	private void showQuestion() {
		this.questionView.setText(buildQuestionSpans(this.question));
		DictionaryAnswerView[] views = this.answerViews;
		int j = views.length;
		int i = 0;
		while (i < j) {
			views[i].clear(false);
			i += 1;
		}
		i = 0;
		while (i < 4) {
			this.candidateButtonsOne[i].setText(this.candidateLetters.substring(i, i + 1));
			this.candidateButtonsTwo[i].setText(this.candidateLetters.substring(i + 4, i + 5));
			i += 1;
		}
	}

	/**
	 * Any empty slot means the answer is incomplete, so a partial answer is never compared;
	 * otherwise the three slot texts are joined and matched exactly against expectedAnswer.
	 */
	private boolean isAnswerCorrect() {
		this.answerBuilder.setLength(0);
		DictionaryAnswerView[] views = this.answerViews;
		int j = views.length;
		int i = 0;

		for (; i < j; i++) {
			CharSequence message = views[i].getMessage();
			if (TextUtils.isEmpty(message)) {
				return false;
			}
			this.answerBuilder.append(message);
		}

		return this.expectedAnswer.equals(this.answerBuilder.toString());
	}

	private TextView[] createCandidates(LinearLayout panel) {
		TextView[] candidates = new TextView[4];
		int i = 0;
		// Every button gets a 16 dp left margin and the last one also a 16 dp right margin, so the
		// row sits evenly inside the panel.
		int j = AppUtils.dpToPx(16);
		int k = AppUtils.dpToPx(64);
		while (i < 4) {
			TextView candidate = new TextView(getActivity());
			candidate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0F);
			candidate.setTextColor(getActivity().getResources().getColor(R.color.evlanor_primary_text));
			candidate.setGravity(Gravity.CENTER);
			// Width 0 with weight 1 splits the panel width equally among the four buttons; the
			// height is a fixed 64 dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, k, 1.0F);
			if (i == 3) {
				params.rightMargin = j;
			}
			params.leftMargin = j;
			candidate.setLayoutParams(params);
			candidate.setClickable(true);
			candidate.setBackgroundResource(R.drawable.dictionary_candidate_bg);
			candidate.setOnClickListener(this.candidateClickListener);
			candidates[i] = candidate;
			panel.addView(candidate);
			i += 1;
		}
		return candidates;
	}

	/**
	 * With two letters entered, answerIndex drops from 2 to 1 and slot 1 is cleared; at 0, slot 0
	 * is cleared anyway and the index stays 0.
	 */
	private void deleteLastAnswer() {
		if (this.answerIndex <= 0) {
			this.answerIndex = 0;
			this.answerViews[0].clear(false);
		} else {
			this.answerIndex -= 1;
			this.answerViews[this.answerIndex].clear(false);
		}
		// Delete stays visible while any letter remains; done always hides because the answer is
		// now incomplete.
		setDeleteVisible(this.answerIndex > 0);
		setDoneVisible(false);
	}

	private AdSize getAdSize() {
		// Screen width in dp, e.g. 1080 pixels at density 3.0 gives 360, the width the adaptive
		// banner size is asked for.
		int i = (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getActivity(), i);
	}

	private SpannableStringBuilder buildQuestionSpans(String text) {
		ForegroundColorSpan firstSpan = new ForegroundColorSpan(getResources().getColor(R.color.dictionary_answer1_color));
		ForegroundColorSpan secondSpan = new ForegroundColorSpan(getResources().getColor(R.color.dictionary_answer2_color));
		ForegroundColorSpan thirdSpan = new ForegroundColorSpan(getResources().getColor(R.color.dictionary_answer3_color));
		// Spans are laid over the question text so each '?' carries the same color as the slot
		// that answers it.
		SpannableStringBuilder builder = new SpannableStringBuilder(this.question);
		int i = 0;
		int j = 0;
		while (j < text.length()) {
			ForegroundColorSpan span;
			// The nth '?' gets the nth answer color, matching the slot colors set in onViewCreated. A fourth
			// or later mask reuses the third color.
			if ('?' == this.question.charAt(j)) {
				switch (i) {
					default:
						span = thirdSpan;
						break;
					case 0:
						span = firstSpan;
						break;
					case 1:
						span = secondSpan;
						break;
				}
				builder.setSpan(span, j, j + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				i += 1;
			}
			j += 1;
		}
		return builder;
	}

	private void loadBannerAd() {
		LinearLayout adLayout = this.rootView.findViewById(R.id.ad_layout);
		AdView adView = new AdView(getActivity());
		adView.setAdUnitId(AppUtils.getBannerAdUnitId(getActivity()));
		adLayout.addView(adView);
		AdRequest request = new AdRequest.Builder().build();
		// The view is attached to ad_layout and sized before loadAd is called.
		adView.setAdSize(getAdSize());
		adView.loadAd(request);
	}

	/**
	 * Clears playing first so isStopped reports stopped before the puzzle changes, then hides both
	 * action buttons and shows a fresh puzzle.
	 */
	private void resetGame() {
		this.playing = false;
		setPlayIcon(this.playing);
		updateScoreText();
		setDoneVisible(false);
		setDeleteVisible(false);
		newPuzzle();
		showQuestion();
	}

	private void showResolved() {
		setDoneVisible(true);
		DictionaryAnswerView[] views = this.answerViews;
		int j = views.length;
		int i = 0;
		while (i < j) {
			views[i].playAnimator(R.animator.resolved_animation);
			i += 1;
		}
	}

	private void updateScoreText() {
		FeedbackManager feedback = this.listener;
		// Signed out, the count text is left unchanged.
		if ((null == feedback) || (!feedback.isSignedIn())) {
			return;
		}
		this.dictionaryCountView.setText("" + score);
	}

	private void setPlayIcon(boolean playing) {
		if (playing) {
			this.playButton.setImageResource(R.drawable.ic_stop_white_36dp);
			return;
		}
		this.playButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
	}

	private void setDeleteVisible(boolean visible) {
		this.deleteButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		// Needed for onCreateOptionsMenu to be called.
		setHasOptionsMenu(true);
		// The puzzle exists before the view does, so onViewCreated can display it; resetGame
		// replaces it later.
		newPuzzle();
		this.analytics = FirebaseAnalytics.getInstance(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Item id 2 is the one onOptionsItemSelected handles to start a new puzzle.
		MenuItem item = menu.add(0, 2, 0, "Refresh");
		item.setIcon(R.drawable.ic_refresh_white_24dp);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
		this.rootView = inflater.inflate(R.layout.fragment_dictionary, container, false);
		this.questionView = this.rootView.findViewById(R.id.question);
		this.codeInfoView = this.rootView.findViewById(R.id.code_info);
		this.dictionaryCountView = this.rootView.findViewById(R.id.dictionary_count);
		this.answerViews = new DictionaryAnswerView[3];
		this.answerViews[0] = this.rootView.findViewById(R.id.answer_1);
		this.answerViews[1] = this.rootView.findViewById(R.id.answer_2);
		this.answerViews[2] = this.rootView.findViewById(R.id.answer_3);
		this.candidatePanelOne = this.rootView.findViewById(R.id.candidate_panel_one);
		this.candidatePanelTwo = this.rootView.findViewById(R.id.candidate_panel_two);
		this.candidateButtonsOne = createCandidates(this.candidatePanelOne);
		this.candidateButtonsTwo = createCandidates(this.candidatePanelTwo);
		this.deleteButton = this.rootView.findViewById(R.id.delete);
		this.deleteButton.setOnClickListener(this);
		this.playButton = this.rootView.findViewById(R.id.play);
		this.playButton.setOnClickListener(this);
		this.doneButton = this.rootView.findViewById(R.id.done);
		this.doneButton.setOnClickListener(this);
		setDeleteVisible(false);
		setDoneVisible(false);
		loadBannerAd();
		return this.rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (2 != item.getItemId()) {
			return false;
		}
		resetGame();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// From here isStopped reports true.
		this.playing = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if ((getActivity() instanceof androidx.appcompat.app.AppCompatActivity)) {
			((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.tab_dictionary_title);
		}
		// Refreshes the icon, since onPause may have cleared playing while the button still showed
		// stop.
		setPlayIcon(this.playing);
		updateScoreUi();
	}

	@Override
	public void onPlaybackFinished() {
		// The flag changes at once, while the view updates go through uiHandler as message 1001,
		// which dispatchMessage handles by clearing the code text and restoring the play icon.
		this.playing = false;
		this.uiHandler.sendEmptyMessage(1001);
	}

	@Override
	public void onStart() {
		super.onStart();
		// startScore keeps the score from this point, so onStop submits only a gain.
		int i = FeedbackStore.getScore(getActivity());
		this.score = i;
		this.startScore = i;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saved on every stop, signed in or not.
		FeedbackStore.saveScore(getActivity(), this.score);
		FeedbackManager feedback = this.listener;
		// The leaderboard receives the score only if it rose since onStart.
		if ((null != feedback) && (this.score > this.startScore)) {
			feedback.submitScore(getString(R.string.leaderboard_top_dictionary_testers), this.score);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);
		// These colors line up with the three span colors used by buildQuestionSpans for the
		// matching '?'.
		this.answerViews[0].setMessageColor(getResources().getColor(R.color.dictionary_answer1_color));
		this.answerViews[1].setMessageColor(getResources().getColor(R.color.dictionary_answer2_color));
		this.answerViews[2].setMessageColor(getResources().getColor(R.color.dictionary_answer3_color));
		// Registers this fragment for the player's callbacks, such as onPlaybackFinished and
		// onSymbol.
		getTonePlayer().setListener(this);
		// Shows the current puzzle, made in onCreate or by the latest resetGame.
		showQuestion();
	}

	@Override
	protected void dispatchMessage(Message message) {
		int i = message.what;
		// Every other message goes to the inherited handling.
		if (i != 1001) {
			super.dispatchMessage(message);
			return;
		}
		this.codeInfoView.setText("");
		setPlayIcon(this.playing);
	}

	@Override
	public boolean isStopped() {
		return !this.playing;
	}

	@Override
	protected void onStringMessage(int index, int letterInWord, String text) {
		this.codeInfoView.setText(text);
	}

	@Override
	public void onSymbol(int index, int letterInWord, int[] code) {
		String text;
		// index is a position in question, which has the word's length, so a masked letter shows
		// "?" instead of its code and the answer stays hidden.
		if ('?' == this.question.charAt(index)) {
			text = "?";
		} else {
			// A builder of its own, so the UI thread's answerBuilder is never touched here.
			text = AppUtils.toMorseString(code);
		}
		// obtainMessage puts index and letterInWord in arg1 and arg2 and the text in obj.
		this.uiHandler.sendMessage(this.uiHandler.obtainMessage(101, index, letterInWord, text));
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.delete) {
			deleteLastAnswer();
			return;
		}
		if (i == R.id.play) {
			// Turning play off only flips the flag, which isStopped then reports; turning it on
			// passes the whole word, masked letters included, to postText.
			this.playing = (!this.playing);
			setPlayIcon(this.playing);
			if (this.playing) {
				postText(this.word);
			}
			return;
		}
		if (i == R.id.done) {
			// The score only advances through done, and done is made visible only by showResolved
			// after a correct answer.
			logTestEvent(this.word.length());
			advanceScore();
			resetGame();
		}
	}
}
