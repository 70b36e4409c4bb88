/*
 * Builds the about screen and the dialog for volunteering as a translator. populateAbout fills the
 * author texts, randomly swaps the two author names and lays out every language that has a
 * translators array as a two-column grid. It expects the text views and container to be bound
 * before it runs. finishWithResult reads the app's language codes from the langs table as source
 * choices, offers the fixed languages list as targets, and on send opens an email chooser naming
 * both choices.
 */
package com.telvelor.wot.knowlege.activities.about;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper2;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AboutBaseActivity extends BaseActivity {
    TextView ar3bName, modName, authorsLawText, skinsText;
    LinearLayout translatesContainer;

    /**
     * These are the target languages for the translation dialog and the suffixes tried for
     * translators_ arrays and about_lang_title_ strings. The target spinner's position indexes
     * straight into this array, so the titles built from it must keep the same order.
     */
    final String[] languages = new String[]{"uk", "be", "kz", "fr", "de", "pl", "tr", "es", "cs", "ja", "th", "vi", "ko", "pt", "it", "hu", "hr", "sr", "lv", "da", "et", "fi", "lt", "nl", "no", "ro", "sv", "bg", "el", "ms", "fil", "id", "zh_cn","zh_tw", "es_ar", "pt_br"};

    public void finishWithResult() {
        GoogleAnalyticsTracker.trackEvent(this, "About", "Help translation");
        FirebaseLogger.logSelect(this, "about_screen", "translation_help_click");
        DatabaseHelper2 dbHelper = new DatabaseHelper2(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The display titles follow the order of languages, so spinner position i maps back to
        // languages[i].
        String arr[] = new String[languages.length];
        for (int i = 0; i < languages.length; i++)
            arr[i] = getString(getResources().getIdentifier("about_lang_title_" + languages[i], "string", getPackageName()));

        // Source languages come from the database in id order. The cursor count sizes both arrays:
        // titles for display and raw codes for the email body.
        Cursor c = db.rawQuery("SELECT lang FROM langs ORDER BY id ASC", null);
        String langsTitles[] = new String[c.getCount()];
        final String langSecondTitles[] = new String[langsTitles.length];
        int i = 0;
        while (c.moveToNext()) {
            langsTitles[i] = getString(getResources().getIdentifier("about_lang_title_" + c.getString(c.getColumnIndex("lang")), "string", getPackageName()));
            // Each code is stored at the same index as its title, which the send handler relies on
            // when it reads the source spinner's position.
            langSecondTitles[i] = c.getString(c.getColumnIndex("lang"));
            i++;
        }
        c.close();
        db.close();

        final Dialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // The dialog frame is inflated first, and the help form is later inserted into its
        // dialog_content area. The frame and the form each have a close button, and both dismiss
        // the same dialog.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        setDialogWidth(layout);
        final RelativeLayout helpView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.help_translate_dialog, null);
        helpView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        helpView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleAnalyticsTracker.trackEvent(AboutBaseActivity.this, "About", "Help translation SEND");
                FirebaseLogger.logSelect(AboutBaseActivity.this, "about_screen", "translation_help_send");
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","translate@support.example", null));
                i.putExtra(Intent.EXTRA_SUBJECT, "Translation help");
                // Both spinner positions are read at send time. The target position indexes
                // languages and the source position indexes langSecondTitles, so the email carries
                // codes such as "uk" and "de" rather than the displayed titles.
                String translateTo = languages[((Spinner) helpView.findViewById(R.id.to_lang)).getSelectedItemPosition()];
                i.putExtra(Intent.EXTRA_TEXT, "I want to help with translation from \"" + langSecondTitles[((Spinner) helpView.findViewById(R.id.from_lang)).getSelectedItemPosition()] + "\" to \"" + translateTo + "\". Waiting for answer.");
                startActivity(Intent.createChooser(i, "Send email..."));
                dialog.dismiss();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, langsTitles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) helpView.findViewById(R.id.from_lang)).setAdapter(adapter);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, arr);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) helpView.findViewById(R.id.to_lang)).setAdapter(adapter2);

        ((RelativeLayoutBounded) layout.findViewById(R.id.dialog_content)).addView(helpView);

        dialog.setContentView(layout);
        dialog.show();
    }

    public void populateAbout() {
        setupToolbar(getText(R.string.about), null, false);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // The %year% placeholder is replaced with the current calendar year from the device clock.
        authorsLawText.setText(getString(R.string.authors_law_text).replace("%year%", Integer.toString(year)));
        skinsText.setText(Html.fromHtml(getText(R.string.about_authors_skins).toString()));
        skinsText.setMovementMethod(LinkMovementMethod.getInstance());
        // With probability one half, each name view is given the other author's string, so neither
        // author is always shown first.
        if (Math.random() < 0.5D) {
            ar3bName.setText(R.string.authors_mod);
            modName.setText(R.string.authors_ar3b);
        }

        HashMap<String, String[]> translates = new HashMap<>();

        Resources res = getResources();

        // getIdentifier returns 0 when a language has no translators_ array, so only languages
        // with credits enter the map. HashMap iteration, not the array order, then decides the
        // order of languages in the grid.
        for (String l : languages) {
            int id = res.getIdentifier("translators_" + l, "array", "com.telvelor.wot.knowlege");
            if (id != 0)
                translates.put(l, res.getStringArray(id));
        }

        GridLayout grid = new GridLayout(this);
        GridLayout.LayoutParams gridLayoutParam = new GridLayout.LayoutParams();
        gridLayoutParam.setMargins(Math.round(5 * getDensity()), 0, 0, 0);
        // Language titles go in the left column and translators in the right, filled cell by cell
        // in the order they are added.
        grid.setColumnCount(2);

        for (Map.Entry<String, String[]> entry : translates.entrySet()) {
            String outerText = entry.getKey();
            String[] innerTexts = entry.getValue();
            TextView tvo = new TextView(this);
            TextViewCompat.setTextAppearance(tvo, R.style.about_text);
            tvo.setText(getString(getResources().getIdentifier("about_lang_title_" + outerText, "string", getPackageName())));
            grid.addView(tvo);
            // i starts at 1 so the first translator sits beside the title. For three translators
            // the cells go title, first, blank, second, blank, third, which gives three rows.
            int i = 1;
            for (String innerText : innerTexts) {
                // every translator after the first goes under an empty cell in the left column
                if (i == 0)
                    grid.addView(new TextView(this));
                TextView tv = new TextView(this);
                TextViewCompat.setTextAppearance(tv, R.style.about_text);
                tv.setText(innerText);
                // One particular translator name gets a distinct background drawable.
                if (innerText.equals("Іван Петренко"))
                    tv.setBackgroundResource(R.drawable.rip);
                // Padding is given in dp and scaled by screen density. At density 2, for example,
                // 3 dp becomes 6 px and the 5 dp right side becomes 10 px.
                tv.setPadding(Math.round(3 * getDensity()), Math.round(3 * getDensity()), Math.round(5 * getDensity()), Math.round(3 * getDensity()));
                grid.addView(tv);
                i = 0;
            }
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        translatesContainer.addView(grid, layoutParams);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen view is reported to both analytics services on every creation, including
        // recreation after a configuration change.
        GoogleAnalyticsTracker.trackScreen(this, "About");
        FirebaseLogger.logScreen(this, "about_screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow finishes the activity; other items fall through to the base
            // class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
    }
}
