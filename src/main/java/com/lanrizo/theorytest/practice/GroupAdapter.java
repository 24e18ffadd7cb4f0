/*
 * Feeds a RecyclerView with a flagged-questions row, one row per topic and an optional review
 * request row, and keeps the user's selection of rows as group ids. getItem maps each position to
 * its item, and the view type, binding and selection all follow from that mapping. The selection
 * list is shared live with callers through getSelectedIds. Answering the review request stores the
 * answer in app_settings and removes that last row.
 */
package com.lanrizo.theorytest.practice;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrizo.theorytest.adi.R;
import com.lanrizo.theorytest.auxiliary.AppUtils;
import com.lanrizo.theorytest.startscreen.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.model.GroupHeader;
import app.model.TopicItem;
import app.unlock.RewardManager;
import data.QuestionRepository;

/**
 * The practice list: the flagged questions row (view type 0), the topic rows (1, or 2 when
 * locked) and, when asked for, a row requesting a review (3). Selection is kept as group ids, the
 * flagged row being QuestionRepository.FLAGGED_GROUP_ID.
 */
public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_FLAGGED = 0;
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_LOCKED_TOPIC = 2;
    private static final int TYPE_REVIEW_REQUEST = 3;
    /**
     * Marks the review request row and is compared by identity, so no real item can be taken for
     * it.
     */
    private static final Object REVIEW_REQUEST = new Object();

    private final AppCompatActivity activity;
    private final GroupHeader flaggedHeader;
    private final List<TopicItem> topics;
    private boolean showRequest;
    /**
     * While it changes only through toggleSelection it holds each id at most once, because an id
     * is added only after removing it has failed.
     */
    private final List<Long> selectedIds = new ArrayList<>();

    public GroupAdapter(AppCompatActivity activity, GroupHeader flaggedHeader, List<TopicItem> topics, boolean showRequest) {
        this.activity = activity;
        this.flaggedHeader = flaggedHeader;
        this.topics = topics;
        this.showRequest = showRequest;
    }

    /** The selection itself, not a copy. */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Copies the given ids, so later changes to the argument do not reach the adapter, then
     * rebinds every row to show the new selection.
     */
    public void setSelectedIds(List<Long> ids) {
        selectedIds.clear();
        selectedIds.addAll(ids);
        notifyDataSetChanged();
    }

    /**
     * Position 0 is the flagged header, 1 to topics.size() the topic at position minus 1, and
     * anything past that the review request; with 3 topics, rows 1 to 3 are topics and row 4 is
     * the request.
     */
    public Object getItem(int position) {
        if (position == 0) {
            return flaggedHeader;
        }
        return position <= topics.size() ? topics.get(position - 1) : REVIEW_REQUEST;
    }

    /**
     * Any item that is not a topic, the flagged header included, maps to FLAGGED_GROUP_ID.
     */
    private long getGroupId(int position) {
        Object item = getItem(position);
        return item instanceof TopicItem ? ((TopicItem) item).getId() : QuestionRepository.FLAGGED_GROUP_ID;
    }

    public void toggleSelection(View view, int position) {
        Long id = getGroupId(position);
        // Removal succeeds only when the id was selected, so one call either deselects or selects
        // the row; only that row is rebound.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // One flagged row, every topic, and one more while the request is shown; 3 topics with the
        // request give 5.
        return 1 + topics.size() + (showRequest ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof GroupHeader) {
            return TYPE_FLAGGED;
        } else if (item instanceof TopicItem) {
            // Locked topics get their own view type although they inflate the same layout as open
            // ones.
            return ((TopicItem) item).isLocked() ? TYPE_LOCKED_TOPIC : TYPE_TOPIC;
        }
        return TYPE_REVIEW_REQUEST;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both topic types use item_topic, and the lock icon is switched on or off when the row is
        // bound.
        int layout = viewType == TYPE_FLAGGED ? R.layout.item_group_header
                : viewType == TYPE_REVIEW_REQUEST ? R.layout.item_review_request : R.layout.item_topic;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used, and the
        // row's views are found again on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View row = holder.itemView;
        Object item = getItem(position);
        // The request row gets no selection colour, only its two button listeners.
        if (item == REVIEW_REQUEST) {
            row.findViewById(R.id.rate_button).setOnClickListener(v -> answerReviewRequest(true));
            row.findViewById(R.id.not_now_button).setOnClickListener(v -> answerReviewRequest(false));
            return;
        }
        boolean selected = selectedIds.contains(getGroupId(position));
        // The colour comes from a theme attribute, so it follows the current theme.
        row.setBackgroundColor(AppUtils.getColorFromAttr(activity, selected ? R.attr.cellSelectedColor : R.attr.cellBackground));
        if (item instanceof GroupHeader) {
            // The icon is looked up by its name among this package's drawables.
            GroupHeader header = (GroupHeader) item;
            ((TextView) row.findViewById(R.id.group_title_textview)).setText(header.getTitle());
            ((TextView) row.findViewById(R.id.group_count_textview)).setText(String.valueOf(header.getCount()));
            ((ImageView) row.findViewById(R.id.group_icon_imageview)).setImageResource(activity.getResources()
                    .getIdentifier(header.getIconName(), "drawable", activity.getPackageName()));
        } else {
            TopicItem topic = (TopicItem) item;
            ((TextView) row.findViewById(R.id.topic_name_textview)).setText(topic.getName());
            ((ProgressBar) row.findViewById(R.id.topic_progressbar)).setProgress(topic.getProgress());
            ((TextView) row.findViewById(R.id.topic_progress_textview)).setText(topic.getProgress() + "%");
            row.findViewById(R.id.lock_imageview).setVisibility(topic.isLocked() ? View.VISIBLE : View.GONE);
        }
    }

    /** Either answer ends the request for good; agreeing opens the store page and counts as rated. */
    private void answerReviewRequest(boolean rate) {
        SharedPreferences prefs = activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // commit writes at once rather than in the background, so the answer is stored before the
        // store page opens.
        prefs.edit().putBoolean("request_was_answered", true).commit();
        if (rate) {
            if (MainActivity.isAmazonBuild(activity)) {
                AppUtils.openAmazonAppPage(activity);
            } else {
                AppUtils.openGooglePlayAppPage(activity);
            }
            RewardManager.completeRating(activity, prefs, true);
        }
        showRequest = false;
        // The request was the last row, at topics.size() + 1, and getItemCount shrinks by one now
        // that showRequest is false, so the removal matches the new count.
        notifyItemRemoved(topics.size() + 1);
    }
}
