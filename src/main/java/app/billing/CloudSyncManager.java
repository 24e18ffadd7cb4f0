/*
 * Keeps local app state in step with per-user Firestore data in both directions; that state is the
 * app_settings preferences, the QuestionRepository tables and StatsManager. Downloads arrive
 * through four snapshot listeners that startListening registers for settings, flags, test logs and
 * purchases. Each listener merges remote data into local storage and keeps the newer value by
 * comparing timestamps, versions or existing keys. Uploads go through syncAll and the upload
 * methods, which push the rows the repository reports as pending and clear that mark once the
 * server confirms. Every successful step stamps last_sync_update_time, and removeListeners must
 * run before listeners are replaced, which startListening does itself first.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import app.unlock.RewardManager;

import stats.StatsManager;

import data.FlagInfo;
import data.PurchaseRecord;
import data.QuestionAnswer;
import data.QuestionRepository;
import data.TestLogRecord;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one set of listener registrations at a time, all sharing the same prefs,
 * repository and stats instances.
 */
public class CloudSyncManager {
    private Context context;
    private SharedPreferences prefs;
    private QuestionRepository database;
    private FirebaseFirestore firestore;
    /**
     * Handles for the active snapshot listeners. Each is null until startListening registers it
     * and null again after removeListeners; purchasesListener also stays null when every item is
     * already unlocked.
     */
    private ListenerRegistration settingsListener;
    private ListenerRegistration flagsListener;
    private ListenerRegistration testLogsListener;
    private ListenerRegistration purchasesListener;
    private StatsManager stats;

    /**
     * Opens the same app_settings preference file that every later method reads and writes. It
     * also starts building a sharing link right away, so a signed-in user gets one without a
     * separate call.
     */
    public CloudSyncManager(Context context, FirebaseFirestore firestore){
        this.context = context;
        this.firestore = firestore;
        this.prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        prefs.getBoolean("are_primary_categories_chosen", true);
        database = QuestionRepository.getInstance(context);
        stats = StatsManager.getInstance(context);
        buildSharingUrl(context, prefs);
    }

    /**
     * Requests a short dynamic link whose target carries the current user's uid as the referrer
     * value, and does nothing when no one is signed in. The request is asynchronous, so the method
     * returns before the link exists and the result reaches prefs only in the callback.
     */
    public static void buildSharingUrl(final Context context, final SharedPreferences prefs) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) return;
        final String userId = user.getUid();
        final String androidLink = "https://www.app-site.example/apps/adi/?referrer="+userId;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(androidLink))
                .setDomainUriPrefix("https://app-links.example/adi")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.example.adi").build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios.adi")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .build())
                .setGoogleAnalyticsParameters(new DynamicLink.GoogleAnalyticsParameters.Builder()
                        .setSource("YOUR_ANALYTICS_ID")
                        .setMedium("Referral")
                        .setCampaign("YOUR_ANALYTICS_TOKEN")
                        .build()
                )
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // On success the link is stored under sharing_url and
                        // app_settings_need_upload is set. The next uploadSettings call then
                        // pushes the link to the settings document as adi.sharingURL.
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            prefs.edit().putString("sharing_url", shortLink.toString())
                                    .putBoolean("app_settings_need_upload", true)
                                    .apply();

                        } else {
                            // Failures are only logged: sharing_url keeps any earlier value, and
                            // nothing retries until buildSharingUrl is called again.
                            Exception e = task.getException();
                            if (e != null) {
                                AppUtils.logMessage(context, "buildShortDynamicLink(): " + e);
                                Log.w("firestore_tag", "buildShortDynamicLink().", e);
                            }
                        }
                    }
                });
    }

    /**
     * Records the wall-clock time in milliseconds of the latest successful sync step. Every
     * listener and upload callback calls this, so the value reflects whichever step finished last,
     * not a completed full sync.
     */
    private void saveLastSyncTime(){
        long newTime = System.currentTimeMillis();
        prefs.edit().putLong("last_sync_update_time", newTime).apply();
    }

    /**
     * Merges the remote settings document into local state key by key, and a key absent from the
     * document leaves the local value untouched. Numeric values only move forward: a remote value
     * replaces the local one only when it is larger, so replaying an old snapshot changes nothing.
     * Boolean reward keys only ever turn rewards on. Callers must pass an existing document, which
     * the settings listener checks first.
     */
    public void applyRemoteSettings(DocumentSnapshot snap){
        Map<String, Object> map = snap.getData();
        // referrals
        if(map.containsKey("referralCount")){
            // commit() writes synchronously, so the new count is already saved when
            // applyReferralRewards runs with the same prefs. Example: local 2 and remote 3 stores
            // 3 and applies rewards; a remote value of 2 or less is ignored.
            long oldReferralCount = prefs.getLong("referral_count", 0L);
            long newReferralCount = (long) map.get("referralCount");
            if(newReferralCount > oldReferralCount){
                prefs.edit().putLong("referral_count", newReferralCount).commit();
                RewardManager.applyReferralRewards(context, prefs);
            }
        }
        // ADI settings
        if(map.containsKey("adi")){
            // A nested map holding the reset timestamps and the sharing URL, the same shape that
            // uploadSettings writes as adiMap.
            Map<String, Object> adi = (Map<String, Object>) map.get("adi");

            // last reset time
            if(adi.containsKey("lastReset")){
                long oldLastReset = prefs.getLong("statistics_last_reset_time", 0);
                // Read through Number so that any numeric type stored remotely converts to long.
                long newLastReset = ((Number) adi.get("lastReset")).longValue();
                // A newer reset time means the statistics were reset elsewhere. Local stats are
                // cleared, logs and answers older than the reset are deleted, statistics are
                // rebuilt from what remains, and only then is the new time stored. Example: local
                // 1000 and remote 5000 runs the reset; a later snapshot still holding 5000 does
                // nothing.
                if(newLastReset > oldLastReset){
                    database.resetStatistics(true);
                    database.resetTestLogsBefore(newLastReset);
                    database.resetAnswersBefore(newLastReset);
                    database.recalculateStatistics();
                    stats.resetStats();
                    prefs.edit().putLong("statistics_last_reset_time", newLastReset).apply();
                }
            }

            // last flag reset time
            if(adi.containsKey("lastFlagReset")){
                long oldLastFlagReset = prefs.getLong("flags_last_reset_time", 0);
                long newLastFlagReset = ((Number) adi.get("lastFlagReset")).longValue();
                // Same forward-only rule for flags; resetFlags receives the remote reset time, and
                // flags_last_reset_time is updated only afterwards.
                if(newLastFlagReset > oldLastFlagReset){
                    database.resetFlags(prefs, newLastFlagReset);
                    prefs.edit().putLong("flags_last_reset_time", newLastFlagReset).apply();
                }
            }

            // sharing URL
            if(adi.containsKey("sharingURL")){
                String sUrl = (String) adi.get("sharingURL");
                // An empty or missing remote URL never overwrites a local one, so a link built by
                // buildSharingUrl survives a document that lacks it.
                if(!TextUtils.isEmpty(sUrl)){
                    prefs.edit().putString("sharing_url", sUrl).apply();
                }
            }
        }
        // Facebook like
        if (map.containsKey("fbLike")){
            // Each reward key acts only when true, so a remote false never revokes a reward
            // completed locally. uploadSettings later writes the local state back to the server.
            boolean fbLike = (boolean)map.get("fbLike");
            if(fbLike){
                RewardManager.completeFacebookLike(context, prefs, false);
            }
        }
        // Facebook share
        if (map.containsKey("fbShare")){
            boolean fbShared = (boolean)map.get("fbShare");
            if(fbShared){
                RewardManager.completeFacebookShare(context, prefs, false);
            }
        }
        // Rate
        if (map.containsKey("rated")){
            boolean rated = (boolean)map.get("rated");
            if(rated){
                RewardManager.completeRating(context, prefs, false);
            }
        }
        // Newsletter
        if (map.containsKey("newsletter")){
            // uploadSettings fills this remote key from the sharing_on_twitter_done preference;
            // here a true value only triggers completeNewsletter.
            boolean newsletter = (boolean)map.get("newsletter");
            if(newsletter){
                RewardManager.completeNewsletter(context, prefs, false);
            }
        }
        // maximum data version
        if(map.containsKey("maxV")){
            // maxV defaults to 1 locally and only rises. The remote value is cast to Long, the
            // type Firestore returns for integer fields.
            int oldVersion = prefs.getInt("max_firestore_version", 1);
            int newVersion = ((Long)map.get("maxV")).intValue();
            if(newVersion > oldVersion){
                prefs.edit().putInt("max_firestore_version", newVersion).apply();
            }
        }
    }

    /**
     * Detaches every active listener and nulls its handle, so calling this twice, or before
     * startListening, does nothing harmful.
     */
    public void removeListeners(){
        if(settingsListener != null){
            settingsListener.remove();
            settingsListener = null;
        }
        if(flagsListener != null){
            flagsListener.remove();
            flagsListener = null;
        }
        if(testLogsListener != null){
            testLogsListener.remove();
            testLogsListener = null;
        }
        if(purchasesListener != null){
            purchasesListener.remove();
            purchasesListener = null;
        }
    }

    /**
     * Notified by the test-log listener after each snapshot it processes. Error snapshots and
     * snapshots with pending writes are not processed.
     */
    public interface SyncCallback {
        public abstract void onDone();
    }

    /**
     * Re-registers all listeners for the signed-in user, first dropping any old ones so repeated
     * calls never stack duplicates. With no user it returns with no listeners at all. Firestore
     * delivers the current contents first and later changes after that, so the same handlers serve
     * both the initial download and live updates. callback may be null.
     */
    public void startListening(final SyncCallback callback){
        removeListeners();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null) return;
        final String userId = user.getUid();

        // 1. settings - only one document
        settingsListener = firestore.collection("users")
                .document(userId)
                .collection("apps")
                .document("ttUK")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot snap, FirebaseFirestoreException e) {
                        // Errors are only logged and no retry is attempted here; the registration
                        // stays stored until removeListeners.
                        if (e != null) {
                            AppUtils.logMessage(context, "(Settings) Listen failed: " + e);
                            Log.w("firestore_tag", "(Settings) Listen failed.", e);
                            return;
                        }
                        if(snap == null || !snap.exists()) return;
                        // Snapshots with pending writes reflect this device's own unsent changes.
                        // They are skipped so local data is not applied back as if it came from
                        // the server.
                        if(snap.getMetadata().hasPendingWrites()) return;
                        applyRemoteSettings(snap);
                        // After merging, the combined local state is pushed back if
                        // app_settings_need_upload is set, so fields known only locally reach the
                        // server.
                        uploadSettings(userId);
                        saveLastSyncTime();
                    }
                });
        // 2. flags
        flagsListener = firestore.collection("users")
                .document(userId)
                .collection("apps")
                .document("ttUK")
                .collection("FlagInfo")
                .whereEqualTo("db", "adi")
                .whereEqualTo("v", 1)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                        if (e != null) {
                            AppUtils.logMessage(context, "(Flags) Listen failed: " + e);
                            Log.w("firestore_tag", "(Flags) Listen failed.", e);
                            return;
                        }
                        if(value.getMetadata().hasPendingWrites()) return;

                        // The first pass collects the ids of added or changed flag documents, so
                        // their local rows load in one query instead of one query per document.
                        // Removed documents are ignored.
                        List<String> acceptedIdsToSelect = new ArrayList<>();
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                case MODIFIED:
                                    acceptedIdsToSelect.add(dc.getDocument().getId());
                                    break;
                            }
                        }
                        // With no ids, the replacement below would turn the opening parenthesis
                        // into a closing one.
                        if(acceptedIdsToSelect.isEmpty()) return;
                        // build WHERE string
                        StringBuilder sb = new StringBuilder();
                        // Builds a WHERE fragment such as accepted_id IN ('a','b''c') for
                        // getFlagInfoWhere. Each id is wrapped in single quotes, with any quote
                        // inside it doubled.
                        sb.append("accepted_id").append(" IN (");
                        for(int i = 0; i < acceptedIdsToSelect.size(); i++){
                            // escape quotes for the SQL string literal
                            String id = String.valueOf(acceptedIdsToSelect.get(i)).replace("'", "''");
                            sb.append('\'').append(id).append('\'').append(',');
                        }
                        // Replaces the trailing comma after the last id with the closing
                        // parenthesis; for example IN ('a','b', becomes IN ('a','b').
                        sb.replace(sb.length()-1, sb.length(), ")");
                        // Keyed by accepted id; ids with no local row are absent from the map.
                        HashMap<String, FlagInfo> hashMap = database.getFlagInfoWhere(sb.toString());

                        // The second pass applies a remote flag only when a local row exists and
                        // the remote date is newer. Flags for ids unknown locally are skipped,
                        // never inserted. Example: local date 100 and remote date 200 updates the
                        // row; a remote date of 100 leaves it.
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                case MODIFIED:
                                    String acceptedId = dc.getDocument().getId();
                                    Map<String, Object> map = dc.getDocument().getData();
                                    long newDate = ((Number)map.get("date")).longValue();
                                    if(hashMap.containsKey(acceptedId)){
                                        FlagInfo oldFlagInfo = hashMap.get(acceptedId);
                                        if(newDate > oldFlagInfo.getDate()){
                                            boolean newFlagged = (boolean) map.get("flagged");
                                            // The last argument is false, as in the other writes
                                            // this class makes from downloaded data.
                                            database.updateFlag(oldFlagInfo.getLocalId(), newFlagged, newDate, false);
                                        }
                                    }
                                    break;
                            }
                        }
                        saveLastSyncTime();
                    }
                });
        // 3. test logs
        testLogsListener = firestore.collection("users")
                .document(userId)
                .collection("apps")
                .document("ttUK")
                .collection("TestLogs")
                .whereEqualTo("db", "adi")
                .whereEqualTo("v", 1)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                        if (e != null) {
                            AppUtils.logMessage(context, "(Tests) Listen failed: " + e);
                            Log.w("firestore_tag", "(Tests) Listen failed.", e);
                            return;
                        }
                        if(value.getMetadata().hasPendingWrites()) return;
                        // Local log dates are loaded once per snapshot. The date serves as a log's
                        // identity and matches the document id that uploadTestLogs writes.
                        List<Long> dates = database.getTestLogDates();
                        boolean updateStats = false;
                        // Only ADDED changes are imported; a remote log that is modified or
                        // removed leaves the local copy as it is.
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            switch (dc.getType()) {
                                case ADDED:
                                    Number dateNum = null;
                                    try {
                                        // Document ids are the decimal date written by
                                        // uploadTestLogs; for example, the id 1650000000000 parses
                                        // to that long value.
                                        dateNum = NumberFormat.getInstance().parse(dc.getDocument().getId());
                                    } catch (ParseException parseException) {
                                        parseException.printStackTrace();
                                    }
                                    long date = dateNum.longValue();
                                    // A log whose date already exists locally is skipped, so
                                    // re-delivered snapshots and this device's own uploads are not
                                    // duplicated.
                                    if (!dates.contains(date)) {
                                        Map<String, Object> map = dc.getDocument().getData();
                                        long duration = ((Number) map.get("duration")).longValue();
                                        boolean isMock = (boolean) map.get("isMock");
                                        // result stays 0 when the field is missing or not numeric.
                                        double result = 0;
                                        Object oRes = map.get("result");
                                        if(oRes instanceof Number){
                                            result = ((Number) oRes).doubleValue();
                                        }
                                        long vehicleIndex = (long) map.get("vehicleIndex");

                                        // Answers are inserted only once the log row exists,
                                        // meaning its id is above 0. Recalculation is requested
                                        // only when some answers were added, and it runs once
                                        // after the loop rather than once per log.
                                        long l = database.insertTestLog(date, duration, isMock, result, vehicleIndex, false);
                                        if (l > 0) {
                                            Map questionResults = (Map) map.get("questions");
                                            if(!questionResults.isEmpty()) {
                                                database.insertQuestionAnswers(questionResults, date);
                                                updateStats = true;
                                            }
                                        }
                                    }

                                    break;
                            }
                        }
                        if(updateStats) database.recalculateStatistics();
                        // Fires on every processed snapshot, even when nothing new was imported.
                        if(callback != null) callback.onDone();
                        saveLastSyncTime();
                    }
                });

        // 4. purchases
        boolean areAllItemsUnlocked = AppUtils.isAdiUnlocked(database) && AppUtils.isAllHptUnlocked(stats);
        if(!areAllItemsUnlocked) {
            purchasesListener = firestore.collection("purchases")
                    .whereEqualTo("user", user.getUid())
                    .addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(QuerySnapshot value, FirebaseFirestoreException e) {
                            if (e != null) {
                                AppUtils.logMessage(context, "(Owned items) Listen failed: " + e);
                                Log.w("firestore_tag", "(Owned items) Listen failed.", e);
                                return;
                            }
                            if (value.getMetadata().hasPendingWrites()) return;
                            for (DocumentChange dc : value.getDocumentChanges()) {
                                switch (dc.getType()) {
                                    case ADDED:
                                        Map<String, Object> map = dc.getDocument().getData();
                                        String purchaseName = (String) map.get("name");
                                        String uniqueId = (String) map.get("uniqueID");
                                        String userId = (String) map.get("user");
                                        // One purchase name can bundle several items separated by
                                        // underscores, and each part is checked. For example,
                                        // x_allHPT yields x and allHPT, and the allHPT part
                                        // unlocks through stats if it is still locked.
                                        String[] purchases = purchaseName.split("_");
                                        for (String p : purchases) {
                                            if (!AppUtils.isAdiUnlocked(database)) {
                                                if (TextUtils.equals(p, "adi")) {
                                                }
                                            }
                                            if (TextUtils.equals(p, "allHPT") && !AppUtils.isAllHptUnlocked(stats)) {
                                                stats.unlockAllHpt();
                                            }
                                        }
                                        try {
                                            // Strips the google_ prefix that uploadPurchases adds,
                                            // so the local row stores the bare order id. The row
                                            // is inserted only when no purchase with this name
                                            // exists, so repeated snapshots do not duplicate it.
                                            // Errors are logged and do not stop the remaining
                                            // changes.
                                            uniqueId = uniqueId.replace("google_", "");
                                            if (!database.hasPurchase(purchaseName)) {
                                                database.insertPurchase(purchaseName, uniqueId, userId, false);
                                            }
                                        } catch (Exception e1) {
                                            Log.e("update user: ", e1.toString());
                                        }
                                        break;
                                }
                            }
                            saveLastSyncTime();
                        }
                    });
        }

    }

    /**
     * Writes the full local settings snapshot with merge, so remote fields not listed here
     * survive. It is skipped unless app_settings_need_upload is set, and a missing flag counts as
     * set, so a fresh install uploads once. The flag is cleared only after the server confirms, so
     * a failed upload is retried on the next call.
     */
    public void uploadSettings(final String userId) {
        if(prefs.getBoolean("app_settings_need_upload", true)) {
            Map<String, Object> settingsMap = new HashMap<>();
            // referrals
            long referralCount = prefs.getLong("referral_count", 0L);
            settingsMap.put("referralCount", referralCount);
            // adi
            long adiLastReset = prefs.getLong("statistics_last_reset_time", 0L);
            long adiLastFlagReset = prefs.getLong("flags_last_reset_time", 0L);
            String sUrl = prefs.getString("sharing_url", null);
            Map<String, Object> adiMap = new HashMap<>();
            adiMap.put("lastReset", adiLastReset);
            adiMap.put("lastFlagReset", adiLastFlagReset);
            // sharingURL is left out when unset, so the merge never blanks a URL already stored
            // remotely.
            if(!TextUtils.isEmpty(sUrl)) {
                adiMap.put("sharingURL", sUrl);
            }
            settingsMap.put("adi", adiMap);
            // fb like
            settingsMap.put("fbLike", prefs.getBoolean("like_us_on_facebook_done", false));
            // fb share
            settingsMap.put("fbShare", prefs.getBoolean("sharing_on_facebook_done", false));
            // rate
            settingsMap.put("rated", prefs.getBoolean("rate_done", false));
            // newsletter
            settingsMap.put("newsletter", prefs.getBoolean("sharing_on_twitter_done", false));
            // v (version)
            int maxFirestoreVersion = prefs.getInt("max_firestore_version", 1);
            // Clamps the version to at least 1, matching the default in applyRemoteSettings; for
            // example, a stored 0 uploads as 1.
            maxFirestoreVersion = Math.max(1, maxFirestoreVersion);
            settingsMap.put("maxV", maxFirestoreVersion);

            firestore.collection("users")
                    .document(userId)
                    .collection("apps")
                    .document("ttUK")
                    .set(settingsMap, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Cleared only here, after a confirmed write, so any local change made
                            // in between sets it again for the next upload.
                            prefs.edit().putBoolean("app_settings_need_upload", false).commit();
                            saveLastSyncTime();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            AppUtils.logMessage(context, "syncAppSettings() failed. " + e);
                            Log.w("firestore_tag", "syncAppSettings() failed.", e);
                        }
                    });
        }
    }

    /**
     * Sends each flag row the repository reports as pending as its own document, keyed by accepted
     * id. The document carries the db and v fields that the flags listener filters on. Writes run
     * in parallel, and each one clears only its own pending mark on success.
     */
    public void uploadFlagInfo(final String userId) {
        Map<String, FlagInfo> acceptedFlaggedIdsToSync = database.getFlagInfoToSync();
        for (Map.Entry<String, FlagInfo> entry : acceptedFlaggedIdsToSync.entrySet()) {
            final FlagInfo flagInfo = entry.getValue();
            Map<String, Object> data = new HashMap<>();
            data.put("flagged", flagInfo.isFlagged());
            data.put("date", flagInfo.getDate());
            data.put("db", "adi");
            data.put("v", 1);

            firestore.collection("users")
                    .document(userId)
                    .collection("apps")
                    .document("ttUK")
                    .collection("FlagInfo")
                    .document(flagInfo.getAcceptedId())
                    .set(data, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            database.setFlagSyncPending(flagInfo.getLocalId(), false);
                            saveLastSyncTime();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // PERMISSION_DENIED is treated as final: the mark is cleared so the
                            // row is not resent on every sync. Other failures leave it pending, to
                            // be retried on the next call.
                            if (e instanceof FirebaseFirestoreException) {
                                FirebaseFirestoreException.Code code =
                                        ((FirebaseFirestoreException) e).getCode();
                                if (code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                                    database.setFlagSyncPending(flagInfo.getLocalId(), false);
                                    saveLastSyncTime();
                                }
                            }
                            AppUtils.logMessage(context, "syncFlagInfo() failed (" + flagInfo.getAcceptedId() +"). " + e);
                            Log.w("firestore_tag", "syncFlagInfo() failed (" + flagInfo.getAcceptedId() + ")", e);
                        }
                    });
        }
    }

    /**
     * Runs the four upload steps for a signed-in, non-anonymous user. Each step starts its own
     * asynchronous writes, so the method returns before any of them finish and the steps do not
     * wait for one another.
     */
    public void syncAll()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null || user.isAnonymous()) return;

        final String userId = user.getUid();

        // 1. sync settings
        uploadSettings(userId);
        // 2. sync flag info
        uploadFlagInfo(userId);
        // 3. sync test results
        uploadTestLogs(userId);
        // 4. sync purchased items
        uploadPurchases();
    }

    /**
     * Requires a verified email as well as a signed-in user. Unlike the other uploads, it reads
     * the user itself instead of taking a userId.
     */
    public void uploadPurchases() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null || TextUtils.isEmpty(user.getUid())) return;
        if(!user.isEmailVerified()) return;
        String userId = user.getUid();
        List<PurchaseRecord> purchaseRecords = database.getPurchasesToSync();
        if (purchaseRecords.size() > 0) {
            for (final PurchaseRecord purchase : purchaseRecords) {
                String orderId = purchase.getOrderId();
                Map<String, Object> data = new HashMap<>();
                data.put("name", purchase.getName());
                // uniqueID keeps the unmodified order id with a google_ prefix, which the
                // purchases listener strips again.
                data.put("uniqueID", "google_" + orderId);
                data.put("user", userId);

                // The document id combines name, marker and order id. A slash would split a
                // Firestore path, so each slash becomes _slash_ and the marker changes to
                // _googlemod_. Example: name x with order A/B gives x_googlemod_A_slash_B, while
                // order AB gives x_google_AB.
                String docV = "_google_";
                if(orderId.contains("/")) {
                    orderId = orderId.replace("/", "_slash_");
                    docV = "_googlemod_";
                }

                String nameKey = purchase.getName() + docV + orderId;

                firestore.collection("purchases")
                        .document(nameKey)
                        .set(data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                database.setPurchaseSyncPending(purchase.getLocalId(), false);
                                saveLastSyncTime();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Same failure rule as uploadFlagInfo: PERMISSION_DENIED clears
                                // the pending mark, and other errors leave it for the next call.
                                if (e instanceof FirebaseFirestoreException) {
                                    FirebaseFirestoreException.Code code =
                                            ((FirebaseFirestoreException) e).getCode();
                                    if (code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                                        database.setPurchaseSyncPending(purchase.getLocalId(), false);
                                        saveLastSyncTime();
                                    }
                                }
                                AppUtils.logMessage(context, "syncPurchases() failed (" + purchase.getName() +"). " + e);
                                Log.w("firestore_tag", "syncPurchases() failed (" + purchase.getName() + ")", e);
                            }
                        });
            }
        }
    }

    /**
     * Entry point for callers without a uid; unlike syncAll, it does not skip anonymous users.
     */
    public void uploadTestLogsForCurrentUser(){
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user == null) return;
        uploadTestLogs(user.getUid());
    }

    /**
     * Uploads each pending test log, with its question answers, as one document named after the
     * log's date. Answers for all pending logs are fetched in a single query keyed by date before
     * the per-log writes start.
     */
    public void uploadTestLogs(final String userId){
        List<TestLogRecord> records = database.getTestLogsToSync();
        if (records.size() > 0) {
            // Builds date IN (d1,d2,...) without quotes, since dates are numbers. The last comma
            // becomes the closing parenthesis, as in date IN (100,200).
            StringBuilder sb = new StringBuilder();
            sb.append("date").append(" IN (");
            for(int i = 0; i < records.size(); i++){
                sb.append(records.get(i).getDate()).append(',');
            }
            sb.replace(sb.length()-1, sb.length(), ")");
            HashMap<Long, List<QuestionAnswer>> hashMap = database.getQuestionAnswersWhere(sb.toString());
            for (final TestLogRecord log : records) {
                final long date = log.getDate();
                // A log with no stored answers gets null here and uploads an empty questions map.
                List<QuestionAnswer> qas = hashMap.get(date);
                Map<String, Object> data = new HashMap<>();
                data.put("date", date);
                data.put("duration", log.getDuration());
                data.put("isMock", log.isMock());
                data.put("result", log.getResult());
                data.put("vehicleIndex", log.getVehicleIndex());
                data.put("db", "adi");
                data.put("v", 1);

                Map mQuestionAnswers = new HashMap<>();
                if(qas != null) {
                    for (QuestionAnswer qa : qas) {
                        // The questions map goes from question id to answer, the shape
                        // insertQuestionAnswers receives when the test-log listener downloads it.
                        mQuestionAnswers.put(qa.getQuestionId(), qa.getAnswer());
                    }
                }
                data.put("questions", mQuestionAnswers);
                firestore.collection("users")
                        .document(userId)
                        .collection("apps")
                        .document("ttUK")
                        .collection("TestLogs")
                        .document(String.valueOf(date))
                        .set(data, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                database.setTestLogSyncPending(log.getLocalId(), false);
                                saveLastSyncTime();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Same failure rule as uploadFlagInfo, applied to the test-log
                                // pending mark.
                                if (e instanceof FirebaseFirestoreException) {
                                    FirebaseFirestoreException.Code code =
                                            ((FirebaseFirestoreException) e).getCode();
                                    if (code == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                                        database.setTestLogSyncPending(log.getLocalId(), false);
                                        saveLastSyncTime();
                                    }
                                }
                                AppUtils.logMessage(context, "syncTestLogs() failed (" + date +"). " + e);
                                Log.w("firestore_tag", "syncTestLogs() failed (" + date + ")", e);
                            }
                        });
            }
        }
    }
}
