package zendesk.support.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

/**
 * Stand-in for the Zendesk help centre (a help-desk service that can't be had here): a screen
 * that shows the fields a help request would carry.
 */
public class HelpCenterActivity extends AppCompatActivity {
    private static final String EXTRA_FIELDS = "custom_fields";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /** The stand-in holds no conversations, so it shows no button for them. */
        public Builder withShowConversationsMenuButton(boolean show) {
            return this;
        }

        /**
         * Zendesk opens its help centre of articles here, while this stub only lists the fields.
         */
        public void show(Context context, Configuration config) {
            ArrayList<String> fields = new ArrayList<>();
            for (CustomField field : config.getCustomFields()) {
                fields.add(field.getId() + ": " + field.getValue());
            }
            context.startActivity(new Intent(context, HelpCenterActivity.class)
                    .putStringArrayListExtra(EXTRA_FIELDS, fields));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Help Centre");
        TextView fields = new TextView(this);
        fields.setText(String.join("\n", getIntent().getStringArrayListExtra(EXTRA_FIELDS)));
        setContentView(fields);
    }
}
