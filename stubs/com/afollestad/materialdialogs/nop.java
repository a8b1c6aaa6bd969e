/*
 * Stand-in for the material-dialog library that the preferences were written against: a plain
 * framework Dialog with a title row, content, a custom view, a list and an OK button, under the
 * names and members that MaterialDialogPreference and its subclasses call.
 */
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class nop extends Dialog {
    /** Button callback; no button of this stand-in calls back. */
    public interface bN {
    }

    /** Called with the position of the list row that was clicked. */
    public interface gb {
        void D(int position);
    }

    nop(final dm builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Context context = builder.context;
        final LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout titleFrame = new LinearLayout(context);
        titleFrame.setId(R.id.titleFrame);
        if (builder.icon != null) {
            final ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            titleFrame.addView(icon);
        }
        if (builder.title != null) {
            final TextView title = new TextView(context);
            title.setId(android.R.id.title);
            title.setText(builder.title);
            titleFrame.addView(title);
        }
        titleFrame.setVisibility(titleFrame.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        root.addView(titleFrame);

        addText(root, builder.content, android.R.id.message);
        if (builder.customView != null) {
            root.addView(builder.customView);
        }
        if (builder.adapter != null) {
            final ListView list = new ListView(context);
            list.setId(android.R.id.list);
            list.setAdapter(builder.adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    builder.listCallback.D(position);
                }
            });
            root.addView(list);
        }
        addText(root, builder.extraText, android.R.id.text2);
        if (builder.positive) {
            final Button ok = new Button(context);
            ok.setId(android.R.id.button1);
            ok.setText(android.R.string.ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            root.addView(ok);
        }
        setContentView(root);
    }

    private static void addText(LinearLayout root, CharSequence text, int id) {
        if (text != null) {
            final TextView view = new TextView(root.getContext());
            view.setId(id);
            view.setText(text);
            root.addView(view);
        }
    }

    /** Builder: each setter returns the builder, 襗() makes the dialog. */
    public static class dm {
        final Context context;
        Drawable icon;
        CharSequence title, content, extraText;
        View customView;
        ListAdapter adapter;
        gb listCallback;
        boolean positive;

        public dm(Context context) {
            this.context = context;
        }

        public dm D(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public dm 襗(CharSequence title) {
            this.title = title;
            return this;
        }

        public dm D(bN callback) {
            return this;
        }

        /** Extra text under the content. */
        public dm D(CharSequence extraText) {
            this.extraText = extraText;
            return this;
        }

        public dm ȕ(CharSequence content) {
            this.content = content;
            return this;
        }

        public dm D(View customView) {
            this.customView = customView;
            return this;
        }

        public dm D(ListAdapter adapter, gb callback) {
            this.adapter = adapter;
            this.listCallback = callback;
            return this;
        }

        /** A positive button that closes the dialog. */
        public dm ȕ() {
            this.positive = true;
            return this;
        }

        public nop 襗() {
            return new nop(this);
        }
    }
}
