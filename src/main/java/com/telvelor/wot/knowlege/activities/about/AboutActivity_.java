package com.telvelor.wot.knowlege.activities.about;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;

import org.a.a.a.a_2;
import org.a.a.a.b_2;
import org.a.a.a.c_2;

/**
 * Binds the about layout's views and the help button, then fills them in through populateAbout.
 */
public final class AboutActivity_
    extends AboutBaseActivity
    implements a_2, b_2
{

    private final c_2 helper = new c_2();

    private void initState(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    @Override
    public void a(a_2 hasViews) {
        ar3bName = ((TextView) hasViews.findViewById(R.id.ar3bName));
        modName = ((TextView) hasViews.findViewById(R.id.modName));
        authorsLawText = ((TextView) hasViews.findViewById(R.id.authors_law_text));
        skinsText = ((TextView) hasViews.findViewById(R.id.skins_text));
        translatesContainer = ((LinearLayout) hasViews.findViewById(R.id.translates_container));
        View view = hasViews.findViewById(R.id.translate_help_button);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    finishWithResult();
                }

            });
        }
        populateAbout();
    }

    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is put back after super.onCreate, so the swap lasts only through
        // initState and the base onCreate.
        c_2 previousHelper = c_2.a(helper);
        initState(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previousHelper);
        setContentView(R.layout.activity_about_fragment_about);
    }

    public void setContentView(int layoutResID) {
        // All three overloads pass this to helper right after the content is set, whichever one is
        // used.
        super.setContentView(layoutResID);
        helper.a((a_2) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        helper.a((a_2) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.a((a_2) this);
    }

}
