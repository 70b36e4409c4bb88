/*
 * Builds the settings list from R.xml.preferences and wires preferences to listeners that log to
 * analytics and apply their effect. Account state comes from the data manager returned by
 * BaseActivity.getDataManager: refreshAccountPreferences rewrites the login entry and the
 * hangar-update entry from its authorized flag and nickname, and is rerun after login and logout.
 * updateHangarData chains two refresh calls behind a loading dialog held in the single
 * loadingDialog field, which the logout flow also reuses. The alternative-language list is filled
 * from distinct values in the alt_descrs table, and changes to it or to the status bar setting are
 * reported to the host activity through its result.
 */
package com.telvelor.wot.knowlege.activities.settings.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.settings.SettingsActivity;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.api.tasks.LogoutTask;
import com.telvelor.wot.knowlege.api.tasks.TaskCallback;
import com.telvelor.wot.knowlege.api.DataUpdater;
import com.telvelor.wot.knowlege.api.callbacks.AuthCallback;
import com.telvelor.wot.knowlege.api.callbacks.RefreshCallback;
import com.telvelor.wot.knowlege.auth.AuthDialogs;
import com.telvelor.wot.knowlege.auth.AuthListener;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.videos.VideoList;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbCallback;
import com.telvelor.wot.knowlege.libs.obb.loader.ObbUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Фрагмент выводит содержимое настроечного экрана
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    /** Отвечает за показ диалога загрузки */
    private LoadingDialog loadingDialog;


    /** Запускает обновление данных ангара */
    private void updateHangarData() {
        // Does nothing unless logged in. Otherwise the quest refresh starts only after refreshAll
        // succeeds; either failure just closes the dialog, so the last-update title changes only
        // when both steps succeed.
        if (BaseActivity.getDataManager(getActivity().getBaseContext()).authorized) {
            // Overwrites the shared field, so the callbacks below dismiss whichever dialog was
            // created most recently.
            loadingDialog = new LoadingDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            loadingDialog.showLoading();
            DataUpdater.refreshAll(getActivity(), new AuthCallback() {
                @Override
                public void onSuccess() {
                    DataUpdater.refreshQuests(getActivity(), new RefreshCallback() {
                        @Override
                        public void onSuccess() {
                            // Закрываем диалог и обновляем заголовок
                            loadingDialog.dismiss();
                            // Rereads last_data_update from shared preferences to show the new
                            // time.
                            updateLastUpdateTitle(getActivity());
                        }

                        @Override
                        public void onFailure() {
                            // Игнорируем
                            loadingDialog.dismiss();
                        }
                    }, BaseActivity.getDataManager(getActivity().getBaseContext()));
                }

                @Override
                public void onFailure() {
                    // Игнорируем
                    loadingDialog.dismiss();
                }
            }, BaseActivity.getDataManager(getActivity().getBaseContext()));
        }
    }


    /** Обновляет заголовок с последним обновлением данных ангара */
    private void updateLastUpdateTitle(Activity activity) {
        long lastUpdate = PreferenceManager.getDefaultSharedPreferences(activity).getLong("last_data_update", 0);
        // 0 is the default when the key is absent, so a hangar that was never updated shows the
        // "never" string.
        if (lastUpdate == 0) {
            findPreference("update").setTitle(getString(R.string.last_hangar_update) + " " + getString(R.string.never));
        } else {
            Date date = new Date(lastUpdate);
            // kk is the 1–24 hour field; for example a timestamp on 5 March at 14:07 renders as
            // 05.03 14:07, with no year.
            findPreference("update").setTitle(getString(R.string.last_hangar_update) + " " + DateFormat.format("dd.MM kk:mm", date));
        }
    }

    /** Обновляет опции аккаунта */
    private void refreshAccountPreferences(Activity activity) {
        // The manual update entry is clickable only while logged in, matching the guard in
        // updateHangarData.
        findPreference("update").setEnabled(BaseActivity.getDataManager(getActivity().getBaseContext()).authorized);
        updateLastUpdateTitle(activity);

        // Обновляем данные об аккаунте
        if (BaseActivity.getDataManager(getActivity().getBaseContext()).authorized) {
            // Title is the logged-in prefix plus the nickname; the summary switches to the logout
            // hint, matching the click handler, which logs out when authorized.
            findPreference("auth_pref").setTitle(getString(R.string.auth_loged_as) + " " + BaseActivity.getDataManager(getActivity().getBaseContext()).nickname);
            findPreference("auth_pref").setSummary(R.string.auth_logout_summary);
        } else {
            findPreference("auth_pref").setTitle(R.string.auth_login_title);
            findPreference("auth_pref").setSummary(R.string.auth_login_summary);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Настраиваем предпочтения
        addPreferencesFromResource(R.xml.preferences);

        // Получаем установленные предпочтения
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Обновляем предпочтения аккаунта
        refreshAccountPreferences(getActivity());

        // Слушаем нажатие на фильтр видеоканалов
        findPreference("video_channels_filter").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                VideoList.showVideoMakersDialog(getActivity(), null);
                return true;
            }
        });

        findPreference("hangar_passport").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The cast assumes a two-state preference whose new value is a Boolean; returning
                // true lets the library store the value.
                GoogleAnalyticsTracker.trackEventDetailed(getActivity(), "Settings", "Show passport chars", (Boolean) newValue? "True" : "False");
                return true;
            }
        });

        // Заполняем альтернативные языки
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // "none" goes first so index 0 of both lists is the no-alternative choice; values and
        // titles stay index-aligned for ListPreference.
        values.add("none");
        titles.add(getActivity().getString(R.string.content_alt_lang_none));
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // GROUP BY yields each alt_lang once, e.g. rows en, en, de give en and de.
        Cursor cursor = db.rawQuery("SELECT alt_lang FROM alt_descrs GROUP BY alt_lang", null);
        while (cursor.moveToNext()) {
            String lang = cursor.getString(cursor.getColumnIndex("alt_lang"));
            values.add(lang);
            // Рендерим название языка
            titles.add(getActivity().getString(getResources().getIdentifier("about_lang_title_" + lang, "string", getActivity().getPackageName())));
        }
        cursor.close();
        // Both are closed before the preference is configured; from here on only the two lists are
        // used.
        db.close();

        // Получаем текущий язык
        String current_locale = prefs.getString("def_locale", BaseActivity.defaultLocale);

        // Обновляем описание
        findPreference("alt_lang").setSummary(getActivity().getString(R.string.tank_info_history_title) + ", " + getActivity().getString(R.string.info).toLowerCase() + ", ...");

        // The option is offered only when the interface locale is neither "none" nor one of the
        // listed codes; e.g. with def_locale "ru" and table codes en and ru it is disabled and
        // keeps its XML entries.
        if (!values.contains(current_locale)) {
            findPreference("alt_lang").setEnabled(true);

            // Заносим сформированные позиции в языки
            ((ListPreference) findPreference("alt_lang")).setEntryValues(values.toArray(new CharSequence[values.size()]));
            ((ListPreference) findPreference("alt_lang")).setEntries(titles.toArray(new CharSequence[titles.size()]));

            // Устанавливаем язык по умолчанию
            findPreference("alt_lang").setDefaultValue(prefs.getString("def_alt_lang", "none"));

            // Устанавливаем сохраненное значение
            ((ListPreference) findPreference("alt_lang")).setValue(prefs.getString("alt_lang", prefs.getString("def_alt_lang", "none")));

            // Слушаем изменение языка
            findPreference("alt_lang").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    GoogleAnalyticsTracker.trackEvent(getActivity(), "Settings", "Alt lang changed");
                    // The flag is written with apply, which saves asynchronously, before the
                    // library persists the new alt_lang value.
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // Указываем, что БД придется обновить
                    prefsEditor.putBoolean("need_lang_db_update", true);
                    // Коммитим
                    prefsEditor.apply();
                    // Сообщаем о смене языка
                    getActivity().setResult(2);
                    return true;
                }
            });
        } else {
            // Отключаем настройку
            findPreference("alt_lang").setEnabled(false);
        }

        // Обрабатываем включение/выключение аналитики
        findPreference("ga_enabled").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Change listeners run before the new value is saved, so this event is sent while
                // ga_enabled still holds the old value.
                GoogleAnalyticsTracker.trackEvent(getActivity(), "Settings", (Boolean) newValue? "GA on" : "GA off");
                return true;
            }
        });

        // Обрабатываем нажатие на политику конфиденциальности
        findPreference("policy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyticsTracker.trackEvent(getActivity(), "Settings", "Privacy click");
                // Opens the privacy policy page in whatever app handles ACTION_VIEW for that
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://docs.example/en/privacy/"));
                startActivity(intent);
                return true;
            }
        });

        // Обрабатываем показ строки состояния
        findPreference("show_status_bar").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                GoogleAnalyticsTracker.trackEventDetailed(getActivity(), "Settings", "Show statusbar", (Boolean) newValue? "True" : "False");

                // Сообщаем о глобальном изменении
                ((SettingsActivity)getActivity()).reportWindowOption((Boolean) newValue);

                // Прячем/показываем полноэкранность
                if ((Boolean) newValue) {
                    // Showing the bar sets FORCE_NOT_FULLSCREEN and clears FULLSCREEN, hiding does
                    // the reverse, so only one of the two flags is set and this window changes at
                    // once.
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                return true;
            }
        });

        // Обрабатываем нажатие на кнопку обновления
        findPreference("update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyticsTracker.trackEvent(getActivity(), "Settings", "Update hangar");
                // updateHangarData returns without effect when logged out; this entry is also
                // disabled then by refreshAccountPreferences.
                updateHangarData();

                return true;
            }
        });

        // Обрабатываем нажатие на проверку файлов
        findPreference("check_datafiles").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                GoogleAnalyticsTracker.trackEvent(getActivity(), "Settings", "Check files actiality");
                // The toast appears only if the check calls onComplete; no other outcome is
                // handled here.
                ObbUtils.show(getActivity(), new ObbCallback() {
                    @Override
                    public void onComplete() {
                        Toast.makeText(getActivity(), R.string.settings_check_data_ok, Toast.LENGTH_LONG).show();
                    }
                });
                return true;
            }
        });

        // Обрабатываем вход-выход
        findPreference("auth_pref").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Если не авторизованы - логинимся
                if (!BaseActivity.getDataManager(getActivity().getBaseContext()).authorized) {
                    AuthDialogs.showServerPicker((BaseActivity)getActivity(), new AuthListener() {
                        @Override
                        public void onPageLoaded() {}

                        // After login the entries are redrawn first so the nickname shows, then
                        // hangar data loads; page-load and failure events are ignored.
                        @Override
                        public void onAuthSuccess() {
                            // Обновляем данные
                            refreshAccountPreferences(getActivity());
                            // Запускаем загрузку аккаунта
                            updateHangarData();
                        }

                        @Override
                        public void onAuthFailure() {}
                    });
                } else {
                    new LogoutTask(new TaskCallback() {
                        @Override
                        public void onStart() {
                            // applyOrientation here is paired with unlockOrientation in onFinish,
                            // bracketing the logout request together with the dialog.
                            BaseActivity.applyOrientation(getActivity());
                            // Инициируем окошко загрузки
                            loadingDialog = new LoadingDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                            loadingDialog.showLoading();
                        }

                        @Override
                        public void onSuccess(String cookies) {
                            // Clears the stored account before redrawing, so the entry switches
                            // back to the login title and the update entry becomes disabled.
                            BaseActivity.getDataManager(getActivity().getBaseContext()).clear(getActivity());
                            // Обновляем данные
                            refreshAccountPreferences(getActivity());
                        }

                        // On error nothing changes; onFinish still closes the dialog and unlocks
                        // orientation.
                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onFinish() {
                            // The null check covers a finish without a dialog from onStart, and
                            // isShowing skips a dialog that is already closed.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            BaseActivity.unlockOrientation(getActivity());
                        }
                    }, getActivity().getBaseContext()).execute();
                }
                return true;
            }
        });
    }
}
