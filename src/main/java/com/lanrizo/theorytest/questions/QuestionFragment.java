/*
 * Shows one multiple-choice question with its answer rows, records which answers the user taps,
 * and reports the outcome to the hosting activity through Listener. Each tap goes through a single
 * click listener that animates the tapped row, then computes and saves a streak index and a
 * result, and finally toggles the answer in clickedAnswers, so the earlier steps see the list
 * without the current tap. With showResultsInstantly, the rows turn green or red once the required
 * number of answers is picked, every row is disabled and the explanation card appears. Otherwise
 * only filled squares are shown, and reaching the count schedules autoAdvanceTask. The tapped
 * answer ids travel through the arguments Bundle at creation and through the saved state
 * afterwards, and onCreateView rebuilds the same visual state from them.
 */
package com.lanrizo.theorytest.questions;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.auxiliary.label.LabeledLinearLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Answer;
import model.Question;

public class QuestionFragment extends Fragment {
	/**
	 * Set in onAttach only when attached to an Activity and cleared in onDetach; every save and
	 * navigation call goes through it.
	 */
	private Listener listener;
	private Question question;
	/**
	 * One inflated item_answer row per answer, filled in onCreateView; the click listener searches
	 * it in reverse to find which answer a tapped view belongs to.
	 */
	private HashMap<Answer, View> answerViews;
	/**
	 * Answers currently selected, in tap order; restored from ids in onCreateView and written back
	 * as ids in onSaveInstanceState.
	 */
	private List<Answer> clickedAnswers;
	/**
	 * Every answer whose isCorrect is true; its size is the number of answers the user must
	 * select.
	 */
	private List<Answer> correctAnswers;
	/**
	 * Red and green resource colours made about 80% opaque in onCreate, used for wrong and correct
	 * rows.
	 */
	private int wrongColor;
	private int correctColor;
	private int cellTextColor;
	private int cellBackground;
	/**
	 * Read from the arguments with a default of true; chooses between instant marking and silent
	 * selection with auto-advance.
	 */
	private boolean showResultsInstantly;
	/**
	 * Looked up only when showResultsInstantly is true, so they stay null otherwise.
	 */
	private TextView dvsaExplanationTextView;
	private CardView dvsaExplanationCard;
	private ScrollView scrollView;
	private View contentView;
	/**
	 * Window y of the activity content view, captured once by a layout listener in instant mode
	 * only; it stays 0 when showResultsInstantly is false.
	 */
	private int contentTop;
	private int selectedColor;
	private LabeledLinearLayout labeledLayout;

	/**
	 * Removes a pending autoAdvanceTask from the view's handler queue, where the click listener
	 * posts it with view.postDelayed; with nothing pending it has no effect.
	 */
	public void cancelAutoAdvance() {
		getView().getHandler().removeCallbacks(autoAdvanceTask);
	}

	/**
	 * Shown when the user taps more answers than a multi-answer question allows; OK only
	 * dismisses.
	 */
	private AlertDialog buildSelectCountDialog(int correctAnswersCount) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("Select " + correctAnswersCount + " answers")
				.setMessage(R.string.deselect_some_answers)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).create();
		// The positive button exists only once the dialog is shown, so its text colour is applied
		// in the show listener rather than right after create().
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
			}
		});
		return alertDialog;
	}
	
	/**
	 * Same dialog shape as buildSelectCountDialog, with the question's explanation as its message.
	 */
	private AlertDialog buildExplanationDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("DVSA explanation")
				.setMessage(question.getDvsaExplanation())
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				}).create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
			}
		});
		return alertDialog;
	}
	
	/**
	 * Returns true for an empty list as well, since no element can fail the check.
	 */
	private boolean areAllCorrect(List<Answer> answers) {
		for (Answer answer : answers) {
			if (!answer.isCorrect()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Matches by equals, the same test List.contains uses elsewhere in this class.
	 */
	private boolean containsClickedAnswer(Answer answer) {
		for (Answer clickedAnswer : clickedAnswers) {
			if (clickedAnswer.equals(answer)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Posted 900 ms after the last required answer is tapped in non-instant mode; the isVisible
	 * check keeps a fragment that is no longer shown from moving the host to the next question.
	 */
	Runnable autoAdvanceTask = new Runnable() {
		@Override
		public void run() {
			if (isVisible()) {
				listener.onNextQuestion(question.getId(), question.getName());
			}
		}
	};

	/**
	 * Looks only at answers tapped earlier, not at the one being tapped now; the click listener
	 * checks that one separately.
	 */
	private boolean hasIncorrectAnswer() {
		for (Answer answer : clickedAnswers) {
			if (!answer.isCorrect()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Iterates a HashMap, so with several correct answers the returned row is whichever comes
	 * first in hash order, not the first on screen. Throws when the question has no correct
	 * answer.
	 */
	public View findCorrectAnswerView() {
		for (Map.Entry<Answer, View> answerViewEntry : answerViews.entrySet()) {
			if (answerViewEntry.getKey().isCorrect()) {
				return answerViewEntry.getValue();
			}
		}
		throw new RuntimeException("No correct answer");
	}

	/**
	 * In instant mode with a complete answer the card is already visible, so it is scrolled into
	 * view and flashed. In every other case the explanation appears in a dialog.
	 */
	public void highlightExplanation() {
		if (showResultsInstantly) {
			if (clickedAnswers.size() == correctAnswers.size()) {
				final int[] coordinates = new int[2];
				dvsaExplanationCard.getLocationInWindow(coordinates);
				// The card's window y minus the content top gives its offset from the top of the
				// visible area, and adding the current scroll gives the absolute scroll position
				// that puts it there. Example: card at window y 900, contentTop 80, scrollY 200
				// gives 1020.
				final int shouldScrollYTo = coordinates[1] - contentTop
						+ scrollView.getScrollY();
				// Posting defers the smooth scroll to a later pass of the view's message queue.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(scrollView.getScrollX(),
								shouldScrollYTo);
					}
				});

				// Five evenly spaced keyframes over 1000 ms: the card holds its normal background
				// for 250 ms, fades to the highlight colour, holds it for 250 ms, then fades back.
				ObjectAnimator cardAnimator = ObjectAnimator.ofObject(dvsaExplanationCard,
						"backgroundColor", new ArgbEvaluator(), cellBackground,
						cellBackground, Color.parseColor("#ffee58"),
						Color.parseColor("#ffee58"), cellBackground);
				cardAnimator.setDuration(1000);
				cardAnimator.start();
			} else {
				// not all answers given yet: show the explanation in a dialog
				buildExplanationDialog().show();
			}
		} else {
			buildExplanationDialog().show();
		}
	}

	/**
	 * Scrolls so the row of a correct answer sits at the top of the content area, then runs
	 * whenFinished 150 ms after the smooth scroll starts.
	 */
	public void scrollToCorrectAnswer(final Runnable whenFinished) {
		// scrollView may not be set yet: report it and look it up again
		if (scrollView == null) {
			// Crash logging happens only when the stored preference allows it; it defaults to
			// enabled.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"app_settings",
					Activity.MODE_PRIVATE);
			if (sp.getBoolean(
					"crash_reports_enabled_current_value", true)) {
				FirebaseCrashlytics
						.getInstance()
						.log("scrollToCorrectAnswer: globalScrollView == null");
			}
			scrollView = getView().findViewById(
					R.id.global_scrollview);
		}

		// Throws if no answer is marked correct.
		View correctAnswerView = findCorrectAnswerView();

		final int[] coordinates = new int[2];
		correctAnswerView.getLocationInWindow(coordinates);
		// Same offset arithmetic as highlightExplanation; contentTop is 0 here unless
		// showResultsInstantly is true.
		final int shouldScrollYTo = coordinates[1] - contentTop
				+ scrollView.getScrollY();
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(scrollView.getScrollX(),
						shouldScrollYTo);

				// The 150 ms delay is counted from when the scroll begins, not from when it ends.
				scrollView.postDelayed(whenFinished, 150);
			}
		});

	}

	/**
	 * Keeps a signed streak: positive values count consecutive correct answers and negative values
	 * count consecutive wrong ones, and a change of outcome restarts the streak at 1 or -1.
	 * Examples: 3 with a correct answer gives 4; -2 with a correct answer gives 1; 0 with a
	 * correct answer gives 1; 3 with a wrong answer gives -1; -2 with a wrong answer gives -3.
	 */
	public static int computeNextIndex(int index, boolean isAnsweredCorrectly) {
		if (isAnsweredCorrectly) {
			if (index < 0) {
				return 1;
			} else {
				return index + 1;
			}
		} else {
			if (index > 0) {
				return -1;
			} else {
				return index - 1;
			}
		}
	}

	/**
	 * labeledLayout is null before onCreateView, in which case the call does nothing.
	 */
	public void setLabelVisible(boolean value) {
		if (labeledLayout != null) {
			labeledLayout.setLabelVisible(value);
		}
	}

	/**
	 * Draws the cross in two strokes: the second stroke's drawable replaces the first 350 ms
	 * later, and only if the fragment is still visible.
	 */
	public void animateCross(final ImageView answerSquare) {
		AnimatedVectorDrawableCompat crossAvd = AnimatedVectorDrawableCompat
				.create(getActivity(), R.drawable.avd_cross_first_line);
		answerSquare.setImageDrawable(crossAvd);
		crossAvd.start();

		answerSquare.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isVisible()) {
					AnimatedVectorDrawableCompat crossAvd2 = AnimatedVectorDrawableCompat
							.create(getActivity(),
									R.drawable.avd_cross_second_line);
					answerSquare.setImageDrawable(crossAvd2);
					crossAvd2.start();
				}
			}
		}, 350);
	}

	/**
	 * Each animate method creates a fresh drawable and starts it at once, replacing whatever image
	 * the square showed.
	 */
	public void animateFillingSquare(ImageView answerSquare) {
		AnimatedVectorDrawableCompat fillingAvd = AnimatedVectorDrawableCompat
				.create(getActivity(), R.drawable.avd_filling_square);
		answerSquare.setImageDrawable(fillingAvd);
		fillingAvd.start();
	}

	/**
	 * Used for correct rows when some given answer is wrong, alongside the 1000 ms colour fades;
	 * animateTick goes with the faster 400 ms fades.
	 */
	public void animateSlowTick(ImageView answerSquare) {
		AnimatedVectorDrawableCompat slowTickAvd = AnimatedVectorDrawableCompat
				.create(getActivity(), R.drawable.avd_slow_tick);
		answerSquare.setImageDrawable(slowTickAvd);
		slowTickAvd.start();
	}

	public void animateTick(ImageView answerSquare) {
		AnimatedVectorDrawableCompat tickAvd = AnimatedVectorDrawableCompat
				.create(getActivity(), R.drawable.avd_tick);
		answerSquare.setImageDrawable(tickAvd);
		tickAvd.start();
	}

	/**
	 * The ids are unboxed into a long[] for putLongArray; a null list stays null, and onCreateView
	 * then restores no selection.
	 */
	public static QuestionFragment newInstance(Question question,
			List<Long> clickedAnswerIds, boolean showResultsInstantly) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("question_arg", question);
		long[] values;
		if (clickedAnswerIds != null) {
			values = new long[clickedAnswerIds.size()];
			for (int i = 0; i < clickedAnswerIds.size(); ++i) {
				values[i] = clickedAnswerIds.get(i);
			}
		} else {
			values = null;
		}
		arguments.putLongArray("clicked_answers_ids", values);
		arguments.putBoolean("show_results_instantly", showResultsInstantly);

		QuestionFragment f = new QuestionFragment();
		f.setArguments(arguments);
		return f;
	}

	/**
	 * Leaves out the ids key entirely, so getLongArray returns null in onCreateView and no answer
	 * starts selected.
	 */
	public static QuestionFragment newInstanceWithoutAnswers(Question question,
			boolean showResultsInstantly) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("question_arg", question);
		arguments.putBoolean("show_results_instantly", showResultsInstantly);

		QuestionFragment f = new QuestionFragment();
		f.setArguments(arguments);
		return f;
	}

	/**
	 * Implemented by the host activity; questionNumber receives question.getName(). onIndexSaved
	 * gets the streak value from computeNextIndex, and onResultSaved gets 1 for correct, -1 for
	 * wrong and 0 when a non-instant answer is deselected.
	 */
	public interface Listener {
		void onNextQuestion(final long questionId, String questionNumber);
		void onAnswersChanged(final long questionId, final String questionNumber,
				List<Answer> clickedAnswers);
		void onIndexSaved(final long questionId, String questionNumber,
				int categoryIndex);
		void onResultSaved(final long questionId, String questionNumber,
				int correct);
	}

	/**
	 * A host Activity that does not implement Listener fails here with a ClassCastException; a
	 * non-Activity context leaves listener null.
	 */
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof Activity) {
			listener = (Listener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onCreate runs before onCreateView, so the question and the colours are ready when the
		// views are built.
		question = getArguments().getParcelable("question_arg");
		showResultsInstantly = getArguments().getBoolean(
				"show_results_instantly", true);

		cellTextColor = AppUtils.getColorFromAttr(getActivity(),
				R.attr.cellTextColor);

		cellBackground = AppUtils.getColorFromAttr(getActivity(),
				R.attr.cellBackground);

		wrongColor = ContextCompat.getColor(getActivity(), R.color.compatibleRedColor);
		// 204 of 255 makes the colour about 80% opaque.
		wrongColor = ColorUtils.setAlphaComponent(wrongColor, 204);
		correctColor = ContextCompat.getColor(getActivity(), R.color.compatibleGreenColor);
		correctColor = ColorUtils.setAlphaComponent(correctColor, 204);
		selectedColor = AppUtils.getColorFromAttr(getActivity(),
				R.attr.cellSelectedColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(
				R.layout.fragment_question_extended, container, false);

		// Rebuilt on each onCreateView, so it always maps to the rows currently inflated.
		answerViews = new HashMap<Answer, View>();

		// setting the question image (if it is nonempty)
		ImageView questionImageView = view
				.findViewById(R.id.question_imageview);
		// Without an image name the image view is GONE and takes no space.
		if (TextUtils.isEmpty(question.getImageName())) {
			questionImageView.setVisibility(View.GONE);
		} else {
			questionImageView.setVisibility(View.VISIBLE);
			// The image name is lowercased and resolved to a drawable id by name at run time.
			questionImageView.setImageResource(getResources().getIdentifier(
					question.getImageName().toLowerCase(), "drawable",
					getActivity().getPackageName()));
		}

		// setting question text
		String questionText = question.getText();
		TextView questionTextView = view
				.findViewById(R.id.question_content_textview);
		questionTextView.setText(questionText);

		labeledLayout = view
				.findViewById(R.id.labeledlinearlayout);
		// The label's visibility comes from the question and can later be changed through
		// setLabelVisible.
		labeledLayout.setLabelVisible(question.isLabelVisible());

		// Starts empty here and is filled from saved ids near the end of this method.
		clickedAnswers = new ArrayList<Answer>();
		final List<Answer> answers = question.getAnswers();

		correctAnswers = new ArrayList<Answer>();
		for (Answer a : answers) {
			if (a.isCorrect()) {
				correctAnswers.add(a);
			}
		}

		final int correctAnswersCount = correctAnswers.size();

		// The hint appears only for multi-answer questions; with one correct answer it keeps the
		// visibility the layout gives it.
		if (correctAnswersCount > 1) {
			TextView tv = view
					.findViewById(R.id.choose_answers_textview);
			tv.setVisibility(View.VISIBLE);
			tv.setText("Choose " + correctAnswersCount + " answers");
		}

		// Runs four steps in order for one tap: visual feedback, saving index and result, locking
		// rows and showing the explanation in instant mode, and finally updating clickedAnswers.
		// Every size()+1 test before the last step counts the tap being handled, since the list
		// does not contain it yet.
		View.OnClickListener answerOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Answer clickedAnswerObject = null;

				// Reverse lookup from the tapped view to its answer; a view missing from the map
				// makes it throw below.
				for (Map.Entry<Answer, View> entry : answerViews.entrySet()) {
					if (v.equals(entry.getValue())) {
						clickedAnswerObject = entry.getKey();
					}
				}

				if (clickedAnswerObject == null) {
					throw new RuntimeException("clickedAnswerObject == null");
				}

				// Instant mode: colours reveal right and wrong answers once the required number is
				// reached.
				if (showResultsInstantly) {
					if (containsClickedAnswer(clickedAnswerObject)) {
						// deselecting: restoring the default background
						TypedValue outValue = new TypedValue();
						getContext().getTheme()
								.resolveAttribute(
										androidx.appcompat.R.attr.selectableItemBackground,
										outValue, true);
						// The theme's selectableItemBackground replaces the selected colour set by
						// an earlier tap.
						v.setBackgroundResource(outValue.resourceId);
					} else {
						// the last required answer is being selected
						if (clickedAnswers.size() + 1 == correctAnswersCount) {
							// hasIncorrectAnswer skips the current tap, so its own isCorrect is
							// checked too; both must pass for the all-green branch.
							if (clickedAnswerObject.isCorrect() && !hasIncorrectAnswer()) {
								// all given answers are correct: green backgrounds with ticks
								List<Answer> answerObjectsOfItemsToAnimate = new ArrayList<Answer>();
								
								for (Answer clickedAnswer : clickedAnswers) {
									answerObjectsOfItemsToAnimate.add(clickedAnswer);
								}
								
								answerObjectsOfItemsToAnimate.add(clickedAnswerObject);
								
								for (Answer answerObjectOfItemToAnimate : answerObjectsOfItemsToAnimate) {
									View viewToAnimate = answerViews.get(answerObjectOfItemToAnimate);

									// Rows tapped earlier fade from the selected colour, and the
									// current row fades from the plain cell background.
									int startColor = clickedAnswers
											.contains(answerObjectOfItemToAnimate) ? selectedColor
											: cellBackground;

									int endColor = correctColor;

									ObjectAnimator anim = ObjectAnimator
											.ofObject(viewToAnimate,
													"backgroundColor",
													new ArgbEvaluator(),
													startColor, endColor);
									anim.setDuration(400);
									anim.start();

									// Text turns white so it stays readable on the green
									// background.
									ObjectAnimator animator1 = ObjectAnimator
											.ofObject(
													(TextView) viewToAnimate
															.findViewById(R.id.answer_textview),
													"textColor",
													new ArgbEvaluator(),
													cellTextColor, Color.WHITE);

									animator1.setDuration(400);
									animator1.start();

									ImageView answerSquare = viewToAnimate
											.findViewById(R.id.answer_square);
									animateTick(answerSquare);									
								}
							} else {
								// some given answer is incorrect: backgrounds with crosses or ticks
								List<Answer> answerObjectsOfItemsToAnimate = new ArrayList<Answer>();
								
								for (Answer clickedAnswer : clickedAnswers) {
									answerObjectsOfItemsToAnimate.add(clickedAnswer);
								}
								
								answerObjectsOfItemsToAnimate.add(clickedAnswerObject);
								
								for (Answer answerObjectOfItemToAnimate : answerObjectsOfItemsToAnimate) {
									View viewToAnimate = answerViews.get(answerObjectOfItemToAnimate);

									int startColor = clickedAnswers
											.contains(answerObjectOfItemToAnimate) ? selectedColor
											: cellBackground;

									// Correct rows end green and wrong rows red; only tapped rows
									// are included here, and unpicked correct rows are handled by
									// the delayed task below.
									int endColor = answerObjectOfItemToAnimate.isCorrect() ? correctColor : wrongColor;

									ObjectAnimator anim = ObjectAnimator
											.ofObject(viewToAnimate,
													"backgroundColor",
													new ArgbEvaluator(),
													startColor, endColor);
									anim.setDuration(1000);
									anim.start();

									ObjectAnimator animator1 = ObjectAnimator
											.ofObject(
													(TextView) viewToAnimate
															.findViewById(R.id.answer_textview),
													"textColor",
													new ArgbEvaluator(),
													cellTextColor, Color.WHITE);

									animator1.setDuration(1000);
									animator1.start();

									ImageView answerSquare = viewToAnimate
											.findViewById(R.id.answer_square);

									if (answerObjectOfItemToAnimate.isCorrect()) {
										animateSlowTick(answerSquare);
									} else {
										animateCross(answerSquare);
									}
								}

								// A final copy is needed because the Runnable captures it and
								// clickedAnswerObject is reassigned in the lookup loop.
								final Answer lastClickedAnswerObject = clickedAnswerObject;
								
								// then tick the correct answers which were not selected
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Ticks correct answers the user did not pick, 700 ms
										// after the crosses start; isVisible stops it once the
										// fragment is no longer shown.
										if (isVisible()) {
											for (Answer correct : correctAnswers) {
												if (!clickedAnswers
														.contains(correct)
														&& !correct
																.equals(lastClickedAnswerObject)) {
													ImageView otherAnswerSquare = answerViews
															.get(correct)
															.findViewById(
																	R.id.answer_square);
													animateTick(otherAnswerSquare);
												}
											}
										}
									}
								}, 700);
							}
						} else {
							// Not yet the last required answer: the row only fades to the selected
							// colour.
							ObjectAnimator anim = ObjectAnimator.ofObject(v,
									"backgroundColor", new ArgbEvaluator(),
									cellBackground, selectedColor);
							anim.setDuration(400);
							anim.start();
						}
					}
				} else {
					// Non-instant mode: only the square shows a selection, and nothing is marked
					// right or wrong.
					if (containsClickedAnswer(clickedAnswerObject)) {
						// deselecting: clearing the square; an incomplete answer does not advance
						cancelAutoAdvance();
						ImageView answerSquare = v
								.findViewById(R.id.answer_square);
						answerSquare.setImageResource(android.R.color.transparent);
					} else {
						// adding item to selected items
						if (clickedAnswers.size() + 1 > correctAnswersCount) {
							// canceling auto advancing
							cancelAutoAdvance();

							// Multi-answer questions refuse the extra tap through this dialog and
							// the early return further down; single-answer questions move the
							// selection instead.
							if (correctAnswersCount != 1) {
								// not single answer question
								buildSelectCountDialog(correctAnswersCount).show();
							} else {
								// With one correct answer, reaching this branch means exactly one
								// answer was selected before; any other count throws.
								if (clickedAnswers.size() != 1) {
									throw new RuntimeException(
											"clickedAnswersList.size() != 1");
								} else {
									// moving the selection from the earlier answer
									Answer earlierAnswer = clickedAnswers.get(0);
									View earlierItemView = answerViews.get(earlierAnswer);
									ImageView answerSquare0 = earlierItemView
											.findViewById(R.id.answer_square);
									answerSquare0
											.setImageResource(android.R.color.transparent);

									ImageView answerSquare = v
											.findViewById(R.id.answer_square);
									animateFillingSquare(answerSquare);
								}
							}
						} else if (clickedAnswers.size() + 1 == correctAnswersCount) {
							// selecting the last required answer

							ImageView answerSquare = v
									.findViewById(R.id.answer_square);
							// The filled square is shown first. The move to the next question
							// happens 900 ms later unless another click cancels it.
							animateFillingSquare(answerSquare);

							// auto advance
							view.postDelayed(autoAdvanceTask, 900);
						} else {
							// Neither the last nor an extra answer: only the square is filled.
							ImageView answerSquare = v
									.findViewById(R.id.answer_square);
							animateFillingSquare(answerSquare);
						}
					}
				}
				/*-------------------------------*/

				if (showResultsInstantly) {
					// Scores only when this tap completes the answer; deselecting, or tapping
					// before that point, saves nothing.
					if (!containsClickedAnswer(clickedAnswerObject)) {
						if (clickedAnswers.size() + 1 == correctAnswersCount) {
							// indexOfLastCorrectAnswer is 1 if all given
							// answers are correct, -1 otherwise
							int indexOfLastCorrectAnswer;
							int next;
							
							List<Answer> allGivenAnswers = new ArrayList<Answer>();
							for (Answer a : clickedAnswers) {
								allGivenAnswers.add(a);
							}
							
							allGivenAnswers.add(clickedAnswerObject);
							
							// Example: two correct answers, an earlier correct tap and a wrong tap
							// now give result -1 and, from index 2, a next index of -1.
							if (areAllCorrect(allGivenAnswers)) {
								indexOfLastCorrectAnswer = 1;
								next = computeNextIndex(question.getIndex(),
										true);
							} else {
								indexOfLastCorrectAnswer = -1;
								next = computeNextIndex(question.getIndex(),
										false);
							}
							listener.onIndexSaved(question.getId(),
									question.getName(), next);
							listener.onResultSaved(question.getId(),
									question.getName(), indexOfLastCorrectAnswer);
							// The local question keeps the new index, so a later computation in
							// this fragment starts from it.
							question.setIndex(next);
						}
					}
				} else if (containsClickedAnswer(clickedAnswerObject)) {
					// deselecting keeps the index and resets the result
					int index = question.getIndex();
					// The unchanged index is saved with result 0, neither correct nor wrong.
					listener.onIndexSaved(question.getId(), question.getName(),
							index);
					listener.onResultSaved(question.getId(), question.getName(),
							0);
				} else {
					// A tap beyond the count: only single-answer questions rescore, while
					// multi-answer taps are refused later.
					if (clickedAnswers.size() + 1 > correctAnswersCount) {
						if (correctAnswersCount == 1) {
							// single answer question: the new choice replaces the old one
							int indexOfLastCorrectAnswer;
							int index;
							if (clickedAnswerObject.isCorrect()) {
								indexOfLastCorrectAnswer = 1;
								// question.setIndex is not called in non-instant mode, so
								// switching the single answer again recomputes from the same
								// stored index. Example: at index 2 a wrong pick saves -1, and
								// switching to the correct pick then saves 3.
								index = computeNextIndex(question.getIndex(),
										true);
							} else {
								indexOfLastCorrectAnswer = -1;
								index = computeNextIndex(question.getIndex(),
										false);
							}
							listener.onIndexSaved(question.getId(),
									question.getName(), index);
							listener.onResultSaved(question.getId(),
									question.getName(), indexOfLastCorrectAnswer);
						}
					} else if (clickedAnswers.size() + 1 >= correctAnswersCount) {
						// all required answers are given now

						// indexOfLastCorrectAnswer is 1 if all given
						// answers are correct, -1 otherwise
						int indexOfLastCorrectAnswer;
						int index;
						List<Answer> allGivenAnswers = new ArrayList<Answer>();
						for (Answer a : clickedAnswers) {
							allGivenAnswers.add(a);
						}

						allGivenAnswers.add(clickedAnswerObject);
						// Same rule as the instant branch: every given answer, this tap included,
						// must be correct for result 1.
						if (areAllCorrect(allGivenAnswers)) {
							indexOfLastCorrectAnswer = 1;
							index = computeNextIndex(question.getIndex(), true);
						} else {
							indexOfLastCorrectAnswer = -1;
							index = computeNextIndex(question.getIndex(),
									false);
						}
						listener.onIndexSaved(question.getId(),
								question.getName(), index);
						listener.onResultSaved(question.getId(),
								question.getName(), indexOfLastCorrectAnswer);
					}
				}
				/*-------------------------------*/

				if (showResultsInstantly) {
					if (!containsClickedAnswer(clickedAnswerObject)) {
						if (clickedAnswers.size() + 1 == correctAnswersCount) {
							// Locks every row once the answer is complete, so no further tap
							// changes it.
							for (View answerView : answerViews.values()) {
								answerView.setEnabled(false);
							}
						}
					}
				}
				if (showResultsInstantly) {
					if (!containsClickedAnswer(clickedAnswerObject)) {
						if (clickedAnswers.size() + 1 == correctAnswersCount) {
							// The card and text view exist only in instant mode, which these
							// branches require.
							dvsaExplanationTextView.setText(question
									.getDvsaExplanation());
							dvsaExplanationCard.setVisibility(View.VISIBLE);
						}
					}
				}

				// Set only for a single-answer question in non-instant mode when a second answer
				// is tapped; the new answer then replaces the old one instead of being added.
				boolean keepOnly1 = false;

				if (!showResultsInstantly) {
					if (!containsClickedAnswer(clickedAnswerObject)) {
						if (clickedAnswers.size() + 1 > correctAnswersCount) {
							if (correctAnswersCount == 1) {
								keepOnly1 = true;
							} else {
								// the select-count dialog refuses the extra answer
								return;
							}
						}
					}
				}

				if (!keepOnly1) {
					if (containsClickedAnswer(clickedAnswerObject)) {
						clickedAnswers.remove(clickedAnswerObject);
					} else {
						clickedAnswers.add(clickedAnswerObject);
					}
				} else {
					// clickedAnswers holds exactly one answer here, as the visual step checked, so
					// removing index 0 empties it before the new answer goes in.
					clickedAnswers.remove(0);
					clickedAnswers.add(clickedAnswerObject);
				}
				// The host receives the fragment's own list, not a copy.
				listener.onAnswersChanged(question.getId(),
						question.getName(), clickedAnswers);
			}
		};

		final LinearLayout ll = view
				.findViewById(R.id.answers_container);

		int index = 0;

		for (Answer answer : answers) {
			// Inflated without a parent and attached by the addView below.
			View answerView = inflater.inflate(R.layout.item_answer, null);
			answerViews.put(answer, answerView);

			// index -1 appends the view at the end
			ll.addView(answerView, -1);
			// A divider goes between rows, with none after the last one.
			if (index != answers.size() - 1) {
				ll.addView(inflater.inflate(R.layout.item_divider, ll, false));
			}

			TextView cellContent = answerView.findViewById(R.id.answer_textview);
			
			ImageView cellImageView = answerView
					.findViewById(R.id.answer_imageview);

			// An answer with an image name shows only the image; otherwise only its text is shown.
			if (!TextUtils.isEmpty(answer.getImageName())) {
				cellImageView.setVisibility(View.VISIBLE);
				cellContent.setVisibility(View.GONE);

				cellImageView.setImageResource(getResources().getIdentifier(
						answer.getImageName().toLowerCase(), "drawable",
						getActivity().getPackageName()));
			} else {
				cellImageView.setVisibility(View.GONE);
				cellContent.setVisibility(View.VISIBLE);
				
				String answerText = answer.getText();
				cellContent.setText(answerText);
			}
			
			answerView.setOnClickListener(answerOnClickListener);
			index++;
		}
		// Explanation views are looked up only in instant mode; highlightExplanation and the click
		// listener touch them only then.
		if (showResultsInstantly) {
			dvsaExplanationTextView = view
					.findViewById(R.id.question_dvsa_explanation_textview);
			dvsaExplanationCard = view
					.findViewById(R.id.dvsa_explanation_cardview);
		}
		
		scrollView = view.findViewById(R.id.global_scrollview);
		
		if (showResultsInstantly) {
			contentView = getActivity().findViewById(android.R.id.content);
			// The listener removes itself after the first layout change, so contentTop is measured
			// once, when the content view has a position.
			contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					int[] coordinates = new int[2];
					contentView.getLocationInWindow(coordinates);	
					contentTop = coordinates[1];
					
					contentView.removeOnLayoutChangeListener(this);
				}
			});
		}
		
		// restoring the clicked answers
		long[] clickedAnswerIds = null;
		// First creation takes the ids from the arguments; a recreated fragment takes those saved
		// by onSaveInstanceState, which include later taps.
		if (savedInstanceState == null) {
			clickedAnswerIds = getArguments().getLongArray(
					"clicked_answers_ids");
		} else {
			clickedAnswerIds = savedInstanceState.getLongArray(
					"clicked_answers_ids");
		}
		if (clickedAnswerIds != null) {
			for (int i = 0; i < clickedAnswerIds.length; ++i) {
				long clickedAnswerId = clickedAnswerIds[i];
				// Each id is matched against the question's answers; an id with no match adds
				// nothing.
				for (Answer answer : answers) {
					if (answer.getId() == clickedAnswerId) {
						clickedAnswers.add(answer);
					}
				}
			}
			if (clickedAnswers.size() > 0) {
				if (showResultsInstantly) {
					// Instant mode with a complete answer: the final look is rebuilt without
					// animation, with ticks on every correct answer and green or red backgrounds,
					// plus a cross on each wrong pick.
					if (clickedAnswers.size() == correctAnswersCount) {
						for (Answer correctAnswer : correctAnswers) {
							View answerView = answerViews.get(correctAnswer);

							ImageView correctGreenTicoid = answerView
									.findViewById(R.id.answer_square);
							correctGreenTicoid
									.setImageResource(R.drawable.ic_tick);
						}

						for (Answer clickedAnswer : clickedAnswers) {
							View answerView = answerViews.get(clickedAnswer);

							if (clickedAnswer.isCorrect()) {
								answerView.setBackgroundColor(correctColor);

								TextView cellContent = answerView.findViewById(R.id.answer_textview);
								cellContent.setTextColor(Color.WHITE);
							} else {
								ImageView redCrossicoid = answerView
										.findViewById(R.id.answer_square);
								redCrossicoid
										.setImageResource(R.drawable.ic_cross_auxiliary);

								answerView.setBackgroundColor(wrongColor);
								
								TextView cellContent = answerView.findViewById(R.id.answer_textview);
								cellContent.setTextColor(Color.WHITE);
							}
						}
					} else {
						// Incomplete instant answer: tapped rows only get the selected colour.
						for (Answer clickedAnswer : clickedAnswers) {
							View answerView = answerViews.get(clickedAnswer);
							answerView.setBackgroundColor(selectedColor);
						}
					}
				} else {
					// Non-instant mode: static filled squares, matching what animateFillingSquare
					// leaves.
					for (Answer clickedAnswer : clickedAnswers) {
						View answerView = answerViews.get(clickedAnswer);

						ImageView correctGreenTicoid = answerView
								.findViewById(R.id.answer_square);
						correctGreenTicoid
								.setImageResource(R.drawable.filling_square_vector);
					}
					
				}

				// Mirrors the click listener: a complete instant answer stays locked and shows its
				// explanation after recreation.
				if (showResultsInstantly) {
					if (clickedAnswers.size() == correctAnswersCount) {
						for (View answerView : answerViews.values()) {
							answerView.setEnabled(false);
						}
					}
				}
				if (showResultsInstantly) {
					if (clickedAnswers.size() == correctAnswersCount) {
						dvsaExplanationTextView.setText(question
								.getDvsaExplanation());
						dvsaExplanationCard.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener on detach; delayed tasks such as autoAdvanceTask call it only
		// while isVisible.
		listener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves ids rather than Answer objects, in tap order; onCreateView maps them back onto the
		// question's answers.
		long[] clickedAnswerIds = new long[clickedAnswers.size()];
		for (int i = 0; i < clickedAnswers.size(); ++i) {
			clickedAnswerIds[i] = clickedAnswers.get(i).getId();
		}
		outState.putLongArray("clicked_answers_ids", clickedAnswerIds);
	}	
}
