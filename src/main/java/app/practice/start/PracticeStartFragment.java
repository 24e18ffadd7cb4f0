/*
 * Shows the practice topic list and runs the practice part of the in-app tutorial. A new
 * GroupAdapter is built in setupGroupList on every onStart and again whenever the CloudSyncManager
 * callback reports it is done. Its rows are a flagged-questions header and the topic items from
 * QuestionRepository. Tapping Next turns the adapter's selected ids into a long array for
 * TestOptionsActivity, or opens a dialog offering a quick test. The tutorial uses Showcase
 * overlays. Its first part guides the user to select a topic and tap Next, and its second part
 * highlights list rows, toolbar buttons and navigation drawer items. The tutorial flags, the
 * showcases list and the host references are shared by the callbacks and are saved across
 * recreation.
 */
package app.practice.start;

import app.navigation.MainNavigationListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.CloudSyncManager;
import app.billing.SubscriptionPrefs;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.auxiliary.RecyclerItemClickSupport;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseEventListener;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseListener;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseSequence;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.Showcase;
import com.lanrizo.theorytest.auxiliary.fancyshowcase.ShowcaseShape;
import com.lanrizo.theorytest.practice.GroupAdapter;
import com.lanrizo.theorytest.practice.PracticeSettingsActivity;
import com.lanrizo.theorytest.practice.TestOptionsActivity;
import com.lanrizo.theorytest.questions.QuestionsActivity;
import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import data.QuestionRepository;
import app.model.GroupHeader;
import app.model.TopicItem;

/**
 * Lets the user pick practice topics and runs the practice part of the app tutorial.
 */
public class PracticeStartFragment extends Fragment {
    /**
     * Used in two ways: as the Bundle key for the boolean tutorial argument, and as the
     * SharedPreferences key whose string value asks for the second tutorial part.
     */
    private static final String ARGS_IS_TUTORIAL = "tutorial_mode";
    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_SELECTED_GROUP_HEADERS = "selected_group_headers";
    private static final String KEY_TUTORIAL_STEP_DONE = "tutorial_skipped_or_completed";
    private static final String KEY_TUTORIAL_SECOND_PART_RUNNING = "tutorial_second_part_is_running";
    /**
     * Preference keys read only in setupGroupList, where they decide whether the adapter gets the
     * review-request row.
     */
    private static final String KEY_NUM_OF_LAUNCHES = "launches_count";
    private static final String KEY_REQUEST_WAS_ANSWERED = "request_was_answered";
    private static final String KEY_TEST_WAS_OPENED = "test_was_opened";
    /**
     * Request code for the quick-test launch; onActivityResult reacts only to this code paired
     * with RESULT_CODE_NO_QUESTIONS.
     */
    private static final int CODE_QUESTIONS_ACTIVITY = 12;
    private static final int RESULT_CODE_NO_QUESTIONS = 108;

    private SubscriptionPrefs localStore;

    /**
     * Read from prefs with a default of true and passed to getTopicItems, so it decides which
     * topic items are listed.
     */
    private boolean primaryCategoriesChosen;

    private SharedPreferences prefs;
    private QuestionRepository questionRepository;

    private boolean analyticsEnabled;
    private FirebaseAnalytics analytics;

    private RecyclerView groupsRecyclerView;
    private GroupAdapter groupAdapter;
    /**
     * Set only from saved state in onCreateView; setupGroupList applies it to each newly built
     * adapter.
     */
    private long[] selectedGroupHeaders;
    /**
     * Layout-change listeners fire on every layout pass, so this flag lets the tutorial start once
     * per fragment instance.
     */
    private boolean tutorialStarted;
    /**
     * Cleared when the user taps Next at the end of the first part.
     */
    private boolean tutorialFirstPartRunning = false;
    /**
     * Saved in the instance state, so a recreated view resumes the second part instead of the
     * first.
     */
    private boolean tutorialSecondPartRunning = false;
    /**
     * Set by every skip button, by the end of either part, and by resetTutorial; when restored as
     * true, onCreateView adds no tutorial listener.
     */
    private boolean tutorialSkippedOrCompleted = false;
    /**
     * Each tip is appended here as it is built, including the ones built later inside callbacks,
     * so resetTutorial can reach all of them; the list is never cleared.
     */
    private List<Showcase> showcases = new ArrayList<>();

    /**
     * Both fields hold the same Activity seen through two interfaces; they are null between
     * onDetach and the next onAttach.
     */
    private MainNavigationListener host;
    private NavigationHost navigationHost;

    /**
     * Replaced on every onStart through loadGroupsData; onStop removes the listeners of the most
     * recent one.
     */
    private CloudSyncManager cloudSyncManager;

    /**
     * Every call builds a new CloudSyncManager and starts listening. onStart calls this, and
     * onStop removes the listeners again.
     */
    private void loadGroupsData() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        cloudSyncManager = new CloudSyncManager(getContext(), firestore);
        cloudSyncManager.startListening(groupsLoadedListener);
    }

    /**
     * True from the start of either part until its end: the first part ends when Next is tapped in
     * the tutorial, the second when the unlock tip is shown.
     */
    public boolean isTutorialRunning() {
        return tutorialFirstPartRunning || tutorialSecondPartRunning;
    }

    /**
     * Ends the tutorial from outside. Each tip's dismiss listener is cleared before dismiss() so
     * that dismissing it does not run the listener. The flag set here is saved, so a recreated
     * view does not restart the tutorial.
     */
    public void resetTutorial() {
        tutorialFirstPartRunning = false;
        tutorialSecondPartRunning = false;
        tutorialSkippedOrCompleted = true;
        if (showcases != null && !showcases.isEmpty()) {
            for (Showcase tip : showcases) {
                tip.setDismissListener(null);
                tip.dismiss();
            }
        }
    }

    public PracticeStartFragment() {
    }

    /**
     * onCreateView reads the tutorial flag from the arguments, so this factory is how the flag
     * reaches the fragment.
     */
    public static PracticeStartFragment newInstance(boolean isTutorial) {
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_TUTORIAL, isTutorial);
        PracticeStartFragment fragment = new PracticeStartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The SubscriptionPrefs instance is built from the application context, not the activity.
        super.onAttach(context);
        localStore = new SubscriptionPrefs(context.getApplicationContext());
        // The hosting Activity must implement both MainNavigationListener and NavigationHost;
        // otherwise these casts throw ClassCastException.
        if (context instanceof Activity) {
            host = (MainNavigationListener) context;
            navigationHost = (NavigationHost) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the references here keeps the fragment from holding the Activity after it is
        // detached.
        host = null;
        navigationHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the quick test in getNoCategoriesDialog is started with this request code; a result
        // of 108 opens a dialog that points the user to Practice Settings.
        if (requestCode == CODE_QUESTIONS_ACTIVITY && resultCode == RESULT_CODE_NO_QUESTIONS) {
            createNoQuestionsDialog().show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start_practice, container, false);

        // onStart, onResume and setupGroupList all use prefs, so they rely on onCreateView running
        // first, as the fragment lifecycle ensures.
        prefs = getActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // analytics is created only when this flag is true, and onResume checks the same flag
        // before using it.
        analyticsEnabled = prefs.getBoolean("analytics_enabled_current_value", true);
        if (analyticsEnabled) {
            analytics = FirebaseAnalytics.getInstance(getActivity());
        }

        primaryCategoriesChosen = prefs.getBoolean("are_primary_categories_chosen", true);
        // The repository is read again in every setupGroupList call and by the quick-test dialog.
        questionRepository = QuestionRepository.getInstance(requireContext());

        final boolean isForTutorial = getArguments().getBoolean(ARGS_IS_TUTORIAL);

        groupsRecyclerView = rootView.findViewById(R.id.groups_recyclerview);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only a non-empty selection is ever saved, so this stays null when nothing was selected.
        if (savedInstanceState != null) {
            selectedGroupHeaders = savedInstanceState.getLongArray(KEY_SELECTED_GROUP_HEADERS);
        }

        final FrameLayout nextFrameLayout = rootView.findViewById(R.id.next_framelayout);
        // groupAdapter is built in setupGroupList from onStart, so it exists by the time the user
        // can tap. The adapter's List<Long> is copied into a long array because
        // TestOptionsActivity.createIntent takes one; for example, a selection of ids 3 and 7
        // gives {3, 7}.
        nextFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Long> selectedItems = groupAdapter.getSelectedIds();
                if (selectedItems != null && !selectedItems.isEmpty()) {
                    long[] toStart = new long[selectedItems.size()];
                    for (int i = 0; i < selectedItems.size(); i++) {
                        toStart[i] = selectedItems.get(i);
                    }
                    // The last argument is false on this ordinary path, while the tutorial's Next
                    // tap passes true.
                    Intent nextActivityIntent = TestOptionsActivity.createIntent(getActivity(), toStart, false);
                    startActivity(nextActivityIntent);
                } else {
                    // With nothing selected, the dialog offers a quick test over the repository's
                    // selected questions instead.
                    getNoCategoriesDialog().show();
                }
            }
        });

        // Restoring these flags decides which branch below runs: a finished or skipped tutorial
        // returns before any listener is added.
        if (savedInstanceState != null) {
            tutorialSkippedOrCompleted = savedInstanceState.getBoolean(KEY_TUTORIAL_STEP_DONE);
            tutorialSecondPartRunning = savedInstanceState.getBoolean(KEY_TUTORIAL_SECOND_PART_RUNNING);
        }
        if (tutorialSkippedOrCompleted) {
            return rootView; // don't start the tutorial
        }

        // The second part is requested by the string value "practice_tutorial_second_part" stored
        // under the same key as the fragment argument.
        String tutorialMode = prefs.getString(ARGS_IS_TUTORIAL, null);
        if (tutorialSecondPartRunning || TextUtils.equals(tutorialMode, "practice_tutorial_second_part")) {
            tutorialSecondPartRunning = true;
            // commit() writes synchronously, so the key is gone before onStart reads it. On a
            // freshly created view the second part therefore starts only through the layout
            // listener below, while onStart's own branch covers the key being set while the view
            // already exists.
            prefs.edit().remove(ARGS_IS_TUTORIAL).commit();
            // The overlays need laid-out rows and toolbar views to focus on, so the start waits
            // for the list's first layout pass.
            groupsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    if (tutorialStarted)
                        return;

                    tutorialStarted = true;

                    beginSecondPartTutorial();

                }
            });
        } else {
            // First part: it runs only when the fragment was created with the tutorial argument
            // and no second-part request is pending.
            if (isForTutorial) {
                groupsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        if (tutorialStarted)
                            return;

                        tutorialStarted = true;
                        // This is set before any tip exists, so isTutorialRunning is already true
                        // while the host is preparing the tutorial.
                        tutorialFirstPartRunning = true;

                        host.beginTutorial();

                        // The sequence holds only tip1 and tip2. The topic tip and the Next tip
                        // are built later inside tip2's onShown callback and are chained by
                        // touches and delays, not by the sequence.
                        final ShowcaseSequence sequence = new ShowcaseSequence();

                        // Both opening tips focus on the host's toolbar, and their skip buttons
                        // finish the whole sequence.
                        final Showcase tip1 = new Showcase.ShowcaseBuilder(getActivity())
                                .focusOn(host.getToolbar())
                                .customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
                                    @Override
                                    public void onTipInflated(Showcase tip, View tipLayout) {
                                        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
                                        textView.setText("Welcome! We'd like to quickly guide you through our app " + new String(Character.toChars(0x1F609)));
                                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                tutorialSkippedOrCompleted = true;
                                                // Ending the sequence from tip1 also stops tip2 from
                                                // being shown, so the topic and Next tips built in
                                                // tip2's onShown never appear.
                                                sequence.finish();

                                                host.onTutorialStepDone();
                                            }
                                        });
                                    }
                                })
                                .enableAutoTextPosition()
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .fitSystemWindows(true)
                                .build();

                        sequence.add(tip1);
                        showcases.add(tip1);

                        final Showcase tip2 = new Showcase.ShowcaseBuilder(getActivity())
                                .focusOn(host.getToolbar())
                                .customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
                                    @Override
                                    public void onTipInflated(Showcase tip, View tipLayout) {
                                        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
                                        textView.setText("In Practice mode you can target specific topics. We'll show you how to do it");
                                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The dismiss listener is detached before the sequence ends,
                                                // so skipping does not also run it.
                                                tip.setDismissListener(null);
                                                tutorialSkippedOrCompleted = true;
                                                sequence.finish();
                                                host.onTutorialStepDone();
                                            }
                                        });
                                    }
                                })
                                .enableAutoTextPosition()
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .fitSystemWindows(true)
                                .eventListener(new ShowcaseEventListener() {
                                    @Override
                                    public void onShown(String id) {
                                        // first topic row, locked or not, -1 if there is none
                                        int topicIndex;
                                        // Walks the adapter until the first row whose type is
                                        // TYPE_TOPIC or TYPE_LOCKED_TOPIC. For example, with types
                                        // [flagged, topic, topic] it stops at index 1; with no
                                        // topic rows it runs past the last item and sets -1.
                                        for (topicIndex = 0; ; topicIndex++) {
                                            if (topicIndex >= groupAdapter.getItemCount()) {
                                                topicIndex = -1;
                                                break;
                                            }
                                            int viewType = groupAdapter.getItemViewType(topicIndex);
                                            if (viewType == GroupAdapter.TYPE_LOCKED_TOPIC || viewType == GroupAdapter.TYPE_TOPIC) {
                                                break;
                                            }
                                        }

                                        // findViewHolderForAdapterPosition returns only a holder
                                        // that is currently laid out, so the topic row has to be
                                        // visible on screen.
                                        final RecyclerView.ViewHolder topicHolder = groupsRecyclerView
                                                .findViewHolderForAdapterPosition(topicIndex);
                                        // The topic is captured so its id can be used later, both
                                        // when replacing the selection and as the fallback id when
                                        // Next is tapped.
                                        final TopicItem topic = (TopicItem) groupAdapter.getItem(topicIndex);

                                        // Built with closeOnTouch(false); the touch listener below
                                        // decides when this tip goes away.
                                        final Showcase topicTip = new Showcase.ShowcaseBuilder(getActivity())
                                                .focusOn(topicHolder.itemView)
                                                .customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
                                                    @Override
                                                    public void onTipInflated(Showcase tip, View tipLayout) {
                                                        TextView textView = tipLayout.findViewById(R.id.fscv_title);
                                                        textView.setText("Tap this topic to select it");
                                                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                tutorialSkippedOrCompleted = true;
                                                                tip.dismiss();
                                                                host.onTutorialStepDone();
                                                            }
                                                        });
                                                    }
                                                })
                                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                                .fitSystemWindows(true)
                                                .closeOnTouch(false)
                                                .build();
                                        showcases.add(topicTip);

                                        // The row's bounds are read once in screen coordinates and
                                        // later compared with the raw touch coordinates. For
                                        // example, a row at (0, 300) that is 1080 wide and 150
                                        // high accepts touches with x from 0 to 1080 and y from
                                        // 300 to 450. Movement of the row after this point is not
                                        // tracked.
                                        int[] topicLocation = new int[2];
                                        topicHolder.itemView.getLocationOnScreen(topicLocation);
                                        final int topicLeft = topicLocation[0];
                                        final int topicTop = topicLocation[1];
                                        final int topicRight = topicLeft + topicHolder.itemView.getWidth();
                                        final int topicBottom = topicTop + topicHolder.itemView.getHeight();

                                        topicTip.setOnTouchListener(new View.OnTouchListener() {
                                            @Override
                                            public boolean onTouch(View touchedView, MotionEvent event) {
                                                // Only the finger lift inside the row counts;
                                                // touches anywhere else do nothing.
                                                if (event.getAction() == MotionEvent.ACTION_UP) {
                                                    float x = event.getRawX();
                                                    float y = event.getRawY();
                                                    if (x >= topicLeft && x <= topicRight && y <= topicBottom && y >= topicTop) {
                                                        // The listener is removed first so a second tap
                                                        // during the delays below cannot select again or
                                                        // stack another Next tip.
                                                        topicTip.setOnTouchListener(null);
                                                        List<Long> selectedItems = groupAdapter.getSelectedIds();
                                                        // A non-empty selection list is cleared and given
                                                        // only this topic's id; an empty one gets the row's
                                                        // own click performed on it, so the tap goes through
                                                        // the list's item click handling.
                                                        if (selectedItems != null && !selectedItems.isEmpty()) {
                                                            selectedItems.clear();
                                                            selectedItems.add(topic.getId());
                                                        } else {
                                                            topicHolder.itemView.performClick();
                                                        }
                                                        // The tip stays up for 1000 ms after the tap so the
                                                        // selection can be seen; it is then dismissed, and
                                                        // the Next tip follows 700 ms later, about 1.7 s
                                                        // after the tap.
                                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                topicTip.dismiss();
                                                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // By the time the delays end the screen may be
                                                                        // gone or closing, and no tip is built then.
                                                                        if (getActivity() == null || getActivity().isFinishing()) {
                                                                            return;
                                                                        }
                                                                        // The Next tip uses the layout with the skip button
                                                                        // at the top, because the Next button it focuses on
                                                                        // is part of this screen's layout.
                                                                        final Showcase nextTip = new Showcase.ShowcaseBuilder(getActivity())
                                                                                .focusOn(nextFrameLayout)
                                                                                .customView(R.layout.fsc_title_with_skip_at_top, new ShowcaseListener() {
                                                                                    @Override
                                                                                    public void onTipInflated(Showcase tip, View tipLayout) {
                                                                                        TextView textView = tipLayout.findViewById(R.id.fscv_title);
                                                                                        textView.setText("Now tap the Next button");
                                                                                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                                                                                        // Only the top padding of the skip button changes;
                                                                                        // it comes from a dimension resource meant for this
                                                                                        // layout with fitSystemWindows(true).
                                                                                        skipButton.setPadding(skipButton.getPaddingLeft(), (int) getResources().getDimension(R.dimen.tutorial_skip_button_top_padding_fit_system_windows_true), skipButton.getPaddingRight(), skipButton.getPaddingBottom());
                                                                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                                                                            @Override
                                                                                            public void onClick(View v) {
                                                                                                tutorialSkippedOrCompleted = true;
                                                                                                tip.dismiss();
                                                                                                host.onTutorialStepDone();
                                                                                            }
                                                                                        });
                                                                                    }
                                                                                })
                                                                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                                                                .fitSystemWindows(true)
                                                                                .build();

                                                                        showcases.add(nextTip);

                                                                        // Same one-time screen-bounds hit area as for the
                                                                        // topic row, here around the Next button.
                                                                        int[] location2 = new int[2];
                                                                        nextFrameLayout.getLocationOnScreen(location2);
                                                                        final int nextButtonViewLeft = location2[0];
                                                                        final int nextButtonViewTop = location2[1];
                                                                        final int nextButtonViewRight = nextButtonViewLeft + nextFrameLayout.getWidth();
                                                                        final int nextButtonViewBottom = nextButtonViewTop + nextFrameLayout.getHeight();

                                                                        nextTip.setOnTouchListener(new View.OnTouchListener() {
                                                                            @Override
                                                                            public boolean onTouch(View nextView, MotionEvent nextEvent) {
                                                                                if (nextEvent.getAction() == MotionEvent.ACTION_UP) {
                                                                                    float nextX = nextEvent.getRawX();
                                                                                    float nextY = nextEvent.getRawY();
                                                                                    if (nextX >= nextButtonViewLeft && nextX <= nextButtonViewRight && nextY <= nextButtonViewBottom && nextY >= nextButtonViewTop) {
                                                                                        nextTip.setOnTouchListener(null);
                                                                                        nextTip.dismiss();
                                                                                        // Tapping Next inside the bounds ends the first
                                                                                        // part: the flags are updated, the host is told, and
                                                                                        // TestOptionsActivity is started with the tutorial
                                                                                        // flag set to true.
                                                                                        tutorialFirstPartRunning = false;
                                                                                        tutorialSkippedOrCompleted = true;
                                                                                        host.onTutorialStepDone();
                                                                                        long[] selectedGroupIds;

                                                                                        // If the selection is empty, the test is started
                                                                                        // with the captured topic alone. For example, when
                                                                                        // topic id 12 was the one tapped, selectedGroupIds
                                                                                        // becomes {12}.
                                                                                        List<Long> selectedIds = groupAdapter.getSelectedIds();
                                                                                        if (selectedIds != null && !selectedIds.isEmpty()) {
                                                                                            selectedGroupIds = new long[selectedIds.size()];
                                                                                            for (int i = 0; i < selectedIds.size(); i++) {
                                                                                                selectedGroupIds[i] = selectedIds.get(i);
                                                                                            }
                                                                                        } else {
                                                                                            selectedGroupIds = new long[]{topic.getId()};
                                                                                        }
                                                                                        Intent nextActivityIntent = TestOptionsActivity.createIntent(getActivity(), selectedGroupIds, true);
                                                                                        startActivity(nextActivityIntent);
                                                                                    }
                                                                                }
                                                                                // Returning true consumes every touch on the
                                                                                // overlay, so the views under it never receive one
                                                                                // directly.
                                                                                return true;
                                                                            }
                                                                        });
                                                                        nextTip.show();
                                                                    }
                                                                }, 700);
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                                return true;
                                            }
                                        });
                                        topicTip.show();
                                    }

                                    // Nothing happens on dismissal; the skip button above clears
                                    // this listener before finishing the sequence anyway.
                                    @Override
                                    public void onDismissed(String id) {
                                    }
                                })
                                .build();
                        sequence.add(tip2);
                        showcases.add(tip2);

                        // Starting the sequence shows tip1 first; tip2's onShown then builds the
                        // remaining first-part tips.
                        sequence.start();
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Touch handler for the navigation-button tip. The bounds arrive in the order left, right,
     * bottom, top, which matches the call in showPracticeOverlays. A lift inside them dismisses
     * the tip, performs the real button's click, and 700 ms later builds a new sequence for the
     * navigation drawer items. Every touch is consumed.
     */
    private boolean onNavButtonTouched(int left, int right, int bottom, int top, Showcase tip, ImageButton navButtonView, Handler h, View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getRawX();
            float y = event.getRawY();
            if (x >= left && x <= right && y <= bottom && y >= top) {
                // The listener is removed first so further touches cannot run the drawer sequence
                // a second time.
                tip.setOnTouchListener(null);
                tip.dismiss();
                navButtonView.performClick();
                // The delay gives the drawer time to open and lay out its rows before their view
                // holders are looked up.
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final ShowcaseSequence sequence = new ShowcaseSequence();

                        NavigationView navigationView = navigationHost.getNavigationView();
                        RecyclerView.ViewHolder personalTrainerHolder = null;

                        // the drawer's menu list is only reachable through private fields, named differently across library versions
                        NavigationMenuPresenter presenter;
                        // The field name "presenter" is tried first and "mPresenter" second; if
                        // neither can be read, presenter stays null.
                        try {
                            Field f = navigationView.getClass().getDeclaredField("presenter");
                            f.setAccessible(true);
                            presenter = (NavigationMenuPresenter) f.get(navigationView);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            try {
                                Field f = navigationView.getClass().getDeclaredField("mPresenter");
                                f.setAccessible(true);
                                presenter = (NavigationMenuPresenter) f.get(navigationView);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                presenter = null;
                            }
                        }

                        // The menu list is read from the presenter in the same way, trying
                        // "menuView" first and then "mMenuView".
                        RecyclerView menuView;
                        try {
                            Field f2 = presenter.getClass().getDeclaredField("menuView");
                            f2.setAccessible(true);
                            menuView = (NavigationMenuView) f2.get(presenter);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            try {
                                Field f2 = presenter.getClass().getDeclaredField("mMenuView");
                                f2.setAccessible(true);
                                menuView = (NavigationMenuView) f2.get(presenter);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                menuView = null;
                            }
                        }

                        // Drawer rows are matched by their visible text against these string
                        // resources, not by menu item id.
                        String personalTrainer = getResources().getString(R.string.personal_trainer_item);
                        String mockTest = getResources().getString(R.string.mock_test_item);
                        String highwayCode = getResources().getString(R.string.highway_code_item);
                        String unlock = getResources().getString(R.string.unlock_item);
                        RecyclerView.ViewHolder highwayCodeHolder = null;
                        RecyclerView.ViewHolder unlockHolder = null;
                        int i = 0;
                        RecyclerView.ViewHolder mockTestHolder = null;
                        RecyclerView.ViewHolder holder;
                        // Scans adapter positions from 0 and stops at the first position without a
                        // laid-out holder. For example, if holders exist for positions 0 to 5,
                        // position 6 returns null and the loop ends after seven lookups. Rows
                        // after the first gap are never examined, and if two rows share a text the
                        // later one wins.
                        do {
                            holder = menuView.findViewHolderForAdapterPosition(i);
                            if (holder != null) {
                                View holderView = holder.itemView;
                                if (holderView != null) {
                                    View menuItemText = holderView.findViewById(com.google.android.material.R.id.design_menu_item_text);
                                    if (menuItemText != null) {
                                        String menuItem = ((TextView) menuItemText).getText().toString();
                                        if (TextUtils.equals(menuItem, personalTrainer)) {
                                            personalTrainerHolder = holder;
                                        } else if (TextUtils.equals(menuItem, mockTest)) {
                                            mockTestHolder = holder;
                                        } else if (TextUtils.equals(menuItem, highwayCode)) {
                                            highwayCodeHolder = holder;
                                        } else if (TextUtils.equals(menuItem, unlock)) {
                                            unlockHolder = holder;
                                        }
                                    }
                                }
                            }
                            i++;
                        } while (holder != null);

                        // Personal Trainer tip
                        Showcase.ShowcaseBuilder personalTrainerTipBuilder = new Showcase.ShowcaseBuilder(getActivity())
                                .customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
                                    @Override
                                    public void onTipInflated(Showcase tip, View tipLayout) {
                                        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
                                        // Like every drawer tip except the last, its skip button
                                        // clears its dismiss listener, marks the tutorial done,
                                        // finishes the sequence and tells the host.
                                        textView.setText("Personal Trainer is almost identical to Practice mode. The only difference is that you don't need to select topics - our intelligent algorithm does all the work for you " + new String(Character.toChars(0x1F609)));
                                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                                        skipButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                tip.setDismissListener(null);
                                                tutorialSkippedOrCompleted = true;
                                                sequence.finish();
                                                host.onTutorialStepDone();
                                            }
                                        });
                                    }
                                })
                                .titleGravity(Gravity.CENTER | Gravity.BOTTOM)
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .enableAutoTextPosition()
                                .fitSystemWindows(true);
                        if (personalTrainerHolder != null) {
                            personalTrainerTipBuilder.focusOn(personalTrainerHolder.itemView);
                        }
                        Showcase personalTrainerTip = personalTrainerTipBuilder.build();
                        sequence.add(personalTrainerTip);
                        showcases.add(personalTrainerTip);

                        // Mock Test tip
                        Showcase.ShowcaseBuilder mockTestTipBuilder = new Showcase.ShowcaseBuilder(getActivity())
                                .customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showMockTestTip(sequence, tip, tipLayout))
                                .titleGravity(Gravity.CENTER | Gravity.BOTTOM)
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .enableAutoTextPosition()
                                .fitSystemWindows(true);
                        if (mockTestHolder != null) {
                            mockTestTipBuilder.focusOn(mockTestHolder.itemView);
                        }
                        Showcase mockTestTip = mockTestTipBuilder.build();
                        sequence.add(mockTestTip);
                        showcases.add(mockTestTip);

                        // Highway Code tip
                        Showcase.ShowcaseBuilder highwayCodeTipBuilder = new Showcase.ShowcaseBuilder(getActivity())
                                .customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showHighwayCodeTip(sequence, tip, tipLayout))
                                .titleGravity(Gravity.CENTER | Gravity.BOTTOM)
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .enableAutoTextPosition()
                                .fitSystemWindows(true);
                        if (highwayCodeHolder != null) {
                            highwayCodeTipBuilder.focusOn(highwayCodeHolder.itemView);
                        }
                        Showcase highwayCodeTip = highwayCodeTipBuilder.build();
                        sequence.add(highwayCodeTip);
                        showcases.add(highwayCodeTip);

                        // Unlock tip
                        Showcase.ShowcaseBuilder unlockTipBuilder = new Showcase.ShowcaseBuilder(getActivity())
                                .titleGravity(Gravity.CENTER | Gravity.TOP)
                                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                                .enableAutoTextPosition()
                                .fitSystemWindows(true)
                                .eventListener(new ShowcaseEventListener() {
                                    @Override
                                    public void onShown(String id) {
                                        // The second part counts as finished as soon as this last
                                        // tip is shown, not when it is dismissed.
                                        tutorialSecondPartRunning = false;
                                        tutorialSkippedOrCompleted = true;
                                        host.onTutorialStepDone();
                                    }

                                    @Override
                                    public void onDismissed(String id) {
                                    }
                                });

                        // When the unlock row exists, it is focused and the final tip's text is
                        // used; when it does not, no focus is set and the review text is used
                        // instead.
                        if (unlockHolder != null) {
                            unlockTipBuilder.focusOn(unlockHolder.itemView);
                            unlockTipBuilder.customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showFinalTip(sequence, tip, tipLayout));
                        } else {
                            unlockTipBuilder.customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showReviewTip(sequence, tip, tipLayout));
                        }
                        Showcase unlockTip = unlockTipBuilder.build();
                        sequence.add(unlockTip);
                        showcases.add(unlockTip);

                        // The drawer sequence runs in the order personal trainer, mock test,
                        // highway code, unlock.
                        sequence.start();
                    }
                }, 700);
            }
        }

        return true;
    }

    /**
     * The skip button here and in the tips below works the same way. It detaches the tip's dismiss
     * listener, marks the tutorial done, ends the sequence and tells the host.
     */
    private void showSearchTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("Search lets you find any question in the DVSA revision database");
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setDismissListener(null);
                tutorialSkippedOrCompleted = true;
                sequence.finish();
                host.onTutorialStepDone();
            }
        });
    }

    /**
     * Supplies the text of the navigation-button tip; leaving that tip goes through
     * onNavButtonTouched, not this helper.
     */
    private void showMenuButtonTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("Tap this button to open a menu");
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(v -> {
            tip.setDismissListener(null);
            tutorialSkippedOrCompleted = true;
            sequence.finish();
            host.onTutorialStepDone();
        });
    }

    /**
     * Used for the last drawer tip only when the unlock row was found.
     */
    private void showFinalTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("That's it! You are now good to go " + new String(Character.toChars(0x1F44F)) + "\n\n" +
                "Don't forget to check what our Full Version has to offer!" + "\n\n" +
                "Good luck on your test " + new String(Character.toChars(0x1F44D)));
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setDismissListener(null);
                tutorialSkippedOrCompleted = true;
                sequence.finish();
                host.onTutorialStepDone();
            }
        });
    }

    /**
     * Used for the last drawer tip when the unlock row was not found; it is the alternative to
     * showFinalTip.
     */
    private void showReviewTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("That's it! You are now good to go " + new String(Character.toChars(0x1F44F)) + "\n\n" +
                "If you enjoy our App please don't forget to leave us a review on Google Play " + new String(Character.toChars(0x1F609)));
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setDismissListener(null);
                tutorialSkippedOrCompleted = true;
                sequence.finish();
                host.onTutorialStepDone();
            }
        });
    }

    /**
     * Text and skip handling of the drawer tip on the highway code row.
     */
    private void showHighwayCodeTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("Highway Code is bundled as a stand-alone free app. It contains many great features and we highly recommend you downloading it!");
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setDismissListener(null);
                tutorialSkippedOrCompleted = true;
                sequence.finish();
                host.onTutorialStepDone();
            }
        });
    }

    /**
     * Text and skip handling of the drawer tip on the mock test row.
     */
    private void showMockTestTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("Mock Test mimicks the actual DVSA exam and lets you evaluate your readiness for the test. It contains the same amount of questions and the same time limit as the actual test");
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        skipButton.setOnClickListener(v -> {
            tip.setDismissListener(null);
            tutorialSkippedOrCompleted = true;
            sequence.finish();
            host.onTutorialStepDone();
        });
    }

    /**
     * The progress tip uses the layout with the skip button at the top, so the button's top
     * padding is set from the same dimension resource as the Next tip's.
     */
    private void showProgressDiagramTip(ShowcaseSequence sequence, Showcase tip, View tipLayout) {
        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
        textView.setText("The diagram reaches 100% when you answer each question in a given topic correctly");
        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
        int skipButtonPaddingTop = (int) getResources().getDimension(R.dimen.tutorial_skip_button_top_padding_fit_system_windows_true);
        skipButton.setPadding(skipButton.getPaddingLeft(), skipButtonPaddingTop, skipButton.getPaddingRight(), skipButton.getPaddingBottom());
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tip.setDismissListener(null);
                tutorialSkippedOrCompleted = true;
                sequence.finish();
                host.onTutorialStepDone();
            }
        });
    }

    /**
     * Builds the list and toolbar part of the second tutorial part as one sequence: the flagged
     * row, the progress area of the first topic row, the overflow menu view and the navigation
     * button. The last tip has no skip-free exit of its own: a tap on the navigation button leads
     * into onNavButtonTouched, which starts the drawer sequence. All positions are read while this
     * method runs, so the rows and toolbar must already be laid out.
     */
    private void showPracticeOverlays() {
        final ShowcaseSequence sequence = new ShowcaseSequence();

        final Handler h = new Handler(Looper.getMainLooper());

        // first flagged questions row, -1 if there is none
        int flaggedIndex = -1;
        // For example, with types [flagged, topic] the loop stops at index 0; without a flagged
        // row flaggedIndex stays -1.
        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            if (groupAdapter.getItemViewType(i) == GroupAdapter.TYPE_FLAGGED) {
                flaggedIndex = i;
                break;
            }
        }
        final RecyclerView.ViewHolder flaggedHolder = groupsRecyclerView
                .findViewHolderForAdapterPosition(flaggedIndex);
        final Showcase flaggedTip = new Showcase.ShowcaseBuilder(getActivity())
                .focusOn(flaggedHolder
                        .itemView
                )
                .customView(R.layout.fsc_title_with_skip_at_bottom, new ShowcaseListener() {
                    @Override
                    public void onTipInflated(Showcase tip, View tipLayout) {
                        TextView textView = tipLayout.findViewById(R.id.fscv_title);  // findViewById() is a method of View class
                        textView.setText("Questions you flag are stored in this section. You can revise them at any time (e.g. 30 minutes before your actual exam)!");
                        Button skipButton = tipLayout.findViewById(R.id.fscv_skip_button);
                        skipButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tip.setDismissListener(null);
                                tutorialSkippedOrCompleted = true;
                                sequence.finish();
                                host.onTutorialStepDone();
                            }
                        });
                    }
                })
                .enableAutoTextPosition()
                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                .fitSystemWindows(true)
                .build();
        sequence.add(flaggedTip);
        showcases.add(flaggedTip);

        // first topic row, locked or not, -1 if there is none
        int topicIndex = -1;
        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            int viewType = groupAdapter.getItemViewType(i);
            if (viewType == GroupAdapter.TYPE_LOCKED_TOPIC || viewType == GroupAdapter.TYPE_TOPIC) {
                topicIndex = i;
                break;
            }
        }

        final RecyclerView.ViewHolder practiceHolder = groupsRecyclerView
                .findViewHolderForAdapterPosition(topicIndex);
        // This tip focuses on the progressbar_framelayout view inside the first topic row, not on
        // the whole row.
        final Showcase progressTip = new Showcase.ShowcaseBuilder(getActivity())
                .focusOn(
                        practiceHolder
                                .itemView
                                .findViewById(R.id.progressbar_framelayout)
                )
                .customView(R.layout.fsc_title_with_skip_at_top, (tip, tipLayout) -> showProgressDiagramTip(sequence, tip, tipLayout))
                .titleGravity(Gravity.CENTER | Gravity.BOTTOM)
                .enableAutoTextPosition()
                .focusShape(ShowcaseShape.ROUNDED_RECTANGLE)
                .fitSystemWindows(true)
                .build();
        sequence.add(progressTip);
        showcases.add(progressTip);

        // the toolbar's overflow menu and navigation button are private fields
        View overflowMenuView;
        // The toolbar's overflow menu view is read from its private field "mMenuView"; if that
        // fails the value is null.
        try {
            Field f = host.getToolbar().getClass().getDeclaredField("mMenuView");
            f.setAccessible(true);
            overflowMenuView = (View) f.get(host.getToolbar());
        } catch (Exception e1) {
            e1.printStackTrace();
            overflowMenuView = null;
        }

        final Showcase searchTip = new Showcase.ShowcaseBuilder(getActivity())
                .focusOn(overflowMenuView)
                .customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showSearchTip(sequence, tip, tipLayout))
                .enableAutoTextPosition()
                .focusShape(ShowcaseShape.CIRCLE)
                .fitSystemWindows(true)
                .build();
        sequence.add(searchTip);
        showcases.add(searchTip);

        ImageButton navButtonView;
        try {
            // The navigation button is read from the private field "mNavButtonView" in the same
            // way.
            Field f = host.getToolbar().getClass().getDeclaredField("mNavButtonView");
            f.setAccessible(true);
            navButtonView = (ImageButton) f.get(host.getToolbar());
        } catch (Exception e1) {
            e1.printStackTrace();
            navButtonView = null;
        }

        final Showcase menuTip = new Showcase.ShowcaseBuilder(getActivity())
                .focusOn(navButtonView)
                .customView(R.layout.fsc_title_with_skip_at_bottom, (tip, tipLayout) -> showMenuButtonTip(sequence, tip, tipLayout))
                .focusShape(ShowcaseShape.CIRCLE)
                .fitSystemWindows(true)
                .build();
        sequence.add(menuTip);
        showcases.add(menuTip);

        // The button's screen bounds are taken now and handed to onNavButtonTouched as its hit
        // area.
        int[] location = new int[2];
        navButtonView.getLocationOnScreen(location);
        int navButtonViewLeft = location[0];
        int navButtonViewTop = location[1];
        int navButtonViewRight = navButtonViewLeft + navButtonView.getWidth();
        int navButtonViewBottom = navButtonViewTop + navButtonView.getHeight();

        // The lambda needs an effectively final variable, and navButtonView is assigned in more
        // than one place above.
        final ImageButton navButton = navButtonView;
        menuTip.setOnTouchListener((v, event) -> onNavButtonTouched(navButtonViewLeft, navButtonViewRight, navButtonViewBottom, navButtonViewTop, menuTip, navButton, h, v, event));

        // The tips appear in the order they were added: flagged, progress, search, menu.
        sequence.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the title is reset after returning from TestOptionsActivity or
        // QuestionsActivity.
        host.setScreenTitle("Practice", false);

        if (analyticsEnabled) {
            analytics.setCurrentScreen(getActivity(), "Practice Start", PracticeStartFragment.class.getSimpleName());
        }
        // Screen tracking through AppUtils runs on every resume, whatever the analytics preference
        // says.
        AppUtils.trackScreen(getActivity(), "Practice Start");
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new CloudSyncManager starts listening on every start; its callback calls
        // setupGroupList again once it is done.
        loadGroupsData();

        String tutorialMode = prefs.getString(ARGS_IS_TUTORIAL, null);

        // This branch runs only if the second-part request is still in prefs, that is, if
        // onCreateView did not already remove it.
        if (TextUtils.equals(tutorialMode, "practice_tutorial_second_part")) {
            setupGroupList();
            prefs.edit().remove(ARGS_IS_TUTORIAL).commit();
            // The key is removed before this check, so a part already running still consumes the
            // request without starting twice.
            if (tutorialSecondPartRunning)
                return;
            tutorialSecondPartRunning = true;
            beginSecondPartTutorial();

        } else {

            // On an ordinary start the host is told a tutorial step is done, whether or not a
            // tutorial was running.
            host.onTutorialStepDone();
            setupGroupList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with loadGroupsData in onStart, so the sync callback is not called while the
        // fragment is stopped.
        cloudSyncManager.removeListeners();
    }

    /**
     * Public entry point for the second part. It clears the done flag, tells the host, and waits
     * 300 ms on the window's content view before showPracticeOverlays reads row and toolbar
     * positions.
     */
    public void beginSecondPartTutorial() {
        tutorialSkippedOrCompleted = false;
        host.beginTutorial();
        getActivity().getWindow().findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {

                showPracticeOverlays();
            }
        }, 300);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem is called on four ids, so the menu this screen's host inflates must contain all
        // of them; only search stays visible here.
        menu.findItem(R.id.info_item).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.learning_curve_menu_item).setVisible(false);
        menu.findItem(R.id.case_studies_info_item).setVisible(false);
        // Disabling the drawer is part of each menu preparation for this screen.
        host.setDrawerEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // groupAdapter can still be null here if state is saved before the first onStart has built
        // it.
        if (groupAdapter != null) {
            List<Long> selectedItems = groupAdapter.getSelectedIds();
            // An empty selection is not written, so on restore selectedGroupHeaders stays null and
            // no selection is applied.
            if (selectedItems != null && !selectedItems.isEmpty()) {
                long[] selectedGroupHeaders = new long[selectedItems.size()];
                for (int i = 0; i < selectedItems.size(); i++) {
                    selectedGroupHeaders[i] = selectedItems.get(i);
                }
                outState.putLongArray(KEY_SELECTED_GROUP_HEADERS, selectedGroupHeaders);
            }
        }
        // The two tutorial flags are always saved, and onCreateView reads them before choosing a
        // tutorial branch.
        outState.putBoolean(KEY_TUTORIAL_STEP_DONE, tutorialSkippedOrCompleted);
        outState.putBoolean(KEY_TUTORIAL_SECOND_PART_RUNNING, tutorialSecondPartRunning);
    }

    /**
     * Builds a new adapter each time it is called, from onStart and from the sync callback. The
     * flagged header's count and the topic list are read fresh from the repository, and the ids
     * restored from saved state are applied to each new adapter.
     */
    public void setupGroupList() {
        // add flagged questions group
        GroupHeader flaggedGroupHeader = new GroupHeader("Flagged questions", "ic_flag_official");
        int flaggedCount = questionRepository.getFlaggedCount();
        flaggedGroupHeader.setCount(flaggedCount);
        List<TopicItem> topicItemList = questionRepository.getTopicItems(primaryCategoriesChosen);
        int numOfLaunches = prefs.getInt(KEY_NUM_OF_LAUNCHES, 0);
        boolean requestIsAnsweredAlready = prefs.getBoolean(KEY_REQUEST_WAS_ANSWERED, false);
        boolean testWasOpened = prefs.getBoolean(KEY_TEST_WAS_OPENED, false);

        // The review-request row is shown only when all four conditions hold. For example, 5
        // launches, no earlier answer, a test already opened and AppUtils allowing it gives true,
        // while 4 launches gives false.
        boolean showRequest = !requestIsAnsweredAlready && numOfLaunches >= 5 && testWasOpened && AppUtils.isReviewRequestAllowed(questionRepository);

        groupAdapter = new GroupAdapter((AppCompatActivity) getActivity(), flaggedGroupHeader, topicItemList, showRequest);

        // The long array is boxed into a List<Long> because setSelectedIds takes a list; for
        // example, {3, 7} becomes [3, 7].
        if (selectedGroupHeaders != null && selectedGroupHeaders.length > 0) {
            List<Long> selectedGroupHeadersList = new ArrayList<>(selectedGroupHeaders.length);
            for (int i = 0; i < selectedGroupHeaders.length; i++) {
                selectedGroupHeadersList.add(selectedGroupHeaders[i]);
            }
            groupAdapter.setSelectedIds(selectedGroupHeadersList);
        }
        // The adapter is set before the click listener is attached, and the listener below reads
        // groupAdapter, which is replaced by later calls.
        groupsRecyclerView.setAdapter(groupAdapter);

        RecyclerItemClickSupport.addTo(groupsRecyclerView).setOnItemClickListener(new RecyclerItemClickSupport.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View view) {
                // A negative position, such as RecyclerView.NO_POSITION, is ignored.
                if (position < 0)
                    return;
                Object obj = groupAdapter.getItem(position);
                // The header is selectable only if flaggedCount was above zero when this list was
                // built; it is not read again until the next rebuild.
                if (obj instanceof GroupHeader) {
                    if (flaggedCount > 0) {
                        groupAdapter.toggleSelection(view, position);
                    }
                } else if (obj instanceof TopicItem) {
                    // Tapping a locked topic selects nothing and asks the host to refresh its
                    // navigation menu instead.
                    if (((TopicItem) obj).isLocked()) {
                        navigationHost.refreshNavigationMenu();
                    } else {
                        groupAdapter.toggleSelection(view, position);
                    }
                }
            }
        });
    }

    /**
     * Shown from onActivityResult when the quick test returns RESULT_CODE_NO_QUESTIONS; the
     * positive button opens PracticeSettingsActivity.
     */
    private AlertDialog createNoQuestionsDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_questions_for_current_settings_title)
                .setMessage(R.string.no_questions_for_current_settings_message)
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("Practice Settings", (dialog1, which) -> {
                    dialog1.dismiss();
                    Intent intent = PracticeSettingsActivity.createIntent(getActivity());
                    startActivity(intent);
                }).create();
        // The buttons are colored in the show listener, because getButton can return them only
        // once the dialog is showing.
        dialog.setOnShowListener(dialog2 -> {
            // some coloring for buttons
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppUtils.getDialogButtonColor(getActivity()));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppUtils.getDialogButtonColor(getActivity()));
        });
        return dialog;
    }

    /**
     * The positive button starts a quick test over the repository's selected question ids. It uses
     * startActivityForResult so that onActivityResult can react when no questions are found.
     */
    private AlertDialog getNoCategoriesDialog() {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_selected_categories_title)
                .setMessage(R.string.no_selected_categories_message)
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("Quick test", (dialog1, which) -> {
                    dialog1.dismiss();
                    List<Long> query_result = questionRepository.getSelectedQuestionIds();
                    // The array is one longer than the id list so a trailing -1 can follow the
                    // ids. For example, ids [4, 9] become {4, 9, -1}, and an empty list becomes
                    // {-1}.
                    long[] selectedQuestionIds = new long[query_result.size() + 1];
                    for (int i = 0; i < query_result.size(); i++) {
                        selectedQuestionIds[i] = query_result.get(i);
                    }
                    // trailing -1 entry after the question ids
                    selectedQuestionIds[query_result.size()] = -1L;

                    Intent intent = QuestionsActivity.createIntent(getActivity(), selectedQuestionIds, 0, 20, false);
                    startActivityForResult(intent, CODE_QUESTIONS_ACTIVITY);
                }).create();
    }

    /**
     * Implemented by the hosting Activity. The navigation view is used to find drawer rows in
     * onNavButtonTouched, and refreshNavigationMenu is called when a locked topic is tapped.
     */
    public interface NavigationHost {
        NavigationView getNavigationView();

        void refreshNavigationMenu();
    }

    /**
     * Rebuilds the list when the sync manager reports completion; it has the same effect as the
     * call in onStart.
     */
    private void onGroupsLoaded() {
        setupGroupList();
    }

    /**
     * Assigned when the fragment is constructed, so the callback already exists when
     * loadGroupsData passes it to startListening.
     */
    public CloudSyncManager.SyncCallback groupsLoadedListener = new CloudSyncManager.SyncCallback() {
        @Override
        public void onDone() {
            onGroupsLoaded();
        }
    };
}
