/*
 * Fills the FAQ screen's RecyclerView from the local database and logs the screen view to both
 * analytics services on creation. finishWithResult expects faqList to be assigned already; the
 * generated subclass does this before calling it.
 */
package com.telvelor.wot.knowlege.activities.faq;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.faq.adapter.FaqAdapter;
import com.telvelor.wot.knowlege.activities.faq.model.FaqItem;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;

import java.util.ArrayList;

public class FaqBaseActivity extends BaseActivity {

    RecyclerView faqList;

    // Loads the FAQ entries from the database into the list
    public void finishWithResult() {

        // The toolbar title comes from the faq_title string resource.
        setupToolbar(getText(R.string.faq_title), null, false);

        ArrayList<FaqItem> faqItems = new ArrayList<>();

        SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();

        // Rows whose question or answer is empty are skipped, and so are rows where either is
        // NULL, because a comparison with NULL is not true in SQL. The remaining rows are read in
        // rowid order. If no rows match, the result is an empty list.
        Cursor faqCursor = db.rawQuery("SELECT question, answer FROM faq WHERE question!='' and answer!='' ORDER BY rowid ASC", null);
        while(faqCursor.moveToNext()) {

            faqItems.add(new FaqItem(faqCursor.getString(faqCursor.getColumnIndex("question")), faqCursor.getString(faqCursor.getColumnIndex("answer"))));

        }

        // The cursor and database are closed before the adapter is built. This works because every
        // question and answer has already been copied into faqItems.
        faqCursor.close();


        db.close();

        FaqAdapter adapter = new FaqAdapter(faqItems);

        faqList.setAdapter(adapter);

        // The layout manager is vertical and not reversed, so entries appear top to bottom in
        // query order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        faqList.setLayoutManager(linearLayoutManager);
    }

    void goBack() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleAnalyticsTracker.trackScreen(this, "FAQ");
        FirebaseLogger.logScreen(this, "faq_screen");
    }
}
