/*
 * Looks up the views of one inflated layout by id and keeps them in final fields, so a screen can
 * reach its title, price, feature rows and action button directly. bind is the only way to get an
 * instance, and it does every lookup once.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrizo.theorytest.adi.R;

/**
 * View binding of fragment_bottom_unlock_full_with_hpt, written by hand in the form the
 * generator gives.
 */
public final class FragmentBottomUnlockFullWithHptBinding {
    public final TextView titleText;
    public final TextView priceText;
    public final ImageView featureTopicsIcon;
    public final TextView allTopicsText;
    public final ImageView featureHptIcon;
    public final TextView featureHptText;
    public final ImageView featureExtraIcon;
    public final TextView featureExtraText;
    public final Button actionButton;

    /**
     * Each lookup searches root and its descendants; an id the layout lacks leaves its field null,
     * since nothing checks the results.
     */
    private FragmentBottomUnlockFullWithHptBinding(View root) {
        titleText = root.findViewById(R.id.title_text);
        priceText = root.findViewById(R.id.price_text);
        featureTopicsIcon = root.findViewById(R.id.feature_topics_icon);
        allTopicsText = root.findViewById(R.id.all_topics_text);
        featureHptIcon = root.findViewById(R.id.feature_hpt_icon);
        featureHptText = root.findViewById(R.id.feature_hpt_text);
        featureExtraIcon = root.findViewById(R.id.feature_extra_icon);
        featureExtraText = root.findViewById(R.id.feature_extra_text);
        actionButton = root.findViewById(R.id.action_button);
    }

    /**
     * root must be the inflated layout or a view that contains it.
     */
    public static FragmentBottomUnlockFullWithHptBinding bind(View root) {
        return new FragmentBottomUnlockFullWithHptBinding(root);
    }
}
