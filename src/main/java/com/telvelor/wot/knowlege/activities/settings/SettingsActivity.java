/*
 * Hosts the settings screen: onCreate inflates the layout, sets the toolbar title, places a
 * SettingsFragment into main_scroll_parent, logs the screen to two analytics services and assigns
 * an inherited data-file check callback. The fragment calls reportWindowOption to hand a result
 * back to the opening activity, and the toolbar home button closes the screen.
 */
package com.telvelor.wot.knowlege.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.settings.fragments.SettingsFragment;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbCallback;

/**
 * Класс-контроллер настроечного экрана
 */
public class SettingsActivity extends BaseActivity {

    /** Сообщает вызвавшей активити об изменении настройки окна */
    public void reportWindowOption(boolean changed) {
        Intent intent = new Intent();
        intent.putExtra("changed_window_option", changed);
        // Result code 1 carries the flag; a later setResult from the fragment, such as code 2
        // after a language change, replaces it, since only the last result set before finishing is
        // delivered.
        setResult(1, intent);
    }

    /** При создании */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar(getString(R.string.settings_title), null, false);

        // Загружаем фрагмент вывода
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_scroll_parent, new SettingsFragment())
                .commit();

        // Обзначаем, что экран открыт
        GoogleAnalyticsTracker.trackScreen(this, "Settings");
        FirebaseLogger.logScreen(this, "settings_screen");

        // Ставим колбек проверки файлов данных
        successCallback = new ObbCallback() {
            @Override
            public void onComplete() {
                // successCallback is not declared in this class, so it is inherited from
                // BaseActivity; this toast is what it shows when the data-file check completes.
                Toast.makeText(SettingsActivity.this, R.string.settings_check_data_ok, Toast.LENGTH_LONG).show();
            }
        };
    }

    /** При нажатии на кнопку */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is the toolbar up arrow; returning true marks the event as consumed.
            case android.R.id.home:
                // Выходим
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
