/*
 * Builds the settings screen, where each row gets a click handler that opens another screen, shows
 * a confirmation dialog, launches a picker or hands off to the host or AppUtils. Settings live in
 * the private "app_settings" preferences, which onCreateView loads and the handlers reuse.
 * onResume refreshes values that other screens may have changed and applies pending privacy
 * changes. The static resetStatistics and clearFlags helpers clear local data, record a reset time
 * with an upload flag, then ask a cloud function to do the same, only logging a failure. The test
 * date is picked as a date and then a time, and is saved only as a whole.
 */
package app.settings.ui;

import app.navigation.MainNavigationListener;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import app.billing.AuthHelper;
import app.unlock.RewardManager;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.startscreen.MainActivity;
import com.lanrizo.theorytest.startscreen.settings.AccountStatusActivity;
import com.lanrizo.theorytest.startscreen.settings.PrivacyPolicySettingsActivity;
import com.lanrizo.theorytest.startscreen.settings.VoiceOverSettingsActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.functions.FirebaseFunctions;

import stats.StatsManager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import data.QuestionRepository;
import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestConfiguration;

public class OverallSettingsFragment extends Fragment {

	private RelativeLayout voiceOverLayout;
	private TextView voiceOverStatus;
	/**
	 * Assigned in onCreateView; click handlers and onResume read it, so none of them may run
	 * before the view has been created.
	 */
	private SharedPreferences prefs;
	/**
	 * Host activity cast in onAttach and cleared in onDetach; click handlers, onPrepareOptionsMenu
	 * and onResume call it without a null check.
	 */
	private MainNavigationListener mainListener;
	private RewardManager.SocialShareListener socialListener;
	private ImageView statusCircle;
	/**
	 * Obtained only when analyticsEnabled is true and otherwise left null, so every use is guarded
	 * by that flag.
	 */
	private FirebaseAnalytics analytics;
	/**
	 * Read from the applied ("current") privacy value when the view is created, and kept until the
	 * view is created again. A change applied in onResume therefore does not alter it on this
	 * screen.
	 */
	private boolean analyticsEnabled;

	private void openAccountStatus(View view) {
		Intent showAccountStatusIntent = new Intent(getActivity(), AccountStatusActivity.class);
		startActivity(showAccountStatusIntent);
	}

	private void openVoiceOverSettings(View textView) {
		Intent showVoiceOverSettingsIntent = new Intent(getActivity(), VoiceOverSettingsActivity.class);
		startActivity(showVoiceOverSettingsIntent);
	}

	private void showResetStatisticsDialog(View view) {
		AlertDialog dialog = buildResetStatisticsDialog();
		dialog.show();
	}

	private void onClearFlagsClicked(View view) {
		AlertDialog dialog = buildClearFlagsDialog();
		dialog.show();
	}

	private void pickTestDate(TextView testDateTextView, View view) {
		showTestDatePicker(getActivity(), prefs, testDateTextView);
	}

	/**
	 * Takes no arguments; all state comes from preferences and the host activity.
	 */
	public static OverallSettingsFragment newInstance() {
		return new OverallSettingsFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement both MainNavigationListener and
		// RewardManager.SocialShareListener or these casts throw.
		if (context instanceof Activity) {
			this.mainListener = (MainNavigationListener) context;
			this.socialListener = (RewardManager.SocialShareListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.mainListener = null;
		this.socialListener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onPrepareOptionsMenu would not be called and the host's menu items would
		// stay visible.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_overall_settings, container, false);
		// Same preference file the static helpers below open, so values written there are visible
		// here.
		prefs = getActivity().getSharedPreferences("app_settings", Context.MODE_PRIVATE);

		// Defaults to true, so analytics is on until a privacy change has been applied.
		analyticsEnabled = prefs.getBoolean("analytics_enabled_current_value", true);
		if (analyticsEnabled)
			analytics = FirebaseAnalytics.getInstance(getActivity());

		RelativeLayout accountLayout = view.findViewById(R.id.account_layout);
		statusCircle = view.findViewById(R.id.status_circle_imageview);

		accountLayout.setOnClickListener(v -> openAccountStatus(v));

		RelativeLayout testDateLayout = view.findViewById(R.id.test_date_layout);
		// The date label is filled from three separately stored parts, each -1 when unset, and
		// only when all three were saved. Otherwise the layout's own text stays.
		TextView testDateTextView = view.findViewById(R.id.test_date_textview);
		// Init text view
		int year = prefs.getInt("test_date_year", -1);
		int month = prefs.getInt("test_date_month", -1);
		int day = prefs.getInt("test_date_day_of_month", -1);
		// Months are zero-based, so January is 0
		if (year > 0 && month >= 0 && day > 0)
			testDateTextView.setText(formatTestDate(year, month, day));

		// The same TextView is passed down so the picker can update it once a time is confirmed.
		testDateLayout.setOnClickListener(v -> pickTestDate(testDateTextView, v));

		voiceOverLayout = view.findViewById(R.id.voice_over_layout);
		voiceOverStatus =
				view.findViewById(R.id.voice_over_enabled_textview);

		voiceOverLayout.setOnClickListener(v -> openVoiceOverSettings(v));

		TextView resetStatisticsTextView =
				view.findViewById(R.id.reset_statistics_textview);
		resetStatisticsTextView.setOnClickListener(v -> showResetStatisticsDialog(v));

		TextView clearAllFlagsTextView = view.findViewById(R.id.clear_all_flags_textview);
		clearAllFlagsTextView.setOnClickListener(v -> onClearFlagsClicked(v));

		// restore purchases
		TextView restorePurchasesTextView =
				view.findViewById(R.id.restore_purchases_textview);
		// When purchases are not supported, the restore row and the clear_all_flags_divider are
		// both hidden, and no click handler is set.
		if (AppUtils.isPurchaseSupported(getActivity().getPackageName())) {
			restorePurchasesTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainListener.restorePurchases();
				}
			});
		} else {
			restorePurchasesTextView.setVisibility(View.GONE);
			view.findViewById(R.id.clear_all_flags_divider).setVisibility(View.GONE);
		}

		LinearLayout rateLinearLayout =
				view.findViewById(R.id.rate_linearlayout);

		// Get reference to textview from within rate_linear_layout
		TextView rateTextView = rateLinearLayout.findViewById(R.id.rate_textview);
		// The label and the store page opened on click both use the same isAmazonBuild check, so
		// the text matches the target.
		if (MainActivity.isAmazonBuild(getActivity()))
			rateTextView.setText("Rate on Amazon");
		else
			rateTextView.setText("Rate on Google Play");
		rateLinearLayout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Crash-report breadcrumbs and keys are written only while analytics is
						// enabled; the store page opens either way.
						if (analyticsEnabled) {
							FirebaseCrashlytics crashlytics =
									FirebaseCrashlytics.getInstance();
							crashlytics.log("Rating");
							crashlytics.setCustomKey("Platform", "Google Play");
							crashlytics.setCustomKey("Incentivized", "NO");
							crashlytics.setCustomKey("integrated_prompt", "NO");
						}

						if (MainActivity.isAmazonBuild(getActivity()))
							AppUtils.openAmazonAppPage(getActivity());
						else
							AppUtils.openGooglePlayAppPage(getActivity());
					}
				});

		LinearLayout tutorialLinearLayout =
				view.findViewById(R.id.tutorial_linearlayout);
		tutorialLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mainListener.startTutorial();

			}
		});

		LinearLayout helpCenterLinearLayout =
				view.findViewById(R.id.help_center_linearlayout);
		helpCenterLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Collects app, device, OS and user details as support custom fields, each keyed
				// by a fixed numeric id. The help center then opens with them attached to its
				// request configuration.
				List<CustomField> customFields = new ArrayList<>();
				long packageNameFieldId = 360000011493L;
				customFields.add(new CustomField(packageNameFieldId, getActivity().getPackageName()));

				long deviceFieldId = 360000011473L;
				customFields.add(new CustomField(deviceFieldId, Build.MANUFACTURER + " " + Build.MODEL));

				long androidFieldId = 360000008814L;
				customFields.add(new CustomField(androidFieldId,
						"Android google version: " + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")"));

				String userId = null;
				FirebaseUser currentUser = AuthHelper.CurrentUserHolder.getCurrentUser();
				if (currentUser != null)
					userId = currentUser.getUid();

				// A user id field is added only for a signed-in user whose uid is non-empty.
				if (userId != null && !TextUtils.isEmpty(userId)) {
					long userIdFieldId = 14682024172572L;
					customFields.add(new CustomField(userIdFieldId, userId));
				}

				// If the package lookup throws, only the version field is left out; the other
				// fields are kept and the help center still opens.
				try {
					String versionName = getActivity().getPackageManager().
							getPackageInfo(getActivity().getPackageName(), 0).versionName;
					long versionFieldId = 360000011513L;
					customFields.add(new CustomField(versionFieldId, versionName));
				} catch (Exception e) {

				}

				// Store useful information about your app and its current state in the relevant Zendesk tickets using custom fields
				StringBuilder diagnosticInfo = new StringBuilder();
				// AppUtils fills the builder in place; its whole text becomes one custom field
				// value.
				AppUtils.appendDiagnosticInfo(getActivity(), diagnosticInfo);
				long diagnosticInfoFieldId = 360000011154L;
				customFields.add(new CustomField(diagnosticInfoFieldId, diagnosticInfo.toString()));

				Configuration requestConfig = new RequestConfiguration.Builder()
						.withCustomFields(customFields)
						.config();

				// The request configuration is passed to show, so any request started from the
				// help center carries the fields gathered above.
				HelpCenterActivity.builder()
						.withShowConversationsMenuButton(true)
						.show(getActivity(), requestConfig);
			}
		});

		LinearLayout privacyCenterLinearLayout =
				view.findViewById(R.id.privacy_center_linearlayout);
		privacyCenterLinearLayout.setOnClickListener(v -> openPrivacyPolicy(v));

		LinearLayout viewOurOtherAppsLinearLayout =
				view.findViewById(R.id.view_our_other_apps_linearlayout);
		viewOurOtherAppsLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppUtils.openOtherApps(getActivity());
			}
		});

		LinearLayout likeUsOnFacebookLinearLayout =
				view.findViewById(R.id.like_us_on_facebook_linearlayout);
		likeUsOnFacebookLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (analyticsEnabled) {
							FirebaseCrashlytics crashlytics =
									FirebaseCrashlytics.getInstance();
							crashlytics.log("Social");
							crashlytics.setCustomKey("Platform", "Google Play");
							crashlytics.setCustomKey("Type", "FB page like");
							crashlytics.setCustomKey("Incentivized", "NO");
						}
						// Logging happens before the call and only with analytics enabled; the
						// page is opened regardless.
						RewardManager.likeOnFacebook(getActivity(), prefs);
					}
				});

		LinearLayout inviteYourFriendsLinearLayout =
				view.findViewById(R.id.invite_friends_linearlayout);
		inviteYourFriendsLinearLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AppUtils.inviteFriends(getActivity(), mainListener, prefs);
					}
				});

		LinearLayout instagramLinearLayout =
				view.findViewById(R.id.instagram_linearlayout);
		instagramLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (analyticsEnabled) {
					FirebaseCrashlytics crashlytics =
							FirebaseCrashlytics.getInstance();
					crashlytics.log("Social");
					crashlytics.setCustomKey("Platform", "Google Play");
					crashlytics.setCustomKey("Type", "Instagram");
					crashlytics.setCustomKey("Incentivized", "NO");
				}
				AppUtils.openInstagram(getActivity());
			}
		});
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Hides items the host menu defines for other screens. Each id must exist in the menu, or
		// findItem returns null and the setVisible call fails.
		menu.findItem(R.id.info_item).setVisible(false);
		menu.findItem(R.id.action_search).setVisible(false);
		menu.findItem(
				R.id.learning_curve_menu_item)
				.setVisible(false);
		menu.findItem(R.id.case_studies_info_item).setVisible(false);
		// Settings is a top-level screen, so the host hides its back arrow.
		mainListener.showBackArrow(false);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs each time the screen returns to the front, so values changed on other screens, such
		// as voice-over or account status, are shown fresh.
		mainListener.setScreenTitle("Settings", false);
		// Tint the account status circle
		int statusColor =
				AppUtils.getStatusColorRes(prefs);
		// The circle is tinted again on each resume because the colour resource is read from
		// preferences and may have changed since the screen was last shown.
		Drawable drawable = statusCircle.getDrawable();
		DrawableCompat.setTint(drawable,
				ContextCompat.getColor(getActivity(), statusColor));

		// analytics current screen
		if (analyticsEnabled) {
			// Guarded because analytics is null when it was disabled at view creation.
			analytics.setCurrentScreen(getActivity(),
					"Settings View", this.getClass().getSimpleName());
		}
		AppUtils.logMessage(getActivity(), "Settings View");

		// Get user preferences
		boolean voiceOverEnabled =
				prefs.getBoolean("voice_over_enabled", false);
		// Absent preference counts as off.
		if (voiceOverEnabled) {
			voiceOverStatus.setText("ON");
		} else {
			voiceOverStatus.setText("OFF");
		}

		// Apply changed privacy settings, which needs an app restart
		boolean analyticsNewValue =
				prefs.getBoolean("analytics_enabled_new_value", true);
		boolean analyticsCurrentValue =
				prefs.getBoolean("analytics_enabled_current_value", true);
		boolean crashReportsNewValue =
				prefs.getBoolean("crash_reports_enabled_new_value",
						true);
		boolean crashReportsCurrentValue =
				prefs.getBoolean("crash_reports_enabled_current_value", true);
		// For example, if the new analytics value is false while the current one is true, the
		// values differ: current is set to false and the restart prompt appears. Because current
		// is updated before the prompt, the next resume sees both false and does not prompt again,
		// even if the user chose to stay.
		if (analyticsNewValue != analyticsCurrentValue ||
				crashReportsNewValue != crashReportsCurrentValue) {

			// Copying the new values to current marks them as applied. The next launch reads them,
			// which also decides analyticsEnabled in onCreateView.
			prefs.edit()
					.putBoolean("analytics_enabled_current_value", analyticsNewValue)
					.putBoolean("crash_reports_enabled_current_value",
							crashReportsNewValue)
					.apply();

			AlertDialog alertDialog = AppUtils.buildRestartDialog(getActivity(), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finishing the activity and then ending the process forces a fresh start, so
					// the newly applied privacy values are read on the next launch.
					getActivity().finish();
					Runtime.getRuntime().exit(0);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialog.show();
		}
	}

	private void openPrivacyPolicy(View view) {
		Intent showPrivacyPolicy =
				new Intent(getActivity(), PrivacyPolicySettingsActivity.class);
		startActivity(showPrivacyPolicy);
	}

	/**
	 * Static so it can be called with any Context. It marks a reset as pending, clears answer
	 * history, test results and stats, and then records the reset locally before asking the cloud
	 * to match.
	 */
	public static void resetStatistics(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		prefs.getBoolean("are_primary_categories_chosen", true);

		QuestionRepository repository = QuestionRepository.getInstance(context);
		repository.setResetPending(true);
		repository.clearAnswerHistory();
		repository.clearTestResults();
		StatsManager.getInstance(context).resetStats();

		// One time value is both saved locally and sent to the cloud function, so both sides
		// record the same reset time.
		long resetTime = AppUtils.getCurrentTime();
		// commit writes synchronously, so the reset time and the upload flag are stored before the
		// cloud call starts.
		prefs.edit().putLong("statistics_last_reset_time", resetTime)
				.putBoolean("app_settings_need_upload", true).commit();
		if (AppUtils.isCloudSyncAvailable()) {
			MainActivity.firebaseFunctionResetStatistics(FirebaseFunctions.getInstance(), resetTime)
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							// A failed cloud call is only logged. Local data stays cleared and the
							// upload flag stays set.
							if (!task.isSuccessful()) {
								AppUtils.logMessage(context,
										"firebaseFunctionResetStatistics() was not successful");
								Log.w("firestore_tag",
										"firebaseFunctionResetStatistics() was not successful");
							}
						}
					});
		}
	}

	public static void clearFlags(final Context context) {

		SharedPreferences prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
		prefs.getBoolean("are_primary_categories_chosen", true);

		QuestionRepository repository = QuestionRepository.getInstance(context);
		// The repository returns the time it used for clearing. That value becomes both the stored
		// flags reset time and the time sent to the cloud function.
		long time = repository.clearFlags(prefs);

		// Make sure the flags last reset time gets changed
		prefs.edit().putLong("flags_last_reset_time", time)
				.putBoolean("app_settings_need_upload", true).commit();

		// Call the cloud function
		if (AppUtils.isCloudSyncAvailable()) {
			// Skipped entirely when cloud sync is unavailable; the upload flag written above is
			// still set.
			MainActivity.firebaseFunctionResetFlags(FirebaseFunctions.getInstance(), time)
					.addOnCompleteListener(new OnCompleteListener<String>() {
						@Override
						public void onComplete(Task<String> task) {
							if (!task.isSuccessful()) {
								AppUtils.logMessage(context, "firebaseFunctionResetFlags() was not successful");
								Log.w("firestore_tag", "firebaseFunctionResetFlags() was not successful");
							}
						}
					});
		}
	}

	/**
	 * Confirmation dialog where only the Clear button calls clearFlags; Cancel just dismisses it.
	 */
	private AlertDialog buildClearFlagsDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setMessage(R.string.clear_all_flags_dialog_string)
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("Clear", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearFlags(getActivity());
						dialog.dismiss();
					}
				}).create();

		// Buttons are recoloured in the show listener because AlertDialog creates its buttons only
		// when it is shown, and getButton returns null before that.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
						.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
			}
		});

		return alertDialog;
	}

	/**
	 * Built the same way as the clear-flags dialog, except that Reset goes through
	 * resetStatisticsConfirmed.
	 */
	private AlertDialog buildResetStatisticsDialog() {
		AlertDialog alertDialog =
				new AlertDialog.Builder(getActivity())
						.setMessage(R.string.reset_statistics_dialog_string)
						.setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
						.setPositiveButton("Reset", (dialog, which) -> resetStatisticsConfirmed(dialog, which))
						.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
						.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
						.setTextColor(AppUtils.getDialogButtonColor(getActivity()));
			}
		});

		return alertDialog;
	}

	/**
	 * Starts from the saved date, falling back field by field to today. A saved year with no saved
	 * month therefore opens at the current month and day of that saved year.
	 */
	public static void showTestDatePicker(final Context context,
	                                      final SharedPreferences prefs,
	                                      final TextView textView) {
		Calendar calendar = Calendar.getInstance();
		int year = prefs.getInt("test_date_year", -1);
		if (year <= 0)
			year = calendar.get(Calendar.YEAR);
		int month = prefs.getInt("test_date_month", -1);
		// Months are zero-based, so January is 0
		if (month < 0)
			month = calendar.get(Calendar.MONTH);
		int day =
				prefs.getInt("test_date_day_of_month", -1);
		if (day <= 0)
			day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = new DatePickerDialog(context, new
				DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, final int year,
					                      final int month,
					                      final int day) {
						// The parameters of onDateSet shadow the outer year, month and day, so the
						// values saved below are the ones just picked. The time dialog opens at
						// the saved time, or 9:00 if none, in 24-hour mode.
						int hourOfDay = prefs.getInt(
								"test_date_hour_of_day", 9);
						int minute =
								prefs.getInt("test_date_minute", 0);
						TimePickerDialog tpd = new TimePickerDialog(context,
								new TimePickerDialog.OnTimeSetListener() {

									@Override
									public void onTimeSet(TimePicker view,
									                      int hourOfDay,
									                      int minute) {
										// All five parts are written together only when a time is
										// set, so cancelling the time dialog leaves the stored
										// date unchanged.
										prefs.edit()
												.putInt("test_date_year", year)
												.putInt("test_date_month", month)
												.putInt("test_date_day_of_month", day)
												.putInt("test_date_hour_of_day",
														hourOfDay)
												.putInt(
														"test_date_minute",
														minute)
												.apply();
										String result = formatTestDate(year, month, day);
										// The label is optional; a caller that passes null only
										// updates the preferences.
										if (textView != null)
											textView.setText(result);
									}
								}, hourOfDay,
								minute, true);
						tpd.show();
					}

				},
				year,
				month, day);
		datePickerDialog.show();
	}

	/**
	 * The month is zero-based and indexes the default locale's short month names. Day 5, month 0
	 * and year Y give "5 Jan Y" in an English locale.
	 */
	static private String formatTestDate(int year, int month, int day) {
		String monthName = new DateFormatSymbols().getShortMonths()[month];
		return day + " " + monthName + " " + year;
	}

	static private void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Reached only from the Reset button. It runs the static reset with the host activity and then
	 * closes the dialog.
	 */
	private void resetStatisticsConfirmed(DialogInterface dialog, int which) {

		resetStatistics(getActivity());

		dialog.dismiss();
	}
}
