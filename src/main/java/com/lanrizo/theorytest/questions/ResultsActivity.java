/*
 * Shows the outcome of a finished test. It loads the questions named by the intent's where and
 * order clauses, reads each question's mark, chosen answer ids and first-time flags from intent
 * extras, and hands them to a ResultsAdapter that lists them under filter buttons. For mock tests
 * it also scores each band and labels it passed or failed. A tap on a listed question opens
 * QuestionsReviewActivity over the listed questions, and a guided tutorial can run over the list,
 * continue after the review screen returns, and end on the exit button. The inner PdfPrintAdapter
 * turns the same data into a printable PDF: onLayout counts pages and prepares reusable views, and
 * onWrite, which depends on that preparation, draws a summary page followed by the questions.
 */
package com.lanrizo.theorytest.questions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.auxiliary.RecyclerItemClickSupport;
import com.lanrizo.theorytest.auxiliary.SegmentedGroup;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseListener;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseSequence;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseShape;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import answers.AnswerViewHolder;
import casestudy.CaseStudy;
import casestudy.CaseStudyItem;
import data.QuestionRepository;
import model.Answer;
import model.Question;
import quiz.ResultChartHolder;
import quiz.ResultsAdapter;

public class ResultsActivity extends AppCompatActivity {

	/**
	 * Questions in the order given by the intent's order clause; the adapter, the PDF snapshots
	 * and the band totals all read this list.
	 */
	private List<Question> questions;
	/**
	 * Mark per question id, taken from the intent; the PDF labels 1 as correct, -1 as wrong and
	 * any other value as not attempted, and the band totals count only 1 as correct.
	 */
	private HashMap<Long, Integer> questionMarks;
	/**
	 * For each question id, the ids of the answers the user chose; a missing entry means no answer
	 * is shown as chosen.
	 */
	private HashMap<Long, List<Long>> clickedIds;
	
	/**
	 * Set only when the intent carries a non-empty case study list; it then controls both the
	 * question-to-item linking in onCreate and which review intent is built on a tap.
	 */
	private boolean hasCaseStudies = false;
	private ArrayList<CaseStudy> selectedCaseStudies;
	
	private ResultsAdapter resultsAdapter;

	private boolean analyticsEnabled, crashReportsEnabled;
	private FirebaseAnalytics analytics;
	private boolean tutorialShown, tutorialSkippedOrCompleted; // Needed to show the tutorial only once

	private SharedPreferences preferences;
	/**
	 * Creation time of this screen, formatted once in onCreate and printed on the PDF summary
	 * page, so every print from one visit shows the same time.
	 */
	private String generatedAt;
	/**
	 * Per question id values passed unchanged to the results adapter.
	 */
	private HashMap<Long, Integer> shownFirstTime;
	/**
	 * Wall-clock time of the last onResume, read by onPause to add the time the screen was visible
	 * to a stored total.
	 */
	private long resumeTime;

	/**
	 * From the "results_are_for_mock_test" extra, false when absent; turns on band scoring.
	 */
	private boolean resultsForMockTest;

	// Lays out and writes the results as a PDF document for printing
	private class PdfPrintAdapter extends PrintDocumentAdapter {
		
		/**
		 * Result of the last finished layout task, reported again when a later layout finds the
		 * printable size unchanged.
		 */
		private PrintDocumentInfo documentInfo;
		/**
		 * Attributes of the latest full layout; onWrite builds its PrintedPdfDocument from them,
		 * so a write must follow a layout.
		 */
		private PrintAttributes printAttributes;
		private LayoutInflater inflater;
		private ImageView questionImageView;
		private TextView questionContentView;
		private TextView explanationView;
		
		/**
		 * One page layout holding a single question layout; every question is written into these
		 * same views and then measured or drawn in turn.
		 */
		private LinearLayout pageLayout, questionLayout;
		/**
		 * The four answer rows and their holders, rebuilt on each layout task; the question loops
		 * index them by answer position, so a question is expected to have at most four answers.
		 */
		private List<View> answerViews = new ArrayList<>();
		private List<AnswerViewHolder> answerHolders = new ArrayList<>();
		/**
		 * Printable size in printer pixels after removing the minimum margins; zero until the
		 * first layout, and reset to zero by a cancelled layout so that the next layout runs in
		 * full.
		 */
		private int pageWidth, pageHeight;

		/**
		 * Snapshots taken at the start of each full layout, so printing reads its own list and map
		 * rather than the activity's.
		 */
		private List<Question> questions;
		private HashMap<Long, Integer> questionMarks;
		/**
		 * Context whose density matches the printer resolution, with the app theme applied.
		 */
		private Context context;
		private int correctColor, wrongColor;

		// Page metrics in PostScript points and the views reused for every question
		private int pageWidthPoints;
		private int pageHeightPoints;
		/**
		 * spacing is the vertical gap between printed questions and padding is the page margin on
		 * every side; both scale with page height.
		 */
		private int spacing;
		private int padding;
		private TextView questionLabelView;
		/**
		 * Page count from the last completed layout pass, summary page included.
		 */
		private int pageCount;
		/**
		 * Width left for a question inside the page padding, used as the exact measure width in
		 * both the layout and the write pass.
		 */
		private int contentWidth;

		@Override
		public void onLayout(final PrintAttributes oldAttributes, final PrintAttributes newAttributes, final CancellationSignal cancellationSignal, final LayoutResultCallback callback, final Bundle metadata) {

			// A request that is already cancelled is reported at once and leaves the stored size
			// untouched.
			if (cancellationSignal.isCanceled()) {
				callback.onLayoutCancelled();
				return;
			}

			// This block is used to be sure that the size and margins of the resulting PDF Document are correct
			int dpi = Math.max(newAttributes.getResolution().getHorizontalDpi(), newAttributes.getResolution().getVerticalDpi());
			boolean needsUpdatingPageWidthPageHeight = false;
			// Mils are thousandths of an inch, so each value is converted to pixels at the
			// printer's larger resolution; an 8500-mil wide medium at 300 dpi with no margins
			// gives 2550 pixels.
			int marginLeftPixels = (int) (newAttributes.getMinMargins().getLeftMils() / 1000f * dpi);
			int marginRightPixels = (int) (newAttributes.getMinMargins().getRightMils() / 1000f * dpi);
			int pageWidth = (int) (newAttributes.getMediaSize().getWidthMils() / 1000f * dpi) -
					marginLeftPixels - marginRightPixels;
			// Width and height changes are tracked separately; either one forces a full layout.
			if (this.pageWidth != pageWidth) {
				this.pageWidth = pageWidth;
				needsUpdatingPageWidthPageHeight = true;
			}
			int marginTopPixels = (int) (newAttributes.getMinMargins().getTopMils() / 1000f * dpi);
			int marginBottomPixels = (int) (newAttributes.getMinMargins().getBottomMils() / 1000f * dpi);
			int pageHeight = (int) (newAttributes.getMediaSize().getHeightMils() / 1000f * dpi) -
					marginTopPixels - marginBottomPixels;
			if (this.pageHeight != pageHeight) {
				this.pageHeight = pageHeight;
				needsUpdatingPageWidthPageHeight = true;
			}
			// A new context with the printer density and the app theme is created the first time
			// and whenever the resolution differs from the current context's density; the two
			// answer colours used by onWrite are set at the same time.
			if (context == null || context.getResources().getConfiguration().densityDpi != dpi) {
				Configuration configuration = new Configuration();
				configuration.densityDpi = dpi;
				context = createConfigurationContext(configuration);
				context.setTheme(R.style.BaseAppTheme);
				correctColor = Color.parseColor("#1BCD65");
				wrongColor = Color.parseColor("#E04C4C");
			}

			// When the pixel size is unchanged, the earlier result is reported as unchanged
			// content, so the framework keeps its output. The size fields start at 0, and go back to
			// 0 when a layout is cancelled, so the first layout after either runs the task below.
			if (needsUpdatingPageWidthPageHeight == false) {
				callback.onLayoutFinished(documentInfo, false);
				return;
			}
			// The snapshots are taken on the calling thread before the background task reads them.
			questions = getQuestionsCopy();
			questionMarks = getQuestionMarksCopy();

			
			// Counting pages means measuring every question, so it runs on the thread pool;
			// onPreExecute fills in the point metrics before doInBackground reads them.
			new AsyncTask<Void, Void, PrintDocumentInfo>() {

				@Override
				protected PrintDocumentInfo doInBackground(Void... voids) {
					inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					pageLayout = new LinearLayout(context);
					pageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					pageLayout.setOrientation(LinearLayout.VERTICAL);
					// Margins scale with page height: a page 842 points high gets padding
					// (int)(842 * 0.5 / 11.69) = 36 on every side.
					padding = (int) (pageHeightPoints * 0.5 / 11.69);
					pageLayout.setPadding(padding, padding, padding, padding);
					
					// The question layout is built once per layout task and refilled for every
					// question, so each measurement reflects the current question's text and
					// images.
					questionLayout = (LinearLayout) inflater.inflate(R.layout.pdf_item_question, pageLayout, false);
					int paddingHorizontal = (int) (pageHeightPoints * 0.09 / 11.69);
					int paddingVertical = (int) (pageHeightPoints * 0.105 / 11.69);
					questionLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
					pageLayout.addView(questionLayout);
					
					questionLabelView = questionLayout.findViewById(R.id.question_label_textview);
					// Text size is a fixed fraction of page height, about 7.97 for an 842-point
					// page.
					questionLabelView.setTextSize(0.009469697f * pageHeightPoints);
					questionLabelView.setPadding(0, 0, 0, (int) (pageHeightPoints * 0.175 / 11.69));
					questionImageView = questionLayout.findViewById(R.id.question_imageview);
					// Limits the height of question images
					questionImageView.setMaxHeight((int) (pageHeightPoints * 2.5 / 11.69));
					questionImageView.setPadding(0, 0, 0, (int) (pageHeightPoints * 0.175 / 11.69));
					questionContentView = questionLayout.findViewById(R.id.question_content_textview);
					questionContentView.setTextSize(0.009469697f * pageHeightPoints);
					questionContentView.setPadding(0, 0, 0, (int) (pageHeightPoints * 0.175 / 11.69));
					
					// Exactly four answer rows are added and kept in both lists so that onWrite
					// can reach them by index.
					LinearLayout answersContainer = questionLayout.findViewById(R.id.answers_container);
					View answerView = createAnswerItemView(answersContainer, inflater, pageHeightPoints);
					View answerView2 = createAnswerItemView(answersContainer, inflater, pageHeightPoints);
					View answerView3 = createAnswerItemView(answersContainer, inflater, pageHeightPoints);
					View answerView4 = createAnswerItemView(answersContainer, inflater, pageHeightPoints);
					answersContainer.addView(answerView);
					answersContainer.addView(answerView2);
					answersContainer.addView(answerView3);
					answersContainer.addView(answerView4);
					answerViews.clear();
					answerViews.add(answerView);
					answerViews.add(answerView2);
					answerViews.add(answerView3);
					answerViews.add(answerView4);
					answerHolders.clear();
					answerHolders.add(new AnswerViewHolder(answerView));
					answerHolders.add(new AnswerViewHolder(answerView2));
					answerHolders.add(new AnswerViewHolder(answerView3));
					answerHolders.add(new AnswerViewHolder(answerView4));
					
					explanationView = questionLayout.findViewById(R.id.explanation_textview);
					explanationView.setTextSize(0.009469697f * pageHeightPoints);
					explanationView.setPadding(0, (int) (pageHeightPoints * 0.175 / 11.69), 0, 0);
					
					// The page is measured once at full page size to find the width left inside
					// the padding.
					measureToSize(pageLayout, pageWidthPoints, pageHeightPoints);
					contentWidth = pageLayout.getMeasuredWidth() - padding * 2;
					
					// usedHeight holds the height still free on the current question page; here it
					// starts at the full height inside the padding.
					int usedHeight = pageHeightPoints - padding * 2;
					int pageCount = 2; // The summary page and the first page of questions

					for (int i = 0; i < questions.size(); i++) {

						// See whether the async task needs to be cancelled
						if (isCancelled() == true)
							return null;

						Question question = questions.get(i);
						// The views are filled much as in onWrite so that both passes measure the
						// same question heights and agree on page breaks; any change to how a
						// question is measured or paged must be made in both passes.
						questionLabelView.setText("Question " + (i + 1));
						if (TextUtils.isEmpty(question.getImageName())) {
							questionImageView.setVisibility(View.GONE);
						} else {
							questionImageView.setVisibility(View.VISIBLE);
							// getIdentifier looks the lowercased name up among the app's drawables
							// and returns 0 when none matches.
							int questionImageResourceId = getResources().getIdentifier(question.getImageName().toLowerCase(), "drawable", context.getPackageName());	
							questionImageView.setImageResource(questionImageResourceId);
						}
						questionContentView.setText(question.getText());
						
						List<Answer> answers = question.getAnswers();
						for (int j = 0; j < answers.size(); j++) {
							Answer answer = answers.get(j);
							AnswerViewHolder ah = answerHolders.get(j);
							if (TextUtils.isEmpty(answer.getImageName())) {
								ah.answerImageView.setVisibility(View.GONE);
								ah.answerTextView.setVisibility(View.VISIBLE);
								ah.answerTextView.setText(answer.getText());
							} else {
								ah.answerImageView.setVisibility(View.VISIBLE);
								ah.answerTextView.setVisibility(View.GONE);
								int answerImageResourceId = getResources().getIdentifier(answer.getImageName().toLowerCase(),
										"drawable", context.getPackageName());
								ah.answerImageView.setImageResource(answerImageResourceId);
							}	
						}
						
						explanationView.setText("Explanation: " + question.getExplanation());
						// The width is fixed to contentWidth and the height is left unspecified,
						// so the layout reports its full natural height.
						questionLayout.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), 
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int questionLayoutMeasuredHeight = questionLayout.getMeasuredHeight();
						// A question that does not fit in the free space starts a new page. On an
						// 842-point page (770 inside, spacing 18), three 300-point questions leave
						// 452 and then 134 free, so the third opens page 3 and leaves 452.
						if (questionLayoutMeasuredHeight >= usedHeight) {
							pageCount++;
							usedHeight = pageHeightPoints - padding * 2;
						}
						usedHeight -= questionLayoutMeasuredHeight + spacing;
					}
					PdfPrintAdapter.this.pageCount = pageCount; // Page counting is done

					PrintDocumentInfo info = new PrintDocumentInfo.Builder("TheoryTestResults.pdf")
							.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pageCount).build();
					// The layout result is reported from the background task itself; onPostExecute
					// only keeps a copy for later layouts whose size is unchanged.
					callback.onLayoutFinished(info, true);
					return info;
				}

				@Override
				protected void onPostExecute(PrintDocumentInfo info) {
					documentInfo = info;
				}

				@Override
				protected void onPreExecute() {
					// Cancelling the print request cancels this task, which stops the loop at its
					// next check and runs onCancelled.
					cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
						@Override
						public void onCancel() {
							cancel(true);
						}
					});
					printAttributes = newAttributes;
					// Cache information that is needed many times later
					pageWidthPoints   = (int) (printAttributes.getMediaSize().getWidthMils() / 1000f * 72);
					pageHeightPoints    = (int) (printAttributes.getMediaSize().getHeightMils() / 1000f * 72);
					spacing = (int) (pageHeightPoints * 0.25 / 11.69);
				}

				@Override
				protected void onCancelled(PrintDocumentInfo result) {
					// Resetting both sizes makes the next onLayout run the full task even when the
					// size has not changed.
					PdfPrintAdapter.this.pageWidth = PdfPrintAdapter.this.pageHeight = 0;
					callback.onLayoutCancelled();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

		}

		/**
		 * Linear search over the chosen ids; a null list, meaning no answers were chosen for the
		 * question, yields false. Each element is unboxed before the comparison, so values are
		 * compared rather than references.
		 */
		private boolean containsId(List<Long> clickedIds, long id) {
			if (clickedIds == null)
				return false;
			for (int i = 0; i < clickedIds.size(); i++) {
				if (clickedIds.get(i) == id)
					return true;
			}
			return false;
		}

		/**
		 * Merges the written page numbers, in the order they were appended, into inclusive ranges:
		 * written pages 0, 1, 2 and 5 give [0-2] and [5-5]. No written pages give an empty array.
		 */
		private PageRange[] buildPageRanges(SparseIntArray writtenPages) {
			final List<PageRange> pageRanges = new ArrayList<>();

			final int writtenPageCount = writtenPages.size();
			for (int i = 0; i < writtenPageCount; i++) {
				int start = writtenPages.valueAt(i);
				int end = start;
				// Extend the range while the following written page is adjacent
				while (i + 1 < writtenPageCount && writtenPages.valueAt(i + 1) - end <= 1) {
					i++;
					end = writtenPages.valueAt(i);
				}
				pageRanges.add(new PageRange(start, end));
			}

			PageRange[] rangesArray = new PageRange[pageRanges.size()];
			pageRanges.toArray(rangesArray);
			return rangesArray;
		}
		
		/**
		 * Builds one answer row whose sizes all derive from a unit size. On an 842-point page the
		 * unit is (int)(842 * 0.28 / 11.69) = 20, giving 15 by 5 padding, a 20-point mark with a
		 * 10-point gap, a 2-point frame stroke with a 4-point corner radius, and images at most 60
		 * points high. The holder made here is used only for styling.
		 */
		private View createAnswerItemView(ViewGroup parent, LayoutInflater inflater, int pageHeightPoints2) {
			int size = (int) (pageHeightPoints2 * 0.28 / 11.69);

			View answerView = inflater.inflate(R.layout.pdf_item_answer, parent, false);
			AnswerViewHolder vh = new AnswerViewHolder(answerView);
			int paddingLeftRight = (int) (size * 0.75f);
			int paddingTopBottom = (int) (size * 0.25f);
			answerView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(size, size);
			imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			imageLayoutParams.setMargins(0, 0, (int) (size * 0.5f), 0);
			vh.markImageView.setLayoutParams(imageLayoutParams);
			// Rounded frame around the tick/cross mark
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.RECTANGLE);
			drawable.setStroke((int)(0.1*size), Color.parseColor("#ffd9d9d9"));
			drawable.setCornerRadius((float) (0.2*size));
			vh.markImageView.setBackground(drawable);

			vh.answerImageView.setMaxHeight(size * 3);
			vh.answerImageView.setPadding(size, (int) (size * 0.1f), (int) (size * 0.1f), (int) (size * 0.1f));
			vh.answerTextView.setTextSize(0.009469697f * pageHeightPoints2);

			return answerView;
		}

		/**
		 * Measures a view as the child of a parent exactly width by height, so MATCH_PARENT
		 * dimensions become exact; the view must already have layout params.
		 */
		private void measureToSize(View view, int width, int height) {
			int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					0, view.getLayoutParams().width);
            int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY),
					0, view.getLayoutParams().height);
            view.measure(widthSpec, heightSpec);
		}

		@Override
		public void onWrite(final PageRange[] pages, final ParcelFileDescriptor destination,
				final CancellationSignal cancellationSignal, final WriteResultCallback callback) {

			// A request that is already cancelled is reported without opening a document.
			if (cancellationSignal.isCanceled()) {
				callback.onWriteCancelled();
				return;
			}

			 new AsyncTask<Void, Void, Void>() {

				final SparseIntArray mWrittenPages = new SparseIntArray();
				// The document uses the attributes of the last layout, and the task reads the
				// views and metrics that layout prepared, so onWrite relies on a finished layout.
				final PrintedPdfDocument mPdfDocument = new PrintedPdfDocument(ResultsActivity.this, printAttributes);
				
				@Override
				protected void onPreExecute() {
					cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
						@Override
						public void onCancel() {
							cancel(true);
						}
					});
				}

				@Override
				protected Void doInBackground(Void... params) {
					// currentPage is the PDF page open for drawing, or null while the current
					// printed page lies outside the requested ranges.
					PdfDocument.Page currentPage = null; 
					int pageNumber = 0;
					// Page 0 is always the summary page and is drawn only when requested;
					// mWrittenPages stores each written page number under consecutive keys for
					// buildPageRanges.
					if (isPageInRanges(pages, pageNumber)) {
						drawSummaryPage(mPdfDocument);
						mWrittenPages.append(mWrittenPages.size(), pageNumber);
					}
					pageNumber = 1;
					// usedHeight is updated for every question, drawn or not, so page numbers stay
					// in step with the layout pass.
					int usedHeight = pageHeightPoints - padding * 2;

					for (int i = 0; i < questions.size(); i++) {

						// See whether the async task needs to be cancelled
						if (isCancelled() == true)
							return null;

						Question question = questions.get(i);

						// clickedIds is read from the activity, not from a snapshot; it is null
						// for a question without chosen answers, which containsId treats as none
						// chosen.
						List<Long> questionClickedIds = clickedIds.get(question.getId());
						questionLabelView.setText("Question " + (i + 1));
						// The mark is unboxed, so every question must have an entry in
						// questionMarks; 1 reads Correct, -1 reads Wrong and any other value reads
						// Not attempted.
						int marksForTheQuestion = questionMarks.get(question.getId());
						if (marksForTheQuestion != -1) {
							if (marksForTheQuestion == 1) {
								questionLabelView.append(" (Correct)");
							} else {
								questionLabelView.append(" (Not attempted)");
							}
						} else {
							questionLabelView.append(" (Wrong)");
						}
						
						if (TextUtils.isEmpty(question.getImageName())) {
							questionImageView.setVisibility(View.GONE);
						} else {
							questionImageView.setVisibility(View.VISIBLE);
							int questionImageResourceId = getResources().getIdentifier(question.getImageName().toLowerCase(), "drawable", context.getPackageName());	
							questionImageView.setImageResource(questionImageResourceId);
						}
						questionContentView.setText(question.getText());
						List<Answer> answers = question.getAnswers();
						for (int j = 0; j < answers.size(); j++) {
							Answer answer = answers.get(j);
							AnswerViewHolder ah = answerHolders.get(j);
							if (TextUtils.isEmpty(answer.getImageName())) {
								ah.answerImageView.setVisibility(View.GONE);
								ah.answerTextView.setVisibility(View.VISIBLE);
								ah.answerTextView.setText(answer.getText());
							} else {
								ah.answerImageView.setVisibility(View.VISIBLE);
								ah.answerTextView.setVisibility(View.GONE);
								int answerImageResourceId = getResources().getIdentifier(answer.getImageName().toLowerCase(),
										"drawable", context.getPackageName());
								ah.answerImageView.setImageResource(answerImageResourceId);
							}
							// A correct answer always gets a tick and takes correctColor only when
							// chosen; a chosen wrong answer gets a cross and wrongColor; any other
							// wrong answer has its mark cleared. Every row is set in full because
							// the rows are reused across questions.
							if (answer.isCorrect() == true) {
								ah.markImageView.setImageResource(R.drawable.ic_tick);
								if (containsId(questionClickedIds, answer.getId()) == true) {
									ah.answerTextView.setTextColor(correctColor);
								} else {
									ah.answerTextView.setTextColor(Color.BLACK);
								}
							} else {
								if (containsId(questionClickedIds, answer.getId()) == true) {
									ah.markImageView.setImageResource(R.drawable.ic_cross_auxiliary);
									ah.answerTextView.setTextColor(wrongColor);
								} else {
									ah.markImageView.setImageResource(0);
									ah.answerTextView.setTextColor(Color.BLACK);
								}
							}
						}
						explanationView.setText("Explanation: " + question.getExplanation());
						// The first question page is opened here, before measuring, so that a
						// first question that fits is drawn on it.
						if (currentPage == null && isPageInRanges(pages, pageNumber)) {
							PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidthPoints, pageHeightPoints, pageNumber).create();
							currentPage = mPdfDocument.startPage(info);
							mWrittenPages.append(mWrittenPages.size(), pageNumber);
						}
						questionLayout.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY), 
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						int questionLayoutMeasuredHeight = questionLayout.getMeasuredHeight();
						boolean writePage = false;
						// A question that does not fit finishes the open page and, if the next
						// page number is requested, opens that page so the question is drawn at
						// its top; otherwise the question is not drawn but its height is still
						// counted.
						if (questionLayoutMeasuredHeight >= usedHeight) {
							pageNumber++;
							usedHeight = pageHeightPoints - padding * 2;
							if (currentPage != null) {
								mPdfDocument.finishPage(currentPage);
								currentPage = null;
							}
							if (isCancelled() == true)
								return null;
							if (isPageInRanges(pages, pageNumber) && currentPage == null) {
								PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(pageWidthPoints, pageHeightPoints, pageNumber).create();
								currentPage = mPdfDocument.startPage(info);
								mWrittenPages.append(mWrittenPages.size(), pageNumber);
								writePage = true;
							}
						} else if (currentPage != null) {
							writePage = true;
						}
						if (writePage) {
							// The page layout is laid out with the current question and drawn on
							// the canvas; the canvas is then shifted down by the question height
							// plus spacing so the next question lands below. A new page brings a
							// fresh canvas, so drawing starts at the top again.
							measureToSize(pageLayout, pageWidthPoints, pageHeightPoints);
							pageLayout.layout(0, 0, pageLayout.getMeasuredWidth(), pageLayout.getMeasuredHeight());
							pageLayout.draw(currentPage.getCanvas());
							currentPage.getCanvas().translate(0, questionLayout.getMeasuredHeight() + spacing);
						}
						usedHeight = usedHeight - (questionLayout.getMeasuredHeight() + spacing);
					}
					// The last open page must be finished before the document is written.
					if (currentPage != null)
						mPdfDocument.finishPage(currentPage);

					try {
						// Only the pages actually written are reported back, as ranges; an I/O
						// error reports a failure instead, and the document is closed in every
						// case.
						mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
						PageRange[] writtenPages = buildPageRanges(mWrittenPages);
						callback.onWriteFinished(writtenPages);
					} catch (IOException ioe) {
						callback.onWriteFailed(null);
					} finally {
						if (crashReportsEnabled)
							FirebaseCrashlytics.getInstance().log("mPdfDocument.close() inside doInBackground()");
						mPdfDocument.close();
					}
					return null;
				}

				@Override
				protected void onCancelled(Void result) {
					callback.onWriteCancelled();
					try {
						// Finishes a page that is still open before the document is closed
						Field field = mPdfDocument.getClass().getSuperclass().getDeclaredField("mCurrentPage");
						field.setAccessible(true);
						PdfDocument.Page currentPage = (PdfDocument.Page) field.get(mPdfDocument);
						if (currentPage != null)
							mPdfDocument.finishPage(currentPage);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (crashReportsEnabled)
						FirebaseCrashlytics.getInstance().log("mPdfDocument.close() inside onCancelled()");
					mPdfDocument.close();
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		}

		/**
		 * True when page lies within any inclusive range; an empty array matches nothing.
		 */
		private boolean isPageInRanges(PageRange[] ranges, int page) {
			final int rangeCount = ranges.length;
			for (int i = 0; i < rangeCount; i++) {
				final PageRange range = ranges[i];
				if (range.getStart() <= page && range.getEnd() >= page) {
						return true;
				}
			}
			return false;
		}

		/**
		 * Draws page 0 in two steps. The layout is drawn first, with an empty view reserving a
		 * frame for the chart, and then the chart bound by the results adapter is drawn into that
		 * frame. The two equally weighted spacers split the leftover height above and below the
		 * subtitle, date and chart block.
		 */
		private void drawSummaryPage(PrintedPdfDocument mPdfDocument) {
			PdfDocument.Page page = mPdfDocument.startPage(new PdfDocument.PageInfo.Builder(pageWidthPoints,
					pageHeightPoints, 0).create());
			
			LinearLayout summaryPageLayout = new LinearLayout(context);
			summaryPageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT ));
			summaryPageLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView icon = new ImageView(context);
			icon.setImageResource(R.drawable.no_hpt_icon);
			// Sizes are fractions of page height: on an 842-point page the icon is (int)(842 * 6.5
			// / 8 / 11.69) = 58 points square.
			int imageviewSize = (int) (pageHeightPoints * 6.5 / 8 / 11.69);
			LinearLayout.LayoutParams imageviewLp = new LinearLayout.LayoutParams(imageviewSize,
					imageviewSize);
			imageviewLp.gravity = Gravity.CENTER_HORIZONTAL;
			imageviewLp.setMargins(0, (int) (pageHeightPoints * 4.5 / 8 / 11.69), 0, 
					(int) (pageHeightPoints * 2.66 / 8 / 11.69));
			icon.setLayoutParams(imageviewLp);

			TextView title = new TextView(context);
			title.setText(R.string.pdf_header_in_title);
			title.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			title.setTextSize(0.013257576f * pageHeightPoints);
			title.setGravity(Gravity.CENTER_HORIZONTAL);
			title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			View view = new View(context);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f ));
			
			TextView subtitle = new TextView(context);
			subtitle.setText("Practice Test");
			subtitle.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			subtitle.setTypeface(null, Typeface.BOLD);
			subtitle.setTextSize(0.022727273f * pageHeightPoints);
			subtitle.setGravity(Gravity.CENTER_HORIZONTAL);
			subtitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView generatedAtTextView = new TextView(context);
			generatedAtTextView.setText(generatedAt);
			generatedAtTextView.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			generatedAtTextView.setTextSize(0.013888889f * pageHeightPoints);
			generatedAtTextView.setGravity(Gravity.CENTER_HORIZONTAL);

			LinearLayout.LayoutParams generatedAtLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			generatedAtLp.setMargins(0, (int) (pageHeightPoints * 1.3 / 8 / 11.69), 0, 
					(int) (pageHeightPoints * 1.54 / 8 / 11.69));
			generatedAtTextView.setLayoutParams(generatedAtLp);

			View chartView = new View(context);
			// Height reserved for the chart, 270 points on an 842-point page; the chart is scaled
			// to this height later.
			int chartFrameHeight = (int) (pageHeightPoints * 3.75 / 11.69);
			chartView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chartFrameHeight));

			View view2 = new View(context);
			view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f ));

			summaryPageLayout.addView(icon);
			summaryPageLayout.addView(title);
			summaryPageLayout.addView(view);
			summaryPageLayout.addView(subtitle);
			summaryPageLayout.addView(generatedAtTextView);
			summaryPageLayout.addView(chartView);
			summaryPageLayout.addView(view2);
			
			measureToSize(summaryPageLayout, pageWidthPoints, pageHeightPoints);
			summaryPageLayout.layout(0, 0, summaryPageLayout.getMeasuredWidth(), 
					summaryPageLayout.getMeasuredHeight());
			// Laying out and drawing the page first fixes chartView's top, which positions the
			// chart below.
			summaryPageLayout.draw(page.getCanvas());

			View resultsChart = inflater.inflate(R.layout.item_results_chart,
					summaryPageLayout, false);
			ResultChartHolder chartViewHolder = new ResultChartHolder(resultsChart);
			// The chart is bound by the same adapter used on screen, so the printed score matches
			// the list.
			resultsAdapter.bindChart(chartViewHolder);

			ProgressBar progressBar = resultsChart.findViewById(R.id.ring_progressbar);
			// mutate() gives this progress drawable its own state, so setting its inner layer to
			// white does not change the drawable shared with other views.
			LayerDrawable progressBarLayerDrawable = (LayerDrawable) progressBar.getProgressDrawable().mutate();
			GradientDrawable drawable = (GradientDrawable) progressBarLayerDrawable
					.findDrawableByLayerId(R.id.inner_part_of_progressbar);
			drawable.setColor(Color.WHITE);

			chartViewHolder.scoreTextView.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			chartViewHolder.percentageTextView.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			chartViewHolder.legendView.setColorToElements(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));
			chartViewHolder.legendView.setVisibility(View.VISIBLE);
			chartViewHolder.resultTextView.setTextColor(AppUtils.getColorFromAttr(context, R.attr.cellTextColor));

			// The chart is measured at its natural size and its height is then scaled to the
			// frame, so a 540-point chart in a 270-point frame is drawn at 0.5. The horizontal
			// offset centres the scaled width on the page.
			resultsChart.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			resultsChart.layout(0, 0, resultsChart.getMeasuredWidth(), resultsChart.getMeasuredHeight());
			// Scale the chart so that it fits into the reserved frame, centred horizontally
			float scale = (float) chartFrameHeight / resultsChart.getMeasuredHeight();
			page.getCanvas().translate(
					summaryPageLayout.getWidth()/2 - (resultsChart.getMeasuredWidth() * scale)/2,
					chartView.getTop());
			page.getCanvas().scale(scale, scale);
			resultsChart.draw(page.getCanvas());
			mPdfDocument.finishPage(page);			
		}
		


	}

	/**
	 * Puts the extras shared by both entry points under the keys onCreate reads; the maps travel
	 * as Serializable extras.
	 */
	private static Intent buildBaseIntent(Context context, String questionsWhereClause,
			String questionsOrderByClause, HashMap<Long, Integer> questionMarks, 
			HashMap<Long, List<Long>> clickedIds, HashMap<Long, Integer> shownFirstTime,
			String firebaseResultsString, String firebaseReviewString) {
		Intent intent = new Intent(context, ResultsActivity.class);
		intent.putExtra("questions_where_clause", questionsWhereClause);
		intent.putExtra("questions_order_by_clause", questionsOrderByClause);
		intent.putExtra("questions_marks", questionMarks);
		intent.putExtra("questions_clicked_ids", clickedIds);
		intent.putExtra("questions_shown_first_time", shownFirstTime);
		intent.putExtra("firebase_results_string", firebaseResultsString);
		intent.putExtra("firebase_review_string", firebaseReviewString);
		return intent;
	}

	/**
	 * Intent for an ordinary or mock test; tutorialMode starts the guided tutorial once the list
	 * is laid out.
	 */
	public static Intent createResultsIntent(Context context, String questionsWhereClause,
			String questionsOrderByClause, HashMap<Long, Integer> questionMarks, 
			HashMap<Long, List<Long>> clickedIds, HashMap<Long, Integer> shownFirstTime,
			boolean forMockTest, boolean tutorialMode, String firebaseResultsString,
			String firebaseReviewString) {
		Intent intent = buildBaseIntent(context, questionsWhereClause, questionsOrderByClause,
				questionMarks, clickedIds, shownFirstTime, firebaseResultsString, firebaseReviewString);
		intent.putExtra("results_are_for_mock_test", forMockTest);
		intent.putExtra("tutorial_mode", tutorialMode);
		return intent;
	}

	/**
	 * Intent for results that include case studies; the mock-test and tutorial extras are not set,
	 * so onCreate reads both as false.
	 */
	public static Intent createResultsIntentWithCaseStudies(Context context, String questionsWhereClause,
			String questionsOrderByClause, HashMap<Long, Integer> questionMarks, 
			HashMap<Long, List<Long>> clickedIds, HashMap<Long, Integer> shownFirstTime,
			ArrayList<CaseStudy> selectedCaseStudies, String firebaseResultsString, String firebaseReviewString) {
		Intent intent = buildBaseIntent(context, questionsWhereClause, questionsOrderByClause,
				questionMarks, clickedIds, shownFirstTime, firebaseResultsString, firebaseReviewString);
		intent.putParcelableArrayListExtra("selected_case_studies", selectedCaseStudies);
		return intent;
	}

	/**
	 * Copies the entries one by one into a new map. Each value is unboxed, so a null mark would
	 * throw; the PDF adapter uses the copy as its snapshot.
	 */
	public HashMap<Long, Integer> getQuestionMarksCopy() {
		HashMap<Long, Integer> result = new HashMap<Long, Integer>();
		for (Map.Entry<Long, Integer> entry : questionMarks.entrySet()) {
			long key = entry.getKey();
			int value = entry.getValue();
			result.put(key, value);
		}
		return result;
	}
	
	/**
	 * Shallow copy: a new list holding the same Question objects.
	 */
	public List<Question> getQuestionsCopy() {
		return new ArrayList<Question>(questions);
	}

	/**
	 * A band passes when at least 80 percent of its questions are correct, or when it has no
	 * questions: 24 of 30 (0.8) passes and 23 of 30 (about 0.77) fails. The method both writes the
	 * label text and returns the pass result.
	 */
	private boolean applyBandLabel(int total, int right, int band, TextView bandTextView) {
		boolean result = total <= 0 || (float) right / total >= 0.8f;
		bandTextView.setText("Band " + band + "\n" + (result ? "Passed" : "Failed"));
		return result;
	}
	 
	/**
	 * Starts a print job; the framework then calls onLayout and onWrite on a new PdfPrintAdapter.
	 */
	private void printDocument() {
		PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
		String jobName = "Theory Test Results";
		printManager.print(jobName, new PdfPrintAdapter(), null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 5018 is the request code the tutorial uses to open the review screen; on RESULT_OK the
		// tutorial continues here after a 300 ms delay.
		if (requestCode == 5018) {
			if (resultCode == RESULT_OK) {
				View decorView = getWindow().findViewById(android.R.id.content);
				decorView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Second part of the tutorial: the bottom filter panel first, then the
						// exit button. Each skip button removes its showcase's dismiss listener,
						// marks the tutorial done and ends the sequence.
						final ShowcaseSequence showcaseSequence = new ShowcaseSequence();

						LinearLayout bottomPanel = findViewById(R.id.bottom_panel);
						Showcase bottomPanelShowcase = new Showcase.ShowcaseBuilder
								(ResultsActivity.this).focusOn(bottomPanel)
								.customView(R.layout.fsc_title_with_skip_at_top, new ShowcaseListener() {
									@Override
									public void onTipInflated(final Showcase showcase, View view) {
										((TextView) view.findViewById(R.id.fscv_title)).setText(
												"These filters let you control which questions are being displayed");
										Button skipButton = view.findViewById(R.id.fscv_skip_button);
										skipButton.setOnClickListener(new View.OnClickListener() {
										    @Override
										    public void onClick(View v) {
										        showcase.setDismissListener(null);
												tutorialSkippedOrCompleted = true;
										        showcaseSequence.finish();
										    }
										});
									}
								}).focusShape(ShowcaseShape.ROUNDED_RECTANGLE).disableFocusAnimation().build();
						showcaseSequence.add(bottomPanelShowcase);

						// Monitoring of a click on the Exit Button is required
						final Button exitButton = findViewById(R.id.exit_button);
						final Showcase exitButtonShowcase = new Showcase.ShowcaseBuilder
								(ResultsActivity.this).focusOn(exitButton)
								.customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
									@Override
									public void onTipInflated(final Showcase showcase, View view) {
										((TextView) view.findViewById(R.id.fscv_title)).setText(
												"We are almost done. Let's exit the Test Results");
										Button skipButton = view.findViewById(R.id.fscv_skip_button);
										skipButton.setOnClickListener(new View.OnClickListener() {
										    @Override
										    public void onClick(View v) {
										        showcase.setDismissListener(null);
												tutorialSkippedOrCompleted = true;
										        showcaseSequence.finish();
										    }
										});
									}
								}).focusShape(ShowcaseShape.CIRCLE).closeOnTouch(false)
								.build();
						showcaseSequence.add(exitButtonShowcase);

						// Taps inside the exit button's bounds are forwarded to the button
				        final int[] location = new int[2];
				        // The bounds are taken once, in screen coordinates, when the showcase is
				        // set up, and are compared with raw touch coordinates.
				        exitButton.getLocationOnScreen(location);
				        final int left = location[0];
				        final int top = location[1];
				        final int right = left + exitButton.getWidth();
				        final int bottom = top + exitButton.getHeight();
						exitButtonShowcase.setOnTouchListener(new View.OnTouchListener() {
					        @Override
					        public boolean onTouch(View view, MotionEvent event) {
					            // Every touch is consumed, and only a release inside the button
					            // bounds acts: it stores the next tutorial stage and clicks exit.
					            // commit() writes the preference synchronously before the screen
					            // closes.
					            if(event.getAction() == MotionEvent.ACTION_UP) {
					            	float touchedX = event.getRawX();
					                float touchedY = event.getRawY();
					                if (touchedX >= left && touchedX <= right) {
						                if (touchedY <= bottom && touchedY >= top) { 
						            		preferences.edit().putString("tutorial_mode", "practice_tutorial_second_part").commit();
						                	exitButton.performClick();
					                    }
					                }
					            }
					            return true;
					        }
					    });
						// Show the tutorial
						showcaseSequence.start();
					}
				}, 300);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set after super.onCreate but before setContentView, so the inflated layout
		// uses it.
		super.onCreate(savedInstanceState);
		if (AppUtils.isDarkThemeEnabled(this))
			setTheme(R.style.DarkTheme);
		else
			setTheme(AppUtils.getThemeResId(this));
		setContentView(R.layout.activity_results);
		boolean allAnswersAreCorrect;
		preferences = getSharedPreferences("app_settings", MODE_PRIVATE);
		analyticsEnabled = preferences.getBoolean("analytics_enabled_current_value",
				true);
		crashReportsEnabled = preferences.getBoolean("crash_reports_enabled_current_value",
				true);
		if (analyticsEnabled == true)
			analytics = FirebaseAnalytics.getInstance(this);
		preferences.getBoolean("are_primary_categories_chosen", true);
		QuestionRepository database = QuestionRepository.getInstance(getApplicationContext());
		Date creationDate = new Date();
		DateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH);
		DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		// Formatted as day, full month name and year, then " at " and a 24-hour time, always in
		// English.
		generatedAt = dateFormat.format(creationDate) + " at " + timeFormat.format(creationDate);
		Intent intent = getIntent();
		Bundle bundleExtras = intent.getExtras();
		String questionsWhereClause = bundleExtras.getString(
				"questions_where_clause");
		String questionsOrderByClause = bundleExtras.getString(
				"questions_order_by_clause");
		// The questions are fetched again from the repository using the clauses the caller built,
		// instead of being passed in the intent.
		questions = database.getQuestions(questionsWhereClause, null,
				questionsOrderByClause, null);

		//CaseStudies
		selectedCaseStudies = bundleExtras.getParcelableArrayList(
				"selected_case_studies");
		if (selectedCaseStudies != null && selectedCaseStudies.isEmpty() == false)
			 hasCaseStudies = true;

		// Links every question to the item of the case study it belongs to
		if (hasCaseStudies) {
			HashMap<Long, CaseStudy> questionIDCaseStudyMap = new HashMap<Long, CaseStudy>();
			for (CaseStudy caseStudy : selectedCaseStudies) {
				for (CaseStudyItem caseStudyItem : caseStudy.getItems())
					questionIDCaseStudyMap.put(caseStudyItem.getBaseQuestionId(), caseStudy);
			}
			for (Question question : questions) {
				// Requires every loaded question's base id to be an item of one of the selected
				// case studies; otherwise the map lookup returns null.
				long caseStudyItemID = questionIDCaseStudyMap.get(question.getBaseId()).getItem(question.getBaseId()).getId();
				question.setCaseStudyItemId(caseStudyItemID);
			}
		}

		// Unchecked casts: these extras must be the HashMaps placed by buildBaseIntent.
		questionMarks = (HashMap<Long, Integer>) bundleExtras.getSerializable("questions_marks");
		clickedIds = (HashMap<Long, List<Long>>) bundleExtras.getSerializable("questions_clicked_ids");
		shownFirstTime = (HashMap<Long, Integer>) bundleExtras.getSerializable("questions_shown_first_time");
		resultsForMockTest = bundleExtras.getBoolean("results_are_for_mock_test", false);

	    Button exitButton = findViewById(R.id.exit_button);
	    exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes the screen through the superclass back handling.
				ResultsActivity.super.onBackPressed();
			}
		});    
	    
	    Button pdfButton = findViewById(R.id.pdf_button);
		pdfButton.setVisibility(View.VISIBLE);
		pdfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					printDocument();
			}
		});
	    
		if (resultsForMockTest == true) {
			LinearLayout bandsLayout = findViewById(R.id.bands_layout);
			bandsLayout.setVisibility(View.VISIBLE);
			// The per-band arrays have four slots indexed by question.getBand(), so bands are
			// expected to be 0 to 3; index 0 is shown as Band 1.
			int bandsCount = database.getBandsCount();
			int[] totalPerBand = new int[4];
			int[] correctPerBand = new int[4];
			for (Question question : questions) {
				int questionsBand = question.getBand();
				totalPerBand[questionsBand]++;
				// Only a mark of 1 counts as correct; the mark is unboxed, so every question needs
				// an entry.
				int marksForTheQuestion = questionMarks.get(question.getId());
				if (marksForTheQuestion == 1) {
					correctPerBand[questionsBand]++;
				}
			}
			TextView bandTextView = bandsLayout.findViewById(R.id.first_band_textview);
			// allAnswersAreCorrect ends true only if every band up to the repository's band count
			// passes; bands beyond getBandsCount() show N/A and do not affect it.
			allAnswersAreCorrect = applyBandLabel(totalPerBand[0], correctPerBand[0], 1, bandTextView);
			bandTextView = bandsLayout.findViewById(R.id.second_band_textview);
			if (bandsCount > 1) {
				boolean result = applyBandLabel(totalPerBand[1], correctPerBand[1], 2, bandTextView);
				allAnswersAreCorrect = allAnswersAreCorrect && result;
			} else {
				bandTextView.setText("Band 2\nN/A");
			}
			bandTextView = bandsLayout.findViewById(R.id.third_band_textview);
			if (bandsCount > 2) {
				boolean result = applyBandLabel(totalPerBand[2], correctPerBand[2], 3, bandTextView);
				allAnswersAreCorrect = allAnswersAreCorrect && result;
			} else {
				bandTextView.setText("Band 3\nN/A");
			}
			bandTextView = bandsLayout.findViewById(R.id.fourth_band_textview);
			if (bandsCount > 3) {
				boolean result = applyBandLabel(totalPerBand[3], correctPerBand[3], 4, bandTextView);
				allAnswersAreCorrect = allAnswersAreCorrect && result;
			} else {
				bandTextView.setText("Band 4\nN/A");
			}
		} else {
			// Outside mock tests no band result is computed, and the adapter receives true.
			allAnswersAreCorrect = true;
		}		
		RecyclerView filteredQuestionsRecyclerView = findViewById(
				R.id.filtered_questions_recyclerview);
		filteredQuestionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		resultsAdapter = new ResultsAdapter(this, questions, questionMarks, shownFirstTime,
				resultsForMockTest, allAnswersAreCorrect);
		filteredQuestionsRecyclerView.setAdapter(resultsAdapter);

		SegmentedGroup segmentedGroup = findViewById(R.id.segmentedgroup);
		final ImageView crossImageView = findViewById(R.id.cross_imageview);
		// Each filter also shows the cross that clears it; clearing unchecks the group, restores
		// the full list and hides the cross again.
		segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
					if (checkedId == R.id.correct_radiobutton) {
						resultsAdapter.filterCorrect();
						crossImageView.setVisibility(View.VISIBLE);
					} else if (checkedId == R.id.wrong_radiobutton) {
						resultsAdapter.filterWrong();
						crossImageView.setVisibility(View.VISIBLE);
					} else if (checkedId == R.id.flagged_radiobutton) {
						resultsAdapter.filterFlagged();
						crossImageView.setVisibility(View.VISIBLE);
					} else if (checkedId == R.id.first_time_radiobutton) {
						resultsAdapter.filterFirstTime();
						crossImageView.setVisibility(View.VISIBLE);
					}
			}
		});
		crossImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				segmentedGroup.clearCheck();
				resultsAdapter.clearFilter();
				crossImageView.setVisibility(View.GONE);
			}
		});
		RecyclerItemClickSupport.addTo(filteredQuestionsRecyclerView).
				setOnItemClickListener(new RecyclerItemClickSupport.ItemClickListener() {
					@Override
					public void onItemClick(RecyclerView recyclerView, int position, View v) {
						// Negative positions are ignored.
						if (position < 0)
							return;

						// The adapter's items may include entries that are not questions, so the
						// index passed on is the tapped question's position among the questions
						// only, and the review covers exactly the questions in the adapter's
						// current items.
						List<Object> items = resultsAdapter.getItems();
						Object item = items.get(position);
						if (item instanceof Question) {
							// Filter out objects that are not Question instances
							List<Question> questionsList = new ArrayList<Question>(items.size());
							for (Object object : items) {
								if (object instanceof Question)
									questionsList.add((Question) object);
							}
							Question question = (Question) item;
							int questionIndex = questionsList.indexOf(question);
							String reviewWhereClause = QuestionsActivity.buildWhereClause(questionsList);
							String reviewOrderByClause = QuestionsActivity.buildOrderByClause(questionsList);
							String firebaseString = getIntent().getStringExtra("firebase_review_string");
							Intent intent = null;
							if (hasCaseStudies)
								intent = QuestionsReviewActivity.createIntentWithCaseStudies(ResultsActivity.this, reviewWhereClause, reviewOrderByClause, questionMarks, 
									clickedIds, questionIndex, selectedCaseStudies, firebaseString);
							else
								intent = QuestionsReviewActivity.createIntent(ResultsActivity.this, reviewWhereClause, reviewOrderByClause, questionMarks, 
									clickedIds, questionIndex, false, firebaseString);
							startActivity(intent);
						}
					}
				});
		// Restoring this flag keeps a skipped or finished tutorial from starting again after the
		// activity is recreated.
		if (savedInstanceState != null) {
			tutorialSkippedOrCompleted = savedInstanceState.getBoolean("tutorial_skipped_or_completed");
		}
		if (tutorialSkippedOrCompleted == false) {
			Intent tutorialIntent = getIntent();
			boolean tutorialIsRunning = tutorialIntent.getBooleanExtra("tutorial_mode", false);		
			if (tutorialIsRunning) {
				// The tutorial waits for the list's first layout because it needs the view holders
				// of the first two items; tutorialShown stops later layout passes from starting it
				// again.
				filteredQuestionsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				    @Override
				    public void onLayoutChange(View v, int left, int top, int right, int bottom, 
				            int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// The method can be called more than once
						if (tutorialShown == true)
							return;
						tutorialShown = true;

				        // Positions 0 and 1 must both be laid out, because their item views are
				        // used directly.
				        final RecyclerView.ViewHolder viewHolder0 = filteredQuestionsRecyclerView.findViewHolderForAdapterPosition(0);
						viewHolder0.itemView.post(new Runnable() {
							@Override
							public void run() {
								// First part of the tutorial: a tip on item 0, then a tip on item
								// 1 that waits for a tap on that item.
								final ShowcaseSequence showcaseSequence = new ShowcaseSequence();
								final Showcase tutorialShowcase = new Showcase.ShowcaseBuilder
										(ResultsActivity.this).focusOn(viewHolder0.itemView)
										.customView(R.layout.fsc_title_with_skip_at_top, new ShowcaseListener() {
											@Override
											public void onTipInflated(final Showcase showcase, View view) {
												((TextView) view.findViewById(R.id.fscv_title)).setText(
														"In Practice test only attempted questions are scored");
												Button skipButton = view.findViewById(R.id.fscv_skip_button);
												skipButton.setOnClickListener(new View.OnClickListener() {
												    @Override
												    public void onClick(View v) {
												        showcase.setDismissListener(null);
														tutorialSkippedOrCompleted = true;
												        showcaseSequence.finish();
												    }  
												});
											}
										}).titleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL).focusShape(ShowcaseShape.ROUNDED_RECTANGLE).disableFocusAnimation()
										.build();
								showcaseSequence.add(tutorialShowcase);
								
								final RecyclerView.ViewHolder viewHolder1 = filteredQuestionsRecyclerView.findViewHolderForAdapterPosition(1);
								final Showcase tutorial2Showcase = new Showcase.ShowcaseBuilder
										(ResultsActivity.this).focusOn(viewHolder1.itemView)
										.customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
											@Override
											public void onTipInflated(final Showcase showcase, View view) {
												((TextView) view.findViewById(R.id.fscv_title)).setText("Tap the question to review it");
												Button skipButton = view.findViewById(R.id.fscv_skip_button);
												skipButton.setOnClickListener(new View.OnClickListener() {
												    @Override
												    public void onClick(View v) {
												        showcase.setDismissListener(null);
														tutorialSkippedOrCompleted = true;
												        showcaseSequence.finish();
												    }  
												});
											}
										}).titleGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL).focusShape(ShowcaseShape.ROUNDED_RECTANGLE).build();												
								showcaseSequence.add(tutorial2Showcase);

								// Monitoring of a click on the second item is required
								final int[] location = new int[2];
								// Bounds of item 1 in screen coordinates, fixed when the showcase
								// is set up.
								viewHolder1.itemView.getLocationOnScreen(location);
								final int left = location[0];
								final int top = location[1];
								final int right = left + viewHolder1.itemView.getWidth();
								final int bottom = top + viewHolder1.itemView.getHeight();
								tutorial2Showcase.setOnTouchListener(new View.OnTouchListener() {
							        @Override
							        public boolean onTouch(View view, MotionEvent event) {
							            if(event.getAction() == MotionEvent.ACTION_UP) {
							            	float touchedX = event.getRawX();
							                float touchedY = event.getRawY();
							                if (touchedX >= left && touchedX <= right) {
								                if (touchedY <= bottom && touchedY >= top) { 
								                	// A release inside item 1 dismisses the tip and
								                	// opens that question's review in tutorial mode with
								                	// request code 5018, so that onActivityResult can
								                	// continue the tutorial; all other touches are
								                	// swallowed.
								                	tutorial2Showcase.dismiss();
													List<Object> items = resultsAdapter.getItems();
													Object item = items.get(1);
													if (item instanceof Question) {
														// Filter out objects that are not Question instances
														List<Question> questionsList = new ArrayList<Question>(items.size());
														for (Object object : items) {
															if (object instanceof Question)
																questionsList.add((Question) object);
														}
														Question question = (Question) item;
														int questionIndex = questionsList.indexOf(question);
														String reviewWhereClause = QuestionsActivity.buildWhereClause(questionsList);
														String reviewOrderByClause = QuestionsActivity.buildOrderByClause(questionsList);
														String firebaseString = getIntent().getStringExtra("firebase_review_string");
														Intent intent = QuestionsReviewActivity.createIntent(ResultsActivity.this,
																reviewWhereClause, reviewOrderByClause, questionMarks, 
																clickedIds, questionIndex, true, firebaseString);
														startActivityForResult(intent, 5018);
													}						                	
							                    }
							                }
							            }
							            return true;
							        }
							    });
								// Show the tutorial
								showcaseSequence.start();
							}
						});
				    }
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		long currentTime = System.currentTimeMillis();
		// Seconds visible since onResume, rounded down: resumed at 10,000 ms and paused at 75,500
		// ms adds 65 to the stored total.
		long timeSpentInApp = (currentTime - resumeTime) / 1000L;
		long overallTimeSpentInApp = preferences.getLong("overall_time_in_app", 0L) + timeSpentInApp;
		preferences.edit().putLong("overall_time_in_app", overallTimeSpentInApp).apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeTime = System.currentTimeMillis(); // Used to measure the time in the app
		
		// Reports the screen name passed by the caller; the FirebaseAnalytics call runs only when
		// analytics is enabled, because the analytics field stays null otherwise.
		String firebaseResultsString = getIntent().getStringExtra("firebase_results_string");
		if (analyticsEnabled == true)
			analytics.setCurrentScreen(this, firebaseResultsString, getClass().getSimpleName());
		AppUtils.trackScreen(this, firebaseResultsString);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can skip the tutorial after the activity is recreated.
		outState.putBoolean("tutorial_skipped_or_completed", tutorialSkippedOrCompleted);
	}

}
