/*
 * Binds the about screen's views and wires its single button once a content view is set. onCreate
 * installs this activity's own notifier, registers the activity as its listener, runs the base
 * onCreate and then restores the previous notifier before setting the layout. Each setContentView
 * overload then notifies the listener, so onViewChanged looks up the text fields and container,
 * hooks the help button to the translation dialog and fills the screen through populateAbout.
 */
package com.telvelor.wot.knowlege.activities.about;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_
    extends AboutBaseActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    private void initState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        ar3bName = ((TextView) hasViews.findViewById(R.id.ar3bName));
        modName = ((TextView) hasViews.findViewById(R.id.modName));
        authorsLawText = ((TextView) hasViews.findViewById(R.id.authors_law_text));
        skinsText = ((TextView) hasViews.findViewById(R.id.skins_text));
        translatesContainer = ((LinearLayout) hasViews.findViewById(R.id.translates_container));
        View view = hasViews.findViewById(R.id.translate_help_button);
        // The button is optional in the layout; without it no listener is attached, and the rest
        // of the binding still runs.
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    finishWithResult();
                }

            });
        }
        // This call must come after every field above is assigned, since populateAbout writes into
        // these views.
        populateAbout();
    }

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored before setContentView, so only the listener registered
        // in initState stays tied to helper.
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        setContentView(R.layout.activity_about_fragment_about);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged((HasViews) this);
    }

    // HasViews (androidannotations-api 3.3.2) declares findViewById with a View result; the
    // generic form the activity inherits does not implement it.
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
