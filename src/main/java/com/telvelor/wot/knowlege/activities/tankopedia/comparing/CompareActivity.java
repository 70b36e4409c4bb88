/*
 * Builds and shows a table that compares, side by side, the tanks stored in the compare table of
 * the app database. CompareLoadTask reads the stored rows in the background and fills
 * selectedTanks. It sets the flags that decide which optional rows appear, and it builds detached
 * views: a name header and a content column per tank, and a title per row, with every row adding
 * one cell to each column. layoutTable attaches these views. Delayed steps on layoutHandler then
 * wait for measured sizes, even out widths and heights, and reveal the table. onResume starts the
 * cycle, and deleting or clearing tanks changes the stored list.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.comparing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.RangeTracker;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.FloatList;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.stats.lists.IntList;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.SmartHorizontalScroll;
import com.telvelor.wot.knowlege.classes.SmartScrollView;
import com.telvelor.wot.knowlege.classes.BoundsListener;
import com.telvelor.wot.knowlege.classes.compare.CompareHolder;
import com.telvelor.wot.knowlege.classes.compare.CompareTankLabel;
import com.telvelor.wot.knowlege.classes.compare.CompateTextView;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.CompareEntry;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;
import com.telvelor.wot.knowlege.datatypes.tanks.crew.CrewMember;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.characteristics.Characts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Сравнение танков.
 */
public class CompareActivity extends BaseActivity
{
    //коллекция заголовков танков
    private ArrayList<CompareTankLabel> tankNameViews = new ArrayList<>();

    //коллекция заголовков строк
    private ArrayList<CompareHolder> rowHolders = new ArrayList<>();

    //коллекция всех ячеек, содержимого. Каждая ячейка - вертикальный линейный контейнер
    private ArrayList<LinearLayout> contentColumns = new ArrayList<>();

    //коллекция выбранных танков
    private ArrayList<CompareEntry> selectedTanks;

    //общая ширина всех колонок таблицы
    public int columnsWidth;

    //окно загрузки
    private LoadingDialog loadingDialog;

    //текущая задача загрузки и очередь шагов выравнивания таблицы
    private CompareLoadTask loadTask;
    /**
     * Every delayed measuring step is posted here, 500 ms after the one before it, so one
     * removeCallbacksAndMessages(null) cancels the whole pending chain. The no-argument Handler
     * binds to the looper of the thread that creates the activity, which is the main thread, so
     * posted steps run there and may touch views directly.
     */
    private final Handler layoutHandler = new Handler();

    //флаг, указывающий, есть ли в списке танки у с броней на башне
    private boolean hasTurretArmor = false;

    //флаг, указывающий, есть ли в списке танки с бараном
    private boolean hasClips = false;

    //флаг, указывающий, что все танки в списке имеют барабан
    private boolean allHaveClips = true;

    //флаг, указывающий, есть ли в списке танки с пачкой
    private boolean hasBurst = false;

    //флаг, указывающий, есть ли в списке НЕ сау
    private boolean hasNonSpg = false;

    //флаг, указывающий, есть ли в списке сау
    private boolean hasSpg = false;

    //флаг, указывающий, есть ли в списке сау с макс полетом
    private boolean hasMaxFlySpg = false;

    //флаг, указывающий, есть ли в списке сау с ограниченным полетом
    private boolean hasLimitedFlySpg = false;

    //флаг, указывающий, есть ли в списке стереотрубы
    private boolean hasStereoscope = false;

    //флаг, указывающий, есть ли в списке переднего наклона
    private boolean hasFrontPitchLimits = false;

    //флаг, указывающий, есть ли в списке бокового наклона
    private boolean hasSidePitchLimits = false;

    //флаг, указывающий, есть ли в списке заднего наклона
    private boolean hasBackPitchLimits = false;

    //флаг, указывающий, есть ли в списке танки с ограниченными углами горизонтального наведения
    private boolean hasYawLimits = false;

    //флаг, указывающий, есть ли в списке танки с маскировочной сетью
    private boolean hasCamoNet = false;

    //флаг, указывающий, белая или серая полоса отображается (для чередования фона)
    public boolean striped = false;


    /**
     * Добавляет новую ячейку с текстом
     *
     * @param data текст
     * @param col  номер колонки
     */
    public void addSpannedCell(Spanned data, int col)
    {
        // Each cell is inflated with no parent and appended to the end of its tank's column, so
        // cells must arrive in row order. The n-th child of every column belongs to the n-th entry
        // of rowHolders, and finishWithResult pairs heights by that index. col is the tank's index
        // in selectedTanks, and an index at or past the number of columns throws from
        // ArrayList.get.
        CompateTextView v = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_item, null);
        v.setText(data);

        contentColumns.get(col).addView(v);
    }

    /**
     * Добавляет новую ячейку с текстом
     *
     * @param data текст
     * @param col  номер колонки
     */
    public void addCell(String data, int col)
    {
        // A plain cell goes through addColoredCell with both flags false, so it keeps the layout's
        // default text colour. The mass, maximum load, battle level, experience bonus and crew
        // rows, and every "-" placeholder, use this path.
        addColoredCell(data, col, false, false);
    }

    /**
     * Добавляет новую ячейку с текстом и возможной окраской
     *
     * @param data      текст
     * @param col       номер колонки
     * @param isBest    указывает, является ли данная ячейка лучшей в строке
     * @param isWorst   указывает, является ли данная ячейка худшей в строке
     */
    public void addColoredCell(String data, int col, boolean isBest, boolean isWorst)
    {
        // The cell is inflated from compare_char_item and cast to CompateTextView. finishLayout
        // recognises such cells by that simple class name when it reads their measured width.
        CompateTextView v = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_item, null);

        // Because of the else-if, a cell flagged as both best and worst gets only the best colour.
        // addThreeValueCell applies the two colours in the opposite order.
        if (isBest) v.setTextColor(Color.parseColor("#0db23f"));
        else if(isWorst) v.setTextColor(Color.parseColor("#f32b0d"));

        v.setText(data);

        contentColumns.get(col).addView(v);
    }

    /**
     * Заполняет сетку нового содержимого
     */
    public void layoutTable(final WeakReference<CompareActivity> activityRef)
    {
        // Returns early when the activity has been collected, when its header list is gone, or
        // when the current layout has no tank_names container. It is reached from onPostExecute
        // through runOnUiThread, so it runs on the main thread. Each runOnUiThread block below
        // therefore runs at once rather than being queued, and headers, titles and columns are
        // attached in list order.
        if(activityRef.get() == null || activityRef.get().tankNameViews == null || activityRef.get().findViewById(R.id.tank_names) == null) return;

        // Name headers are attached in selectedTanks order, so header i sits above content column
        // i, and that same i is the click tag that deleteTank receives.
        for (int i = 0; i < activityRef.get().tankNameViews.size(); i++)
        {
            final int index = i;

            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ((LinearLayout)activityRef.get().findViewById(R.id.tank_names)).addView(activityRef.get().tankNameViews.get(index));
                }
            });
        }

        // The stripe flag is shared by the title pass, the content pass and finishLayout's filler.
        // Resetting it here makes the titles start from the same state on every rebuild, whatever
        // addGroupTitle left in it while the rows were being built.
        activityRef.get().striped = false;

        for (int i = 0; i < activityRef.get().rowHolders.size(); i++)
        {
            switch (activityRef.get().rowHolders.get(i).kind)
            {
                // Kind 1 holders keep their view in label, while kinds 2 and 3 keep it in
                // textView, the same split the measuring steps use when they read sizes. Kinds 1
                // and 2 flip the stripe, so only every other row gets compare_tileinfo. From the
                // reset above, the first such row is striped and the next is plain.
                case 1:
                {
                    activityRef.get().striped = !activityRef.get().striped;

                    if (activityRef.get().striped)
                    {
                        activityRef.get().rowHolders.get(i).label.setBackgroundResource(R.drawable.compare_tileinfo);
                    }

                    final int finalI = i;
                    activityRef.get().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((LinearLayout)activityRef.get().findViewById(R.id.titles)).addView(activityRef.get().rowHolders.get(finalI).label);
                        }
                    });

                    break;
                }

                // Same alternation as kind 1, except that the background goes on the holder's
                // textView.
                case 2:
                {
                    activityRef.get().striped = !activityRef.get().striped;

                    if (activityRef.get().striped)
                    {
                        activityRef.get().rowHolders.get(i).textView.setBackgroundResource(R.drawable.compare_tileinfo);
                    }

                    final int finalI = i;
                    activityRef.get().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((LinearLayout)activityRef.get().findViewById(R.id.titles)).addView(activityRef.get().rowHolders.get(finalI).textView);
                        }
                    });

                    break;
                }

                case 3:
                {
                    // Kind 3 forces the stripe on without giving its row a background, so the kind
                    // 1 or 2 row after it flips to off and comes out plain. finishLayout's filler
                    // follows the same rule and gives kind 3 rows its own fixed tint instead.
                    activityRef.get().striped = true;

                    final int finalI = i;
                    activityRef.get().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((LinearLayout)activityRef.get().findViewById(R.id.titles)).addView(activityRef.get().rowHolders.get(finalI).textView);
                        }
                    });

                    break;
                }
            }
        }

        // The stripe is not reset before this pass, so state carries over from the title pass and
        // from one column to the next. addGroupTitle runs before any other row is built, so the
        // first child of every column is a group placeholder with selected set. That placeholder
        // sets the stripe to on without being painted, so the leftover state is discarded at the
        // top of each column.
        for (int i = 0; i < activityRef.get().contentColumns.size(); i++)
        {
            for (int j = 0; j < activityRef.get().contentColumns.get(i).getChildCount(); j++)
            {
                boolean doItAlt = true;

                // The exact class is compared, not instanceof. Three-value cells are
                // CompareTankLabel too, so only the selected flag separates them from group
                // placeholders. Only placeholders skip the toggle, which keeps cell striping in
                // step with the title striping beside it.
                if (activityRef.get().contentColumns.get(i).getChildAt(j).getClass().equals(CompareTankLabel.class))
                {
                    if (((CompareTankLabel) activityRef.get().contentColumns.get(i).getChildAt(j)).selected)
                    {
                        activityRef.get().striped = true;

                        doItAlt = false;
                    }
                }

                if (doItAlt)
                {
                    activityRef.get().striped = !activityRef.get().striped;

                    if (activityRef.get().striped)
                    {
                        activityRef.get().contentColumns.get(i).getChildAt(j).setBackgroundResource(R.drawable.compare_item_tile);
                    }
                }
            }
        }

        // Columns are attached to content only after every cell's background is set, and in tank
        // order, so column i lands under header i.
        for (int i = 0; i < activityRef.get().contentColumns.size(); i++)
        {
            final int index = i;

            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ((LinearLayout)activityRef.get().findViewById(R.id.content)).addView(activityRef.get().contentColumns.get(index));
                }
            });
        }

        //выравниваем ячейки
        layoutHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The activity is fetched through the weak reference only when the step runs, half
                // a second after the views were attached. alignColumnWidths keeps polling by
                // itself if the titles have not reported their sizes yet.
                activityRef.get().alignColumnWidths();
            }
        }, 500);
    }

    /**
     * Добавляет трехзначную ячейку
     *
     * @param data      массив данных
     * @param col       номер колонки
     * @param isBest    указывает, является ли данная ячейка лучшей в строке
     * @param isWorst   указывает, является ли данная ячейка худшей в строке
     */
    public void addThreeValueCell(ArrayList<String> data, int col, ArrayList<Boolean> isBest, ArrayList<Boolean> isWorst)
    {
        // Takes one to three values plus best and worst flag lists that may be shorter than data;
        // a missing flag means no colour. With two values, r_2 and info_3 are hidden, leaving
        // info_1 and info_2. With one value, r_1, info_2, r_2 and info_3 are all hidden. data must
        // hold at least one value because data.get(0) is read without a check, and values beyond
        // the third are ignored.
        CompareTankLabel v = (CompareTankLabel) LayoutInflater.from(this).inflate(R.layout.compare_char_item_three, null);

        // The two size checks are separate ifs, not else-if, but at most one of them matches, so a
        // single value hides the whole second and third part and two values hide only the third.
        if(data.size() == 2)
        {
            v.findViewById(R.id.r_2).setVisibility(View.GONE);
            v.findViewById(R.id.info_3).setVisibility(View.GONE);
        }
        if(data.size() == 1)
        {
            v.findViewById(R.id.r_1).setVisibility(View.GONE);
            v.findViewById(R.id.info_2).setVisibility(View.GONE);

            v.findViewById(R.id.r_2).setVisibility(View.GONE);
            v.findViewById(R.id.info_3).setVisibility(View.GONE);
        }

        ((TextView)v.findViewById(R.id.info_1)).setText(data.get(0));
        if(isBest.size() > 0 && isBest.get(0)) ((TextView)v.findViewById(R.id.info_1)).setTextColor(Color.parseColor("#0db23f"));
        // The worst colour is applied after the best one, so if both flags are true for a slot,
        // the worst colour is what remains.
        if(isWorst.size() > 0 && isWorst.get(0)) ((TextView)v.findViewById(R.id.info_1)).setTextColor(Color.parseColor("#f32b0d"));

        if(data.size() > 1)
        {
            ((TextView) v.findViewById(R.id.info_2)).setText(data.get(1));
            if (isBest.size() > 1 && isBest.get(1)) ((TextView) v.findViewById(R.id.info_2)).setTextColor(Color.parseColor("#0db23f"));
            if (isWorst.size() > 1 && isWorst.get(1)) ((TextView) v.findViewById(R.id.info_2)).setTextColor(Color.parseColor("#f32b0d"));
        }

        if(data.size() > 2)
        {
            ((TextView)v.findViewById(R.id.info_3)).setText(data.get(2));
            if(isBest.size() > 2 && isBest.get(2)) ((TextView)v.findViewById(R.id.info_3)).setTextColor(Color.parseColor("#0db23f"));
            if(isWorst.size() > 2 && isWorst.get(2)) ((TextView)v.findViewById(R.id.info_3)).setTextColor(Color.parseColor("#f32b0d"));
        }

        // Three-value cells are CompareTankLabel, not CompateTextView, which is why finishLayout
        // reads widths through two different casts.
        contentColumns.get(col).addView(v);
    }

    /**
     * Добавляет новый заголовок-разделитель
     *
     * @param text текст
     */
    public void addGroupTitle(int text)
    {
        // text is a string resource id, so setText(int) looks it up in the app resources rather
        // than showing a number.
        CompateTextView v = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_group_title, null);
        v.setText(text);

        CompareHolder h = new CompareHolder(v, true);
        rowHolders.add(h);

        // Setting the stripe while building has no visible effect of its own. layoutTable resets
        // it and works out the visible pattern when the views are attached.
        striped = true;

        // A group row needs a placeholder in every column so that each column keeps exactly one
        // child per row. selected = true is what layoutTable's content pass uses to tell
        // placeholders from ordinary three-value cells. selectedTanks and all columns must already
        // exist, so group titles can only come after the per-tank setup loop in doInBackground.
        for (int i = 0; i < selectedTanks.size(); i++)
        {
            CompareTankLabel r = (CompareTankLabel) LayoutInflater.from(this).inflate(R.layout.compare_group_item, null);
            r.selected = true;

            contentColumns.get(i).addView(r);
        }
    }

    /**
     * Добавляет новый заголовок строки
     *
     * @param text текст
     */
    public void addTitle(String text)
    {
        // Only the title holder is created here. The caller then adds one cell to every column for
        // this row. A title without exactly one cell per column shifts every later row out of line
        // with its title, and finishWithResult would then give cells the height of the wrong
        // title.
        CompateTextView v = (CompateTextView) LayoutInflater.from(this).inflate(R.layout.compare_char_title, null);
        v.setText(text);

        // The one-argument holder is the counterpart of addGroupTitle's two-argument form.
        // layoutTable and the measuring steps tell the two kinds apart by the holder's kind field.
        CompareHolder h = new CompareHolder(v);
        rowHolders.add(h);
    }

    /**
     * Удаляет из списка сравнения выбранный танк
     *
     * @param num позиция удаляемого танка
     */
    public void deleteTank(final int num)
    {
        // num is the tag set on the tapped header in doInBackground, which equals that tank's
        // index in selectedTanks at load time.
        AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);

        // The confirmation text comes from a string resource in which the literal %s is replaced
        // by the tank's short name.
        dBuilder.setMessage(getString(R.string.delete_compare_comfirm).replace("%s", selectedTanks.get(num).tank.shortName));
        dBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                DatabaseHelper dbManager = new DatabaseHelper(CompareActivity.this);
                SQLiteDatabase db = dbManager.getWritableDatabase();
                // The stored row is removed by its compare-table id, not by position. The database
                // is changed first because the rebuild below reads the list back from it.
                db.execSQL("DELETE FROM compare where id = " + Integer.toString(selectedTanks.get(num).id));
                db.close();

                // This removal only serves the size check below. The next task's onPreExecute
                // replaces selectedTanks with a new, empty list before reading the database again.
                selectedTanks.remove(num);

                //если после удаления танков останется меньше двух, закрываем страницу
                if (selectedTanks.size() < 2)
                {
                    // With fewer than two tanks there is nothing to compare, so the screen closes
                    // instead of rebuilding. If one tank remains, its stored row stays in the
                    // compare table.
                    CompareActivity.this.finish();
                }
                //иначе - просто пересборка таблицы
                else
                {
                    //скрываем окно таблицы
                    ((RelativeLayout)CompareActivity.this.findViewById(R.id.compare_global)).setVisibility(View.INVISIBLE);

                    //сносим все вьюхи
                    ((LinearLayout)CompareActivity.this.findViewById(R.id.tank_names)).removeAllViews();
                    ((LinearLayout)CompareActivity.this.findViewById(R.id.titles)).removeAllViews();
                    ((LinearLayout)CompareActivity.this.findViewById(R.id.content)).removeAllViews();

                    //и строим заново
                    loadTask = new CompareLoadTask(CompareActivity.this);
                    // The views were taken out of their containers but are still held by the old
                    // lists. onPreExecute of this new task installs fresh lists before any row is
                    // added. Later in the chain, finishLayout makes compare_global visible again.
                    loadTask.execute();
                }
            }
        });
        dBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int i)
            {
                dialog.cancel();
            }
        });

        AlertDialog dialog = dBuilder.create();
        dialog.show();
    }

    /**
     * Выравнивает высоту ячеек содержимого по высоте заголовков строк
     */
    public void finishWithResult()
    {
        // Sets each content cell's height to its row title's measured height, then schedules
        // finishLayout. It waits in 500 ms steps until every row title reports sized, including
        // titles just resized by alignColumnWidths, or until the activity is destroyed.
        if(isDestroyed()) return;
        // isOK stays true only while every row title reports sized. One unsized title, such as one
        // that alignColumnWidths has just narrowed, postpones the whole step by another 500 ms.
        boolean isOK = true;

        for (int i = 0; i < rowHolders.size(); i++)
        {
            if (rowHolders.get(i).kind == 1)
            {
                isOK = isOK && rowHolders.get(i).label.sized;
            } else
            {
                isOK = isOK && rowHolders.get(i).textView.sized;
            }
        }

        if (isOK)
        {
            // Row i of the table is child i of every column, so the height of title i is copied
            // onto child i of each column. For example, if title 5 measured 96 px because its text
            // takes two lines, child 5 of every column is set to 96 px, and that row stays level
            // across the title pane and the content pane.
            for (int i = 0; i < rowHolders.size(); i++)
            {
                int height;

                if (rowHolders.get(i).kind == 1)
                {
                    height = rowHolders.get(i).label.height;
                } else
                {
                    height = rowHolders.get(i).textView.height;
                }

                //здесь необходимо выравнять высоту строк
                for (int j = 0; j < contentColumns.size(); j++)
                {
                    final LinearLayout.LayoutParams params;

                    try
                    {
                        // getChildAt returns null when a column has fewer than i + 1 children, and
                        // getLayoutParams then throws. The catch returns without scheduling
                        // finishLayout, so no further step runs for this table.
                        params = (LinearLayout.LayoutParams) contentColumns.get(j).getChildAt(i).getLayoutParams();
                    } catch (Exception ex)
                    {
                        return;
                    }

                    // The params object is changed in place and handed back through
                    // setLayoutParams, which makes the cell take the new height on its next layout
                    // pass.
                    params.height = height;

                    final int finalJ = j;
                    final int finalI = i;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            contentColumns.get(finalJ).getChildAt(finalI).setLayoutParams(params);
                        }
                    });
                }
            }

            // finishLayout reads the widths of the cells just given new heights, so it waits 500
            // ms to let them be measured again.
            layoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CompareActivity.this.finishLayout();
                }
            }, 500);
        } else
        {
            // Not all titles are measured yet, so this checks again in 500 ms. The loop continues
            // for as long as any title stays unsized and the activity lives.
            layoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CompareActivity.this.finishWithResult();
                }
            }, 500);
        }
    }

    /**
     * Выравнивает ширину колонок
     */
    public void alignColumnWidths()
    {
        // Finds the widest row title, caps it at half the screen width and uses it for the titles
        // column and the corner cell, then hands over to finishWithResult. It retries every 500 ms
        // until all titles report sized, or until the activity is destroyed.
        if(isDestroyed()) return;
        // maxWidth starts at 0, so with no rows at all the corner gets width 0 and columnsWidth
        // does not grow.
        int maxWidth = 0;

        boolean isOK = true;

        for (int i = 0; i < rowHolders.size(); i++)
        {
            if (rowHolders.get(i).kind == 1)
            {
                isOK = isOK && rowHolders.get(i).label.sized;
            } else
            {
                isOK = isOK && rowHolders.get(i).textView.sized;
            }
        }

        // The widest title is found only after all titles are measured, because an unmeasured
        // title would report a width that is not yet final.
        if (isOK)
        {
            int width;

            for (int i = 0; i < rowHolders.size(); i++)
            {
                if (rowHolders.get(i).kind == 1)
                {
                    width = rowHolders.get(i).label.width;
                } else
                {
                    width = rowHolders.get(i).textView.width;
                }

                if (width > maxWidth)
                {
                    maxWidth = width;
                }
            }

            //здесь необходимо выравнять колонки
            if (maxWidth > getDisplayMetrics2().widthPixels / 2f)
            {
                // The cap is half the screen width. On a 1080 px screen it is 540: a widest title
                // of 620 px becomes 540 and every title is forced to that width, while a widest
                // title of 400 px stays 400 and only the corner is set to it. The comparison uses
                // float, so on a 1081 px screen the cap is 540.5, which Math.round turns into 541.
                maxWidth = Math.round(getDisplayMetrics2().widthPixels / 2f);

                for (int i = 0; i < rowHolders.size(); i++)
                {
                    if (rowHolders.get(i).kind == 1)
                    {
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowHolders.get(i).label.getLayoutParams();
                        params.width = maxWidth;

                        final int finalI = i;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rowHolders.get(finalI).label.setLayoutParams(params);
                                // Clearing sized makes finishWithResult wait until this title has
                                // been measured again at the forced width, because its height can
                                // change when it gets narrower.
                                rowHolders.get(finalI).label.sized = false;
                            }
                        });
                    } else
                    {
                        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowHolders.get(i).textView.getLayoutParams();
                        params.width = maxWidth;

                        final int finalI = i;
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                rowHolders.get(finalI).textView.setLayoutParams(params);
                                rowHolders.get(finalI).textView.sized = false;
                            }
                        });
                    }
                }
            }

            // columnsWidth begins at the base set in onPreExecute. It now includes the titles
            // column, finishLayout adds each tank column on top, and the sum is compared with the
            // screen width to decide on a filler column.
            columnsWidth += maxWidth;

            final LinearLayout.LayoutParams params;

            try
            {
                // The corner cell above the titles takes the same width, so the row of name
                // headers starts where the content columns start. If the layout has no corner
                // view, the call throws, the catch returns, and the chain stops at this step.
                params = (LinearLayout.LayoutParams) findViewById(R.id.corner).getLayoutParams();
            } catch (Exception e)
            {
                return;
            }

            params.width = maxWidth;

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    findViewById(R.id.corner).setLayoutParams(params);
                }
            });

            //переходим к выравниванию высоты строк
            layoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CompareActivity.this.finishWithResult();
                }
            }, 500);
        } else
        {
            layoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CompareActivity.this.alignColumnWidths();
                }
            }, 500);
        }
    }

    /**
     * Завершает подготовку таблицы: выравнивает ширину ячеек и показывает таблицу
     */
    public void finishLayout()
    {
        // Sets every cell in a tank column to the width of its widest cell or its name header,
        // then adds a filler column if the table is narrower than the screen, and finally shows
        // the table. It waits in 500 ms steps until every name header and cell reports sized, or
        // until the activity is destroyed.
        if(isDestroyed()) return;
        // Both the name headers and every single cell must be measured before any width is set,
        // because each column width depends on the largest of them.
        boolean isOk = true;

        for (int i = 0; i < tankNameViews.size(); i++)
        {
            isOk = isOk && tankNameViews.get(i).sized;
        }

        for (int i = 0; i < contentColumns.size(); i++)
        {
            // tankNameViews.get(i) is read for each column index, which relies on doInBackground
            // creating exactly one header for every column.
            isOk = isOk && tankNameViews.get(i).sized;

            for (int j = 0; j < contentColumns.get(i).getChildCount(); j++)
            {
                // Cells are told apart by their simple class name. CompateTextView covers plain,
                // coloured and spanned cells. Everything else is cast to CompareTankLabel, which
                // covers three-value cells and group placeholders. Any other view type in a column
                // would throw ClassCastException here.
                if (contentColumns.get(i).getChildAt(j).getClass().getSimpleName().equals("CompateTextView"))
                {
                    isOk = isOk && ((CompateTextView) contentColumns.get(i).getChildAt(j)).sized;
                } else
                {
                    isOk = isOk && ((CompareTankLabel) contentColumns.get(i).getChildAt(j)).sized;
                }
            }
        }

        if (isOk)
        {
            //выравниваем ячейки
            for (int i = 0; i < contentColumns.size(); i++)
            {
                // A column's width is the largest of its header and its cells. For a header of 180
                // px and cells of 150, 210 and 90 px the result is 210, and the header and all
                // three cells are then set to 210 so the column lines up under its header.
                int maxWidth = tankNameViews.get(i).width;

                //находим лучшую ширину
                for (int j = 0; j < contentColumns.get(i).getChildCount(); j++)
                {
                    if (contentColumns.get(i).getChildAt(j).getClass().getSimpleName().equals("CompateTextView"))
                    {
                        if (((CompateTextView) contentColumns.get(i).getChildAt(j)).width > maxWidth)
                        {
                            maxWidth = ((CompateTextView) contentColumns.get(i).getChildAt(j)).width;
                        }
                    } else
                    {
                        if (((CompareTankLabel) contentColumns.get(i).getChildAt(j)).width > maxWidth)
                        {
                            maxWidth = ((CompareTankLabel) contentColumns.get(i).getChildAt(j)).width;
                        }
                    }
                }

                //увеличиваем сумму ширин
                columnsWidth += maxWidth;

                //задаем ее всем ячейкам в столбце
                final LinearLayout.LayoutParams myParams = (LinearLayout.LayoutParams) tankNameViews.get(i).getLayoutParams();
                // The header's own params are reused and widened to the column's width, so a
                // header narrower than its widest cell stretches to match it.
                myParams.width = maxWidth;

                final int finalI = i;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        tankNameViews.get(finalI).setLayoutParams(myParams);
                    }
                });

                // Every cell in the column, placeholders included, gets the same width, so the
                // cell backgrounds form a continuous column.
                for (int j = 0; j < contentColumns.get(i).getChildCount(); j++)
                {
                    final LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) contentColumns.get(i).getChildAt(j).getLayoutParams();
                    otherParams.width = maxWidth;

                    final int finalI1 = i;
                    final int finalJ = j;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            contentColumns.get(finalI1).getChildAt(finalJ).setLayoutParams(otherParams);
                        }
                    });
                }
            }

            //если итоговая ширина меньше ширины экрана, добавляем еще одну колонку
            if (columnsWidth < getDisplayMetrics2().widthPixels)
            {
                // When the titles and tank columns together are narrower than the screen, an extra
                // column fills the rest so the stripes and group tints reach the right edge.
                // Example: a 1080 px screen, a 30 px base, a 400 px titles column and two tank
                // columns of 210 and 250 px give columnsWidth 890, so the filler is 190 px wide.
                final LinearLayout filler = new LinearLayout(this);
                filler.setOrientation(LinearLayout.VERTICAL);

                //находим нужную ширину заполнителя
                final int width = getDisplayMetrics2().widthPixels - columnsWidth;

                int height;

                // The filler works out its stripes from the titles alone. It resets the flag,
                // forces it on for kind 3 rows and flips it for the others, then gives each filler
                // row the height of the matching title, so its strips line up row by row with both
                // panes.
                striped = false;

                for (int i = 0; i < rowHolders.size(); i++)
                {
                    if (rowHolders.get(i).kind == 3)
                    {
                        striped = true;
                    }
                    else
                    {
                        striped = !striped;
                    }

                    //и берем высоту строки (учитываем только заголовки)
                    height = rowHolders.get(i).kind == 1 ? rowHolders.get(i).label.height : rowHolders.get(i).textView.height;

                    TextView v = new TextView(this);

                    if(rowHolders.get(i).kind == 3)
                    {
                        // Kind 3 rows get a fixed tint instead of the stripe background, while
                        // other rows get compare_tileinfo only when striped.
                        v.setBackgroundColor(Color.parseColor("#4499763B"));
                    }
                    else if(striped)
                    {
                        v.setBackgroundResource(R.drawable.compare_tileinfo);
                    }

                    // Height comes from the title of the same row, which finishWithResult has
                    // already copied onto every content cell, so all panes share it.
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

                    filler.addView(v, params);
                }

                try
                {
                    // finishLayout runs from layoutHandler on the main thread, so this Runnable
                    // runs at once. An exception inside it, for example when the content container
                    // is missing, reaches the catch, which returns before the dialog is dismissed
                    // and the table is shown.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ((LinearLayout)CompareActivity.this.findViewById(R.id.content)).addView(filler, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                    });
                } catch (Exception ex)
                {
                    return;
                }
            }

            //убираем диалоговое окно
            if (loadingDialog.isShowing())
            {
                // onPreExecute created and showed this dialog, but onPause may already have
                // dismissed it, so it is dismissed only if still showing.
                loadingDialog.dismiss();
            }

            //снимаем запрет на смену ориентации
            unlockOrientation(this);

            // Revealing compare_global is the last step of the chain. deleteTank hides it before a
            // rebuild, and this is where it becomes visible again.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //показываем окно таблицы
                    findViewById(R.id.compare_global).setVisibility(View.VISIBLE);
                }
            });
        } else
        {
            // Not everything is measured yet, so the check is repeated every 500 ms for as long as
            // the activity lives.
            layoutHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    CompareActivity.this.finishLayout();
                }
            }, 500);
        }
    }

    /**
     * Загружает таблицу
     */
    public void loadTable()
    {
        //задаем макет
        setContentView(R.layout.activity_compare);

        //применяем ориентацию
        applyOrientation(this);

        //настраиваем тулбар
        setupToolbar(getString(R.string.compare), null, false);

        ((SmartHorizontalScroll)findViewById(R.id.header_horizontal_scroll)).setScrollViewListener(new BoundsListener()
        {
            // The two horizontal scrolls mirror each other. Scrolling the header row moves the
            // content by the same offset and the other way round, so the tank names stay above
            // their columns.
            @Override
            public void setBounds(int x, int y, int oldx, int oldy)
            {
                ((SmartHorizontalScroll)findViewById(R.id.content_horizontal_scroll)).scrollTo(x, y);
            }
        });

        ((SmartHorizontalScroll)findViewById(R.id.content_horizontal_scroll)).setScrollViewListener(new BoundsListener()
        {
            @Override
            public void setBounds(int x, int y, int oldx, int oldy)
            {
                ((SmartHorizontalScroll)findViewById(R.id.header_horizontal_scroll)).scrollTo(x, y);
            }
        });

        ((SmartScrollView)findViewById(R.id.titles_scroll)).setScrollViewListener(new BoundsListener()
        {
            // The titles list and the content scroll vertically in step in the same way, so each
            // title stays beside its row of values.
            @Override
            public void setBounds(int x, int y, int oldx, int oldy)
            {
                ((SmartScrollView)findViewById(R.id.content_vertical_scroll)).scrollTo(x, y);
            }
        });

        ((SmartScrollView)findViewById(R.id.content_vertical_scroll)).setScrollViewListener(new BoundsListener()
        {
            @Override
            public void setBounds(int x, int y, int oldx, int oldy)
            {
                ((SmartScrollView)findViewById(R.id.titles_scroll)).scrollTo(x, y);
            }
        });

        //загружаем данные
        // A load still running goes on into this layout, since its onPostExecute adds the views;
        // a second task would fill the same lists.
        if(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            // steps of the previous table's measuring would read the new lists
            layoutHandler.removeCallbacksAndMessages(null);
            // A new task object is created each time because an AsyncTask instance can be executed
            // only once.
            loadTask = new CompareLoadTask(this);
            loadTask.execute();
        }
        else
        {
            // onPause closed the running load's dialog
            loadingDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // No layout is set here. loadTable sets it from onResume, so the table is rebuilt on every
        // return to this screen.
        super.onCreate(savedInstanceState);

        this.resultCode = 1;

        GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Comparing");
        FirebaseLogger.logScreen(this, "comparing_screen");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.compare_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue = true;

        switch (item.getItemId())
        {
            // The toolbar's home button just closes the screen, without touching the stored
            // comparisons.
            case android.R.id.home:
                finish();
                break;

            // Clearing asks for confirmation first. On Yes, every stored comparison is deleted and
            // the screen closes without rebuilding.
            case R.id.actionbar_compareclear:
                AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);

                dBuilder.setMessage(R.string.clear_compare_comfirm);
                dBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        DatabaseHelper dbManager = new DatabaseHelper(CompareActivity.this);
                        SQLiteDatabase db = dbManager.getWritableDatabase();
                        // The DELETE has no condition, so it removes all rows of the compare
                        // table, not just the ones shown in this table.
                        db.execSQL("DELETE FROM compare");
                        db.close();

                        CompareActivity.this.finish();
                    }
                });
                dBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int i)
                    {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = dBuilder.create();
                dialog.show();

                break;

            default:
                // Items this screen does not handle go to the base activity, and its answer
                // becomes the return value.
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The dialog is dismissed so it does not stay over the paused window. loadTable shows it
        // again on resume if the load is still running.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }

        // getChildAt(0) of android.R.id.content is the root of the view tree set by
        // setContentView, so unbindDrawables receives the whole compare layout. loadTable sets a
        // new layout on the next resume.
        unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
        // System.gc only asks the runtime to collect, and the runtime may ignore the request.
        System.gc();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume resets the layout and the scroll listeners, then starts a fresh load unless
        // one is still running.
        loadTable();
    }

    /**
     * Фоновая задача загрузки сравниваемых танков
     */
    private static class CompareLoadTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * The activity is held weakly so that a running task does not keep a finished activity in
         * memory. Each access goes through get(), which returns null once the activity has been
         * collected.
         */
        private WeakReference<CompareActivity> activityRef;

        public CompareLoadTask(CompareActivity context)
        {
            activityRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Stops before touching the database when the activity is already gone.
            if(activityRef.get() == null) return null;

            //получаем данные об танках для сравнения
            DatabaseHelper dbManager = new DatabaseHelper(activityRef.get());
            SQLiteDatabase db = dbManager.getReadableDatabase();

            // Rows come in ascending id order, and that order becomes the column order and the
            // index later used as each header's tag. id is the compare table's own row id,
            // separate from tank_id.
            Cursor cursor = db.rawQuery("SELECT * FROM compare ORDER BY id ASC", null);

            //обходим всю таблицу
            while (cursor.moveToNext())
            {
                // Each stored row becomes one CompareEntry. tank_id is turned into full
                // TankDetails, the module columns pick chassis, engine, radio, turret and gun, and
                // the integer columns passport and with_camo become flags that are true for any
                // value above 0.
                activityRef.get().selectedTanks.add
                        (
                            new CompareEntry
                            (
                                //танк id = значение в стобце "tank_id"
                                new TankDetails(cursor.getInt(cursor.getColumnIndex("tank_id")), activityRef.get()),

                                //шасси шасси = занчение в стобце "chassis"
                                cursor.getInt(cursor.getColumnIndex("chassis")),

                                //двигло  = значение в стобце "engine"
                                cursor.getInt(cursor.getColumnIndex("engine")),

                                //рация рация  = значение в стобце "radio"
                                cursor.getInt(cursor.getColumnIndex("radio")),

                                //башня башня = значение в стобце "turret"
                                cursor.getInt(cursor.getColumnIndex("turret")),

                                //пушка пушка = значение в стобце "gun"
                                cursor.getInt(cursor.getColumnIndex("gun")),

                                //id записи = значение в стобце "id"
                                cursor.getInt(cursor.getColumnIndex("id")),

                                //модуль модуль контейнер 1 = значение в стобце "device_1"
                                cursor.getInt(cursor.getColumnIndex("device_1")),

                                //модуль модуль контейнер 2 = значение в стобце "device_2"
                                cursor.getInt(cursor.getColumnIndex("device_2")),

                                //модуль модуль контейнер 3 = значение в стобце "device_3"
                                cursor.getInt(cursor.getColumnIndex("device_3")),

                                //расходник расходник контейнер 1 = значение в стобце "equip_1"
                                cursor.getInt(cursor.getColumnIndex("equip_1")),

                                //расходник расходник контейнер 2 = значение в стобце "equip_2"
                                cursor.getInt(cursor.getColumnIndex("equip_2")),

                                //расходник расходник контейнер 3 = значение в стобце "equip_3"
                                cursor.getInt(cursor.getColumnIndex("equip_3")),

                                //считать паспортный режим = значение в стобце "passport"
                                cursor.getInt(cursor.getColumnIndex("passport")) > 0,

                                //экипаж экипаж танка = значение в стобце "crew"
                                cursor.getString(cursor.getColumnIndex("crew")),

                                //камуфляж камуфлированный танк = значение в стобце "with_camo"
                                cursor.getInt(cursor.getColumnIndex("with_camo")) > 0
                            )
                        );
            }

            // The cursor and database are closed before any view work. Everything after this reads
            // only the entries built above.
            cursor.close();
            db.close();

            //добавляем название танков
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                // One header per tank is inflated from compare_tank_title and shows the short name
                // and a level icon.
                CompareTankLabel t = (CompareTankLabel) LayoutInflater.from(activityRef.get()).inflate(R.layout.compare_tank_title, null);
                ((TextView) t.findViewById(R.id.tank_title)).setText(activityRef.get().selectedTanks.get(i).tank.shortName);

                // The icon is looked up by name, built as level plus the tank's level, so level 8
                // gives the drawable name level8 in this app's package.
                final int id = activityRef.get().getResources().getIdentifier("level" + Integer.toString(activityRef.get().selectedTanks.get(i).tank.level), "drawable", activityRef.get().getPackageName());

                ((ImageView) t.findViewById(R.id.level)).setImageResource(id);

                // The tag is the tank's index in selectedTanks. deleteTank reads it back when the
                // header is tapped.
                t.setTag(i);
                t.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        activityRef.get().deleteTank((int) v.getTag());
                    }
                });

                activityRef.get().tankNameViews.add(t);

                // Each flag is ORed across the tanks, so one qualifying tank is enough to add the
                // optional row. hasTurretArmor is set by any tank that is not turretless, and
                // hasStereoscope only by a tank that is not in hangar passport mode and lists a
                // stereoscope device.
                activityRef.get().hasTurretArmor = activityRef.get().hasTurretArmor || !activityRef.get().selectedTanks.get(i).tank.turretless;
                activityRef.get().hasStereoscope = activityRef.get().hasStereoscope || (!activityRef.get().selectedTanks.get(i).tank.hangarPassport && activityRef.get().selectedTanks.get(i).tank.hasDeviceName("stereoscope"));

                CompareEntry entry = activityRef.get().selectedTanks.get(i);

                // The gun is looked up in the chosen turret with the stored turretId and gunId,
                // the same pair that countCharacteristics receives below.
                Gun gun = entry.tank.turrets.get(entry.turretId).guns.get(entry.gunId);

                // A tankType of "SPG" puts the tank into the SPG group. For an SPG, each shell of
                // the chosen gun sets hasMaxFlySpg when flyMax is true and hasLimitedFlySpg
                // otherwise, so a single SPG can set both.
                if(entry.tank.tankType.equals("SPG"))
                {
                    activityRef.get().hasSpg = true;

                    for (int j = 0; j < gun.shells.size(); j++)
                    {
                        if(gun.shells.get(j).flyMax)
                        {
                            activityRef.get().hasMaxFlySpg = true;
                        }
                        else
                        {
                            activityRef.get().hasLimitedFlySpg = true;
                        }
                    }
                }
                else
                {
                    activityRef.get().hasNonSpg = true;
                }

                // A non-zero gun.clipCount sets hasClips and a non-zero gun.burstCount sets hasBurst. One
                // tank with gun.clipCount == 0 clears allHaveClips for the whole list. Together these
                // decide which optional rows exist, for example the clip rows and the per-minute
                // row.
                activityRef.get().hasClips = activityRef.get().hasClips || gun.clipCount != 0;
                activityRef.get().hasBurst = activityRef.get().hasBurst || gun.burstCount != 0;

                if(gun.clipCount == 0)
                {
                    activityRef.get().allHaveClips = false;
                }

                // The tank's content column is created right after its header, so contentColumns
                // and tankNameViews share indices.
                LinearLayout ll = new LinearLayout(activityRef.get());
                ll.setOrientation(LinearLayout.VERTICAL);

                activityRef.get().contentColumns.add(ll);

                // countCharacteristics receives the chosen gun, turret, radio, engine and chassis
                // ids and fills the characteristics object that every row below reads. The pitch
                // and yaw flags just after it read from that object too, so this call must come
                // first.
                activityRef.get().selectedTanks.get(i).tank.characteristics.countCharacteristics
                        (
                                activityRef.get().selectedTanks.get(i).gunId,
                                activityRef.get().selectedTanks.get(i).turretId,
                                activityRef.get().selectedTanks.get(i).radioId,
                                activityRef.get().selectedTanks.get(i).engineId,
                                activityRef.get().selectedTanks.get(i).chassisId
                        );

                // hasFrontPitchLimits is set when a tank has side or back pitch limits. It only
                // switches the front row's title from the general vertical-angle wording to the
                // front-specific one; the front row itself is always added.
                activityRef.get().hasFrontPitchLimits = activityRef.get().hasFrontPitchLimits || (activityRef.get().selectedTanks.get(i).tank.characteristics.char_pitch_limits.hasSide() || activityRef.get().selectedTanks.get(i).tank.characteristics.char_pitch_limits.hasBack());
                activityRef.get().hasSidePitchLimits = activityRef.get().hasSidePitchLimits ||  activityRef.get().selectedTanks.get(i).tank.characteristics.char_pitch_limits.hasSide();
                activityRef.get().hasBackPitchLimits = activityRef.get().hasBackPitchLimits || activityRef.get().selectedTanks.get(i).tank.characteristics.char_pitch_limits.hasBack();

                // hasYawLimits becomes true as soon as one tank's yaw limits are not marked
                // unlimited.
                activityRef.get().hasYawLimits = activityRef.get().hasYawLimits || !activityRef.get().selectedTanks.get(i).tank.characteristics.char_yaw_limits.unlimited;

                // The camouflage net rows depend only on a camouflageNet device being listed for
                // at least one tank.
                activityRef.get().hasCamoNet = activityRef.get().hasCamoNet || activityRef.get().selectedTanks.get(i).tank.hasDeviceName("camouflageNet");
            }

            // One tracker is reused for each row. A first loop feeds it the values of the tanks
            // that show a value in that row, and a second loop asks it for each tank's flags while
            // adding the cells. A cell's flags are therefore only asked for after every value of
            // its row has been added.
            RangeTracker tracker;

            // The fire group opens the table, which is why the first child of every column is a
            // group placeholder.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_fire);

            //добавляем заголовок урона
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // The damage values of a tank go in as one IntList. The same kind of wrapper is
                // built again when the tracker is asked for that tank's flags.
                tracker.add(new IntList(characts.char_damage));
            }

            // The title is added just before the cells, so this row's holder and its cells share
            // the same index.
            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_sr_damage));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // The first flag gets the best colour and the second the worst: isMax goes first
                // where higher is better, isMin where lower is better.
                activityRef.get().addThreeValueCell(intsToStrings(characts.char_damage), l, tracker.isMax(new IntList(characts.char_damage)), tracker.isMin(new IntList(characts.char_damage)));
            }

            //добавляем заголовок пробития
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // Penetration uses the same pattern as damage, with isMax passed as best.
                tracker.add(new IntList(characts.char_piercing));
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.info_piercing) + ", " + activityRef.get().getString(R.string.info_mm));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                activityRef.get().addThreeValueCell(intsToStrings(characts.char_piercing), l, tracker.isMax(new IntList(characts.char_piercing)), tracker.isMin(new IntList(characts.char_piercing)));
            }

            //добавляем заголовок пробиватия с кандом
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // Values here are floats, so FloatList wraps them, both when filling the tracker
                // and when querying it.
                tracker.add(new FloatList(characts.char_piercing_down));
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.pierch_down_speed) + ", " + activityRef.get().getString(R.string.info_mm));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // Here isMin is passed as best and isMax as worst, so the tank the tracker reports
                // as lowest gets the best colour in this row.
                activityRef.get().addThreeValueCell(floatsToStrings(characts.char_piercing_down), l, tracker.isMin(new FloatList(characts.char_piercing_down)), tracker.isMax(new FloatList(characts.char_piercing_down)));
            }

            //добавляем заголовок радиуса разрыва
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                tracker.add(new FloatList(characts.char_exp_radius));
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.info_splash));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // The splash row goes back to isMax as best.
                activityRef.get().addThreeValueCell(floatsToStrings(characts.char_exp_radius), l, tracker.isMax(new FloatList(characts.char_exp_radius)), tracker.isMin(new FloatList(characts.char_exp_radius)));
            }

            // This row appears only when some gun has a non-zero clipCount. Tanks that get "-"
            // below still feed the tracker here.
            if(activityRef.get().hasClips)
            {
                //добавлем заголовок урона в барабане
                tracker = new RangeTracker();

                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    // Each tank's clip damage goes into the tracker, whatever its clip count.
                    tracker.add(new IntList(characts.char_baraban_damage));
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_baraban));
                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    // This is keyed on char_clips_count, while hasClips was set from gun.clipCount.
                    // Whichever tanks fail the check still get a "-" cell so the column keeps one
                    // child per row.
                    if(characts.char_clips_count != 0)
                    {
                        activityRef.get().addThreeValueCell(intsToStrings(characts.char_baraban_damage), l, tracker.isMax(new IntList(characts.char_baraban_damage)), tracker.isMin(new IntList(characts.char_baraban_damage)));
                    }
                    else
                    {
                        activityRef.get().addCell("-", l);
                    }
                }
            }

            // Damage per minute appears when at least one gun has clipCount 0. Only tanks whose
            // char_clips_count is 0 feed the tracker and get a value; the rest show "-".
            if(!activityRef.get().allHaveClips)
            {
                //добавлем заголовок урона в минуу
                tracker = new RangeTracker();

                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    // The tracker sees only the tanks that will show a value, so a clip-loading
                    // tank's entry cannot decide the best or worst colour in this row.
                    if(characts.char_clips_count == 0)
                    {
                        tracker.add(new FloatList(characts.char_dpm));
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_dpm));
                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if(characts.char_clips_count == 0)
                    {
                        activityRef.get().addThreeValueCell(floatsToStrings(characts.char_dpm), l, tracker.isMax(new FloatList(characts.char_dpm)), tracker.isMin(new FloatList(characts.char_dpm)));
                    }
                    else
                    {
                        activityRef.get().addCell("-", l);
                    }
                }
            }

            //добавляем заголовок перезарядки
            tracker = new RangeTracker();

            for (CompareEntry c: activityRef.get().selectedTanks)
            {
                // Reload time is a single number, so the raw value goes into the tracker without a
                // list wrapper.
                tracker.add(c.tank.characteristics.char_reload_time);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_reload_time));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                // Reload time passes isMin as best, so the shortest reload is coloured best.
                activityRef.get().addColoredCell
                        (
                            formatRoundedFloat(activityRef.get().selectedTanks.get(i).tank.characteristics.char_reload_time),
                            i, tracker.isMin(activityRef.get().selectedTanks.get(i).tank.characteristics.char_reload_time),
                            tracker.isMax(activityRef.get().selectedTanks.get(i).tank.characteristics.char_reload_time)
                        );
            }

            //добавляем заголовок скорострельности
            tracker = new RangeTracker();

            for (CompareEntry c: activityRef.get().selectedTanks)
            {
                // Fire rate goes the other way: isMax is passed as best.
                tracker.add(c.tank.characteristics.char_fire_rate);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fire_rate));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                activityRef.get().addColoredCell
                        (
                                formatRoundedFloat(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fire_rate),
                                i, tracker.isMax(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fire_rate),
                                tracker.isMin(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fire_rate)
                        );
            }

            // The clip count row and the in-clip reload row come in as a pair under the same
            // hasClips condition.
            if(activityRef.get().hasClips)
            {
                //добавляем заголовок количества магазинов
                tracker = new RangeTracker();

                for (CompareEntry c : activityRef.get().selectedTanks)
                {
                    tracker.add(c.tank.characteristics.char_clips_count);
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_clips_count));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    CompareEntry entry = activityRef.get().selectedTanks.get(i);
                    Gun gun = entry.tank.turrets.get(entry.turretId).guns.get(entry.gunId);

                    // The clip-count row shows gun.clipCount itself, and "-" where it is 0. It is the
                    // same field that decided hasClips.
                    if (gun.clipCount == 0)
                    {
                        activityRef.get().addCell("-", i);
                    } else
                    {
                        activityRef.get().addColoredCell(Integer.toString(gun.clipCount), i, tracker.isMax(gun.clipCount), tracker.isMin(gun.clipCount));
                    }
                }

                //добавляем заголовок скорострельности магазинов
                tracker = new RangeTracker();

                // In-clip reload is compared only among tanks with a non-zero char_clips_count,
                // and it passes isMin as best. The other tanks get "-".
                for (CompareEntry c : activityRef.get().selectedTanks)
                {
                    if (c.tank.characteristics.char_clips_count != 0)
                    {
                        tracker.add(c.tank.characteristics.char_incasete_reloadtime);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_incasete_reloadtime));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    CompareEntry entry = activityRef.get().selectedTanks.get(i);

                    if (entry.tank.characteristics.char_clips_count == 0)
                    {
                        activityRef.get().addCell("-", i);
                    } else
                    {
                        activityRef.get().addColoredCell
                                (
                                        formatRoundedFloat(entry.tank.characteristics.char_incasete_reloadtime),
                                        i, tracker.isMin(entry.tank.characteristics.char_incasete_reloadtime),
                                        tracker.isMax(entry.tank.characteristics.char_incasete_reloadtime)
                                );
                    }
                }
            }

            // Both burst rows appear when any gun has a non-zero burstCount. Each compares only
            // the tanks whose char_burst_count is non-zero and shows "-" for the rest.
            if(activityRef.get().hasBurst)
            {
                //добываем заголовок количества выстрелов в пачке
                tracker = new RangeTracker();

                // Burst count passes isMax as best, while burst rate below passes isMin as best.
                for (CompareEntry c : activityRef.get().selectedTanks)
                {
                    if (c.tank.characteristics.char_burst_count != 0)
                    {
                        tracker.add(c.tank.characteristics.char_burst_count);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_burst_count));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    TankDetails details = activityRef.get().selectedTanks.get(i).tank;

                    if (details.characteristics.char_burst_count == 0)
                    {
                        activityRef.get().addCell("-", i);
                    } else
                    {
                        activityRef.get().addColoredCell(Integer.toString(details.characteristics.char_burst_count), i, tracker.isMax(details.characteristics.char_burst_count), tracker.isMin(details.characteristics.char_burst_count));
                    }
                }

                //добываем заголовок скорострельности пачки
                tracker = new RangeTracker();

                for (CompareEntry c : activityRef.get().selectedTanks)
                {
                    if (c.tank.characteristics.char_burst_count != 0)
                    {
                        tracker.add(c.tank.characteristics.char_burst_rate);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_burst_rate));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    TankDetails details = activityRef.get().selectedTanks.get(i).tank;

                    if (details.characteristics.char_burst_count == 0)
                    {
                        activityRef.get().addCell("-", i);
                    } else
                    {
                        activityRef.get().addColoredCell(formatRoundedFloat(details.characteristics.char_burst_rate), i, tracker.isMin(details.characteristics.char_burst_rate), tracker.isMax(details.characteristics.char_burst_rate));
                    }
                }
            }

            //добываем заголовок боекомплекта
            tracker = new RangeTracker();

            for (CompareEntry c : activityRef.get().selectedTanks)
            {
                // Ammunition capacity is compared across all tanks with isMax as best.
                tracker.add(c.tank.characteristics.char_max_ammo);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_shells_count));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                TankDetails details = activityRef.get().selectedTanks.get(i).tank;

                activityRef.get().addColoredCell(Integer.toString(details.characteristics.char_max_ammo), i, tracker.isMax(details.characteristics.char_max_ammo), tracker.isMin(details.characteristics.char_max_ammo));
            }

            // Shell flight time to 350 m is shown for non-SPG tanks only, with isMin as best, and
            // SPGs get "-". It needs at least one non-SPG tank in the list.
            if(activityRef.get().hasNonSpg)
            {
                //добываем заголовок полета снаря на 350 метров
                tracker = new RangeTracker();

                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (!activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG"))
                    {
                        tracker.add(new FloatList(characts.char_flytime));
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fly_time_350));
                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (!activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG"))
                    {
                        activityRef.get().addThreeValueCell(floatsToStrings(characts.char_flytime), l, tracker.isMin(new FloatList(characts.char_flytime)), tracker.isMax(new FloatList(characts.char_flytime)));
                    } else
                    {
                        activityRef.get().addCell("-", l);
                    }
                }
            }

            // The SPG flight time rows are split by char_is_fly_max. An SPG with it false gets its
            // value in the 800 m row and one with it true in the max row. Each row compares only
            // its own SPGs and gives "-" to everyone else, including non-SPG tanks.
            if(activityRef.get().hasSpg && activityRef.get().hasLimitedFlySpg)
            {
                //добываем заголовок полета снаря на 800 метров
                tracker = new RangeTracker();

                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG") && !characts.char_is_fly_max)
                    {
                        tracker.add(new FloatList(characts.char_flytime));
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fly_time_800));
                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG") && !characts.char_is_fly_max)
                    {
                        activityRef.get().addThreeValueCell(floatsToStrings(characts.char_flytime), l, tracker.isMin(new FloatList(characts.char_flytime)), tracker.isMax(new FloatList(characts.char_flytime)));
                    } else
                    {
                        activityRef.get().addCell("-", l);
                    }
                }
            }

            // The max-flight row uses the same pattern, gated by hasMaxFlySpg and filtered on
            // char_is_fly_max being true.
            if(activityRef.get().hasSpg && activityRef.get().hasMaxFlySpg)
            {
                //добываем заголовок полета снаря на макс метров
                tracker = new RangeTracker();

                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG") && characts.char_is_fly_max)
                    {
                        tracker.add(new FloatList(characts.char_flytime));
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fly_time_max));
                for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                    if (activityRef.get().selectedTanks.get(l).tank.tankType.equals("SPG") && characts.char_is_fly_max)
                    {
                        activityRef.get().addThreeValueCell(floatsToStrings(characts.char_flytime), l, tracker.isMin(new FloatList(characts.char_flytime)), tracker.isMax(new FloatList(characts.char_flytime)));
                    } else
                    {
                        activityRef.get().addCell("-", l);
                    }
                }
            }

            //добываем заголовок макс дистанции полета
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // Maximum flight distance is compared for every tank, SPG or not, with isMax as
                // best.
                tracker.add(new IntList(characts.char_max_fly_distance));
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.info_maxlength) + ", " + activityRef.get().getString(R.string.info_m));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                activityRef.get().addThreeValueCell(intsToStrings(characts.char_max_fly_distance), l, tracker.isMax(new IntList(characts.char_max_fly_distance)), tracker.isMin(new IntList(characts.char_max_fly_distance)));
            }

            //добывам заголовок урона по модулям
            tracker = new RangeTracker();

            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                // Module damage is compared as a list per tank with isMax as best.
                tracker.add(new IntList(characts.char_module_damage));
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.info_module_damage));
            for (int l = 0; l < activityRef.get().selectedTanks.size(); l++)
            {
                Characts characts = activityRef.get().selectedTanks.get(l).tank.characteristics;

                activityRef.get().addThreeValueCell(intsToStrings(characts.char_module_damage), l, tracker.isMax(new IntList(characts.char_module_damage)), tracker.isMin(new IntList(characts.char_module_damage)));
            }

            // The survivability group adds its own placeholders, which resets the stripe for the
            // rows below it.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_live);

            //добываем заголовок hp
            tracker = new RangeTracker();

            for (CompareEntry c : activityRef.get().selectedTanks)
            {
                // Health is compared with isMax as best and shown through formatInt.
                tracker.add(c.tank.characteristics.char_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_health));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                TankDetails details = activityRef.get().selectedTanks.get(i).tank;

                activityRef.get().addColoredCell(formatInt(details.characteristics.char_health), i, tracker.isMax(details.characteristics.char_health), tracker.isMin(details.characteristics.char_health));
            }

            //добываем заголовок брони корпуса


            float frontHighBorder = -1;
            // The starting values -1 and 999999 mean no value yet for the high and low borders;
            // the first tank's armor replaces both, since any value between them beats them. Hull
            // armor does not use a tracker, and each side gets its own pair of borders.
            float frontLowBorder = 999999;

            float sideHighBorder = -1;
            float sideLowBorder = 999999;

            float backHighBorder = -1;
            float backLowBorder = 999999;

            //находим границы
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                CompareEntry c = activityRef.get().selectedTanks.get(i);

                if (c.tank.hullArmorFront > frontHighBorder)
                {
                    frontHighBorder = c.tank.hullArmorFront;
                }

                if (c.tank.hullArmorSide > sideHighBorder)
                {
                    sideHighBorder = c.tank.hullArmorSide;
                }

                if (c.tank.hullArmorBack > backHighBorder)
                {
                    backHighBorder = c.tank.hullArmorBack;
                }

                if (c.tank.hullArmorFront < frontLowBorder)
                {
                    frontLowBorder = c.tank.hullArmorFront;
                }

                if (c.tank.hullArmorSide < sideLowBorder)
                {
                    sideLowBorder = c.tank.hullArmorSide;
                }

                if (c.tank.hullArmorBack < backLowBorder)
                {
                    backLowBorder = c.tank.hullArmorBack;
                }
            }

            // When every tank has the same value on a side, high equals low. Resetting both to the
            // starting values means no tank matches either, so that side stays uncoloured.
            // Example: front armor of 100, 100 and 100 gives high = low = 100, which is reset to
            // -1 and 999999, and none of the three front values is flagged.
            if (frontHighBorder == frontLowBorder)
            {
                frontHighBorder = -1;
                frontLowBorder = 999999;
            }

            if (sideHighBorder == sideLowBorder)
            {
                sideHighBorder = -1;
                sideLowBorder = 999999;
            }

            if (backHighBorder == backLowBorder)
            {
                backHighBorder = -1;
                backLowBorder = 999999;
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_hull_armor));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                CompareEntry c = activityRef.get().selectedTanks.get(i);

                ArrayList<String> values = new ArrayList<>();
                ArrayList<Boolean> bests = new ArrayList<>();
                ArrayList<Boolean> worsts = new ArrayList<>();

                values.add(formatRoundedFloat(c.tank.hullArmorFront));

                // High is checked first. With fronts of 120, 90 and 100, the 120 cell is best, the
                // 90 cell worst, and the 100 cell neither.
                if (c.tank.hullArmorFront == frontHighBorder)
                {
                    bests.add(true);
                    worsts.add(false);
                } else if (c.tank.hullArmorFront == frontLowBorder)
                {
                    bests.add(false);
                    worsts.add(true);
                } else
                {
                    bests.add(false);
                    worsts.add(false);
                }

                values.add(formatRoundedFloat(c.tank.hullArmorSide));

                if (c.tank.hullArmorSide == sideHighBorder)
                {
                    bests.add(true);
                    worsts.add(false);
                } else if (c.tank.hullArmorSide == sideLowBorder)
                {
                    bests.add(false);
                    worsts.add(true);
                } else
                {
                    bests.add(false);
                    worsts.add(false);
                }

                values.add(formatRoundedFloat(c.tank.hullArmorBack));

                if (c.tank.hullArmorBack == backHighBorder)
                {
                    bests.add(true);
                    worsts.add(false);
                } else if (c.tank.hullArmorBack == backLowBorder)
                {
                    bests.add(false);
                    worsts.add(true);
                } else
                {
                    bests.add(false);
                    worsts.add(false);
                }

                // Every hull cell has exactly three values with flag lists of the same length, so
                // no part of the three-value cell is hidden.
                activityRef.get().addThreeValueCell(values, i, bests, worsts);
            }

            //добываем заголовок брони башни, если надо
            if (activityRef.get().hasTurretArmor)
            {
                // Turret borders are rebuilt from the starting values over tanks with a turret
                // only. Turretless tanks take no part in them and get "-".
                frontHighBorder = -1;
                frontLowBorder = 999999;

                sideHighBorder = -1;
                sideLowBorder = 999999;

                backHighBorder = -1;
                backLowBorder = 999999;

                //находим границы
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    CompareEntry c = activityRef.get().selectedTanks.get(i);

                    // c.turretId selects the same turret whose gun was read in the setup loop.
                    if (!c.tank.turretless)
                    {
                        if (c.tank.turrets.get(c.turretId).armorFront > frontHighBorder)
                        {
                            frontHighBorder = c.tank.turrets.get(c.turretId).armorFront;
                        }

                        if (c.tank.turrets.get(c.turretId).armorSide > sideHighBorder)
                        {
                            sideHighBorder = c.tank.turrets.get(c.turretId).armorSide;
                        }

                        if (c.tank.turrets.get(c.turretId).armorBack > backHighBorder)
                        {
                            backHighBorder = c.tank.turrets.get(c.turretId).armorBack;
                        }

                        if (c.tank.turrets.get(c.turretId).armorFront < frontLowBorder)
                        {
                            frontLowBorder = c.tank.turrets.get(c.turretId).armorFront;
                        }

                        if (c.tank.turrets.get(c.turretId).armorSide < sideLowBorder)
                        {
                            sideLowBorder = c.tank.turrets.get(c.turretId).armorSide;
                        }

                        if (c.tank.turrets.get(c.turretId).armorBack < backLowBorder)
                        {
                            backLowBorder = c.tank.turrets.get(c.turretId).armorBack;
                        }
                    }
                }

                // Same rule as for the hull: a side where all turreted tanks are equal is left
                // uncoloured.
                if (frontHighBorder == frontLowBorder)
                {
                    frontHighBorder = -1;
                    frontLowBorder = 999999;
                }

                if (sideHighBorder == sideLowBorder)
                {
                    sideHighBorder = -1;
                    sideLowBorder = 999999;
                }

                if (backHighBorder == backLowBorder)
                {
                    backHighBorder = -1;
                    backLowBorder = 999999;
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_turret_armor));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    CompareEntry c = activityRef.get().selectedTanks.get(i);

                    if (!c.tank.turretless)
                    {
                        ArrayList<String> values = new ArrayList<>();
                        ArrayList<Boolean> bests = new ArrayList<>();
                        ArrayList<Boolean> worsts = new ArrayList<>();

                        values.add(formatRoundedFloat(c.tank.turrets.get(c.turretId).armorFront));

                        if (c.tank.turrets.get(c.turretId).armorFront == frontHighBorder)
                        {
                            bests.add(true);
                            worsts.add(false);
                        } else if (c.tank.turrets.get(c.turretId).armorFront == frontLowBorder)
                        {
                            bests.add(false);
                            worsts.add(true);
                        } else
                        {
                            bests.add(false);
                            worsts.add(false);
                        }

                        values.add(formatRoundedFloat(c.tank.turrets.get(c.turretId).armorSide));

                        if (c.tank.turrets.get(c.turretId).armorSide == sideHighBorder)
                        {
                            bests.add(true);
                            worsts.add(false);
                        } else if (c.tank.turrets.get(c.turretId).armorSide == sideLowBorder)
                        {
                            bests.add(false);
                            worsts.add(true);
                        } else
                        {
                            bests.add(false);
                            worsts.add(false);
                        }

                        values.add(formatRoundedFloat(c.tank.turrets.get(c.turretId).armorBack));

                        if (c.tank.turrets.get(c.turretId).armorBack == backHighBorder)
                        {
                            bests.add(true);
                            worsts.add(false);
                        } else if (c.tank.turrets.get(c.turretId).armorBack == backLowBorder)
                        {
                            bests.add(false);
                            worsts.add(true);
                        } else
                        {
                            bests.add(false);
                            worsts.add(false);
                        }

                        activityRef.get().addThreeValueCell(values, i, bests, worsts);
                    } else
                    {
                        // A turretless tank still needs a cell to keep its column aligned, so it
                        // gets a plain "-".
                        activityRef.get().addCell("-", i);
                    }
                }
            }

            //добываем заголовок обзора
            tracker = new RangeTracker();

            for (CompareEntry c : activityRef.get().selectedTanks)
            {
                // View range is compared with isMax as best.
                tracker.add(c.tank.characteristics.char_vision);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_vision));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(characts.char_vision), i, tracker.isMax(characts.char_vision), tracker.isMin(characts.char_vision));
            }

            // The title comes before the tracker here. That changes nothing, because nothing goes
            // into the columns until the cell loop.
            if(activityRef.get().hasStereoscope)
            {
                //добываем заголовок обзора со стереотрубой, если надо
                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_vision_stereo));
                // Only tanks that are not in hangar passport mode and list a stereoscope feed the
                // tracker and show a value, matching the test that set hasStereoscope.
                tracker = new RangeTracker();

                for (CompareEntry c : activityRef.get().selectedTanks)
                {
                    if (!c.tank.hangarPassport && c.tank.hasDeviceName("stereoscope"))
                    {
                        tracker.add(c.tank.characteristics.char_vision_stereoscope);
                    }
                }

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    if (!activityRef.get().selectedTanks.get(i).tank.hangarPassport && activityRef.get().selectedTanks.get(i).tank.hasDeviceName("stereoscope"))
                    {
                        activityRef.get().addColoredCell(Integer.toString(characts.char_vision_stereoscope), i, tracker.isMax(characts.char_vision_stereoscope), tracker.isMin(characts.char_vision_stereoscope));
                    } else
                    {
                        activityRef.get().addCell("-", i);
                    }
                }
            }

            //добываем заголовок шанса пожара
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                // Fire chance is compared with isMin as best, so the lowest chance is coloured
                // best.
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fire_chance);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_engine_fire_chance));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(characts.char_fire_chance), i, tracker.isMin(characts.char_fire_chance), tracker.isMax(characts.char_fire_chance));
            }

            // The aiming group starts here and opens another striping run.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_aim);

            //добываем заголовок времени прицеливания
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_aim_time);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_aim_time));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Aim time and the four dispersion rows after it all pass isMin as best, so the
                // smallest value gets the best colour.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_aim_time), i, tracker.isMin(characts.char_aim_time), tracker.isMax(characts.char_aim_time));
            }

            //добываем заголовок разброса
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_shot_dispersion_radius);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_dispersion));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_shot_dispersion_radius), i, tracker.isMin(characts.char_shot_dispersion_radius), tracker.isMax(characts.char_shot_dispersion_radius));
            }

            //добывам заголовок разброса после выстрела
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_after_shot_dispersion_radius);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_afterShotDispersion));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_after_shot_dispersion_radius), i, tracker.isMin(characts.char_after_shot_dispersion_radius), tracker.isMax(characts.char_after_shot_dispersion_radius));
            }

            //добывам заголовок разброса при вращении башни
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_after_turret_move_dispersion_radius);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_turretRotationDispersionSPG));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_after_turret_move_dispersion_radius), i, tracker.isMin(characts.char_after_turret_move_dispersion_radius), tracker.isMax(characts.char_after_turret_move_dispersion_radius));
            }

            //добывам заголовок разброса при вращении корпуса
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_after_chassis_rotation_dispersion_radius);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_chassisRotationDispersion));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_after_chassis_rotation_dispersion_radius), i, tracker.isMin(characts.char_after_chassis_rotation_dispersion_radius), tracker.isMax(characts.char_after_chassis_rotation_dispersion_radius));
            }

            //добывам заголовок разброса при движении танка
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_after_tank_move_dispersion_radius);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_vehicleRotationDispersion));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_after_tank_move_dispersion_radius), i, tracker.isMin(characts.char_after_tank_move_dispersion_radius), tracker.isMax(characts.char_after_tank_move_dispersion_radius));
            }

            if(activityRef.get().hasYawLimits)
            {
                //добываем заголовок углов горизонтального наведения
                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_hor_aim_angels));
                // Two trackers collect the lower and upper yaw bounds separately. format receives
                // both together with the tank's own limits and returns a styled Spanned for the
                // cell. Every tank gets a cell, including those with unlimited yaw.
                RangeTracker startTracker = new RangeTracker();
                RangeTracker endTracker = new RangeTracker();

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    startTracker.add(characts.char_yaw_limits.min);
                    endTracker.add(characts.char_yaw_limits.max);
                }

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    // Spanned cells go through addSpannedCell, which adds no colour of its own;
                    // any styling comes from format.
                    activityRef.get().addSpannedCell(characts.char_yaw_limits.format(startTracker, endTracker), i);
                }
            }

            //добываем заголовок углов для переднего вертикального наведения
            RangeTracker frontStartTracker = new RangeTracker();
            RangeTracker frontEndTracker = new RangeTracker();

            // The front pitch row is always added; only its title depends on hasFrontPitchLimits.
            if(!activityRef.get().hasFrontPitchLimits)
            {
                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ver_aim_angels));
            }
            else
            {
                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ver_aim_angels_front));
            }

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // get("front") is read for every tank, so every tank's pitch limits must contain a
                // front entry.
                frontStartTracker.add(characts.char_pitch_limits.get("front").start);
                frontEndTracker.add(characts.char_pitch_limits.get("front").end);
            }

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addSpannedCell(characts.char_pitch_limits.format("front", frontStartTracker, frontEndTracker), i);
            }

            if(activityRef.get().hasSidePitchLimits)
            {
                //добываем заголовок углов для бокового вертикального наведения
                RangeTracker sidetStartTracker = new RangeTracker();
                RangeTracker sideEndTracker = new RangeTracker();


                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    // A tank without side limits puts its front limits into the trackers and into
                    // its cell, so the side row has a value for every tank.
                    if(characts.char_pitch_limits.hasSide())
                    {
                        sidetStartTracker.add(characts.char_pitch_limits.get("side").start);
                        sideEndTracker.add(characts.char_pitch_limits.get("side").end);
                    }
                    else
                    {
                        sidetStartTracker.add(characts.char_pitch_limits.get("front").start);
                        sideEndTracker.add(characts.char_pitch_limits.get("front").end);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ver_aim_angels_side));

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    if(characts.char_pitch_limits.hasSide())
                    {
                        activityRef.get().addSpannedCell(characts.char_pitch_limits.format("side", sidetStartTracker, sideEndTracker), i);
                    }
                    else
                    {
                        activityRef.get().addSpannedCell(characts.char_pitch_limits.format("front", sidetStartTracker, sideEndTracker), i);
                    }
                }
            }

            // The back row uses the same fallback to front limits, with its own pair of trackers.
            if(activityRef.get().hasBackPitchLimits)
            {
                //добываем заголовок углов для заднего наведения
                RangeTracker backStartTracker = new RangeTracker();
                RangeTracker backEndTracker = new RangeTracker();

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    if(characts.char_pitch_limits.hasBack())
                    {
                        backStartTracker.add(characts.char_pitch_limits.get("back").start);
                        backEndTracker.add(characts.char_pitch_limits.get("back").end);
                    }
                    else
                    {
                        backStartTracker.add(characts.char_pitch_limits.get("front").start);
                        backEndTracker.add(characts.char_pitch_limits.get("front").end);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ver_aim_angels_bask));

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                    if(characts.char_pitch_limits.hasBack())
                    {
                        activityRef.get().addSpannedCell(characts.char_pitch_limits.format("back", backStartTracker, backEndTracker), i);
                    }
                    else
                    {
                        activityRef.get().addSpannedCell(characts.char_pitch_limits.format("front", backStartTracker, backEndTracker), i);
                    }
                }
            }

            //добываем заголовок скорости горизонтального наведения
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_turret_rotation_speed);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_hor_aim_speed));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Turret rotation speed passes isMax as best.
                activityRef.get().addColoredCell(Integer.toString(characts.char_turret_rotation_speed), i, tracker.isMax(characts.char_turret_rotation_speed), tracker.isMin(characts.char_turret_rotation_speed));
            }

            //добываем заголовок скорости вертикального наведения
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_vertical_aim_speed);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ver_aim_speed));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Vertical aiming speed passes isMax as best and is shown through
                // formatRoundedFloat.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_vertical_aim_speed), i, tracker.isMax(characts.char_vertical_aim_speed), tracker.isMin(characts.char_vertical_aim_speed));
            }

            // The mobility group adds its placeholders and starts a new striping run.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_moving);

            //добываем заголовок максимальной скорости вперед
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_max_speed_forvard);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_max_forvard_speed));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Forward and reverse top speed both pass isMax as best.
                activityRef.get().addColoredCell(Integer.toString(characts.char_max_speed_forvard), i, tracker.isMax(characts.char_max_speed_forvard), tracker.isMin(characts.char_max_speed_forvard));
            }

            //добываем заголовок максимальной скорости назад
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_max_speed_back);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_max_back_speed));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(characts.char_max_speed_back), i, tracker.isMax(characts.char_max_speed_back), tracker.isMin(characts.char_max_speed_back));
            }

            //добываем заголовок массы
            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_mass));
            // Mass and maximum chassis load get no tracker, so these two rows are never coloured.
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addCell(formatInt(characts.char_weight), i);
            }

            //добываем заголовок макс нагрузки на шасси
            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_max_load));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addCell(formatInt(characts.char_chassis_maxload), i);
            }

            //добываем заголовок мощности двигла
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_engine_power);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_engine_power));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Engine power and, below, specific power pass isMax as best.
                activityRef.get().addColoredCell(formatInt(characts.char_engine_power), i, tracker.isMax(characts.char_engine_power), tracker.isMin(characts.char_engine_power));
            }

            //добываем заголовок удельной мощности двигла
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_udel_power);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_udel_power));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Chassis rotation speed, after this row, also passes isMax as best.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_udel_power), i, tracker.isMax(characts.char_udel_power), tracker.isMin(characts.char_udel_power));
            }

            //добываем заголовок скорости разворота шасси
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_rotation_speed);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_rotation_speed));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(characts.char_rotation_speed), i, tracker.isMax(characts.char_rotation_speed), tracker.isMin(characts.char_rotation_speed));
            }

            //добываем заголовок сопротивления на твердом грунте
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_hard_terra_resist);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_terraHard));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // All three terrain resistance rows pass isMin as best, so the lowest resistance
                // gets the best colour.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_hard_terra_resist), i, tracker.isMin(characts.char_hard_terra_resist), tracker.isMax(characts.char_hard_terra_resist));
            }

            //добываем заголовок сопротивления на среднем грунте
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_medium_terra_resist);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_terraMedium));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_medium_terra_resist), i, tracker.isMin(characts.char_medium_terra_resist), tracker.isMax(characts.char_medium_terra_resist));
            }

            //добываем заголовок сопротивления на мягком грунте
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_soft_terra_resist);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_terraSoft));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_soft_terra_resist), i, tracker.isMin(characts.char_soft_terra_resist), tracker.isMax(characts.char_soft_terra_resist));
            }

            //добываем заголовок макс угла склона
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_max_climb_angle);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_max_climb_angle));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Climb angle passes isMax as best.
                activityRef.get().addColoredCell(Integer.toString(characts.char_max_climb_angle), i, tracker.isMax(characts.char_max_climb_angle), tracker.isMin(characts.char_max_climb_angle));
            }

            // The camouflage group adds its placeholders here.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_invisibility);

            //добываем заголовок маскировки в стоме
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_still);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_still));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // All camouflage rows pass isMax as best.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_still), i, tracker.isMax(characts.char_invisibility_still), tracker.isMin(characts.char_invisibility_still));
            }

            // Both camouflage net rows compare only tanks that list a camouflageNet device, the
            // same test that set hasCamoNet, and show "-" for the rest.
            if(activityRef.get().hasCamoNet)
            {
                //добываем заголовок маскировки в стоме с сеткой
                tracker = new RangeTracker();

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    if (activityRef.get().selectedTanks.get(i).tank.hasDeviceName("camouflageNet"))
                    {
                        tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_still_camo_net);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_still_camo_net));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    if (activityRef.get().selectedTanks.get(i).tank.hasDeviceName("camouflageNet"))
                    {
                        Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                        activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_still_camo_net), i, tracker.isMax(characts.char_invisibility_still_camo_net), tracker.isMin(characts.char_invisibility_still_camo_net));
                    } else
                    {
                        activityRef.get().addCell("-", i);
                    }
                }
            }

            //добываем заголовок маскировки в стоме после выстрела
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_still_after_shot);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_still_after_shot));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // The after-shot and moving camouflage rows compare every tank, without a filter.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_still_after_shot), i, tracker.isMax(characts.char_invisibility_still_after_shot), tracker.isMin(characts.char_invisibility_still_after_shot));
            }

            if(activityRef.get().hasCamoNet)
            {
                //добываем заголовок маскировки в стоме с сеткой после выстрела
                tracker = new RangeTracker();

                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    if (activityRef.get().selectedTanks.get(i).tank.hasDeviceName("camouflageNet"))
                    {
                        tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_still_after_shot_camo_net);
                    }
                }

                activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_still_after_shot_camo_net));
                for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                {
                    if (activityRef.get().selectedTanks.get(i).tank.hasDeviceName("camouflageNet"))
                    {
                        Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                        activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_still_after_shot_camo_net), i, tracker.isMax(characts.char_invisibility_still_after_shot_camo_net), tracker.isMin(characts.char_invisibility_still_after_shot_camo_net));
                    } else
                    {
                        activityRef.get().addCell("-", i);
                    }
                }
            }

            //добываем заголовок маскировки в движении
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_moving);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_moving));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_moving), i, tracker.isMax(characts.char_invisibility_moving), tracker.isMin(characts.char_invisibility_moving));
            }

            //добываем заголовок маскировки в движении после выстрела
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_invisibility_moving_after_shot);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_invisibility_moving_after_shot));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_invisibility_moving_after_shot), i, tracker.isMax(characts.char_invisibility_moving_after_shot), tracker.isMin(characts.char_invisibility_moving_after_shot));
            }

            // The group for the remaining figures starts here.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_other);

            //заголовок дистанции связи
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_radio_distance);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_distance));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Radio range passes isMax as best.
                activityRef.get().addColoredCell(Integer.toString(characts.char_radio_distance), i, tracker.isMax(characts.char_radio_distance), tracker.isMin(characts.char_radio_distance));
            }

            //добываем заголовок минимальной стоимости ремонта
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_min_repair_cost);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_min_repairCost));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Both repair cost rows pass isMin as best, so the cheapest repair gets the best
                // colour.
                activityRef.get().addColoredCell(formatInt(characts.char_min_repair_cost), i, tracker.isMin(characts.char_min_repair_cost), tracker.isMax(characts.char_min_repair_cost));
            }

            //добываем заголовок макисмальной стоимости ремонта
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_max_repair_cost);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_max_repairCost));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatInt(characts.char_max_repair_cost), i, tracker.isMin(characts.char_max_repair_cost), tracker.isMax(characts.char_max_repair_cost));
            }

            //добываем заголовок уровней боев
            activityRef.get().addTitle(activityRef.get().getString(R.string.battlelevels));

            // Battle levels are shown as the tank's ready-made text, uncoloured.
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                CompareEntry r = activityRef.get().selectedTanks.get(i);
                activityRef.get().addCell(r.tank.battleLevelsText, i);
            }

            //добываем заголовок бонуса опыта экипажу
            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_crew_xp_bonus));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                CompareEntry r = activityRef.get().selectedTanks.get(i);
                // The percent value is placed between a plus sign and a percent sign, so 10
                // appears as +10%.
                activityRef.get().addCell("+" + r.tank.crewXpPercent + "%", i);
            }

            //добываем заголовок бонуса опыта танку
            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_tank_xp_bonus));

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                CompareEntry r = activityRef.get().selectedTanks.get(i);
                activityRef.get().addCell("+" + r.tank.premiumXpPercent + "%", i);
            }

            // The crew group adds its placeholders, and a variable number of rows follows it.
            activityRef.get().addGroupTitle(R.string.crew);

            //здесь группируем специализации
            HashMap<String, ArrayList<String>> roles = new HashMap<>();

            // roles maps each roleSlug to the distinct display names found under it across all
            // tanks, in the order they are first seen. A name is stored once, however many tanks
            // or crew members carry it.
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                TankDetails entry = activityRef.get().selectedTanks.get(i).tank;

                for (CrewMember c : entry.crew.members)
                {
                    // containsKey comes first so the list for a new slug is created with its first
                    // name already in it.
                    if (!roles.containsKey(c.roleSlug))
                    {
                        ArrayList<String> data = new ArrayList<>();
                        data.add(c.getDisplayName());

                        roles.put(c.roleSlug, data);
                    } else if (!roles.get(c.roleSlug).contains(c.getDisplayName()))
                    {
                        roles.get(c.roleSlug).add(c.getDisplayName());
                    }
                }
            }

            //сортируем экипаж
            LinkedHashMap<String, ArrayList<String>> sortedRoles = new LinkedHashMap<>();

            // CrewMember.roles fixes the order of the crew section. A slug missing from that array
            // is left out of sortedRoles and gets no rows.
            String[] existingRoles = CrewMember.roles;

            for (String existingRole : existingRoles)
            {
                if (roles.containsKey(existingRole))
                {
                    sortedRoles.put(existingRole, roles.get(existingRole));
                }
            }

            //отображаем табицу экипажа
            Iterator iterator = sortedRoles.entrySet().iterator();

            // Each distinct display name becomes its own row, and every tank gets the number of
            // its crew members with exactly that name.
            while (iterator.hasNext())
            {
                Map.Entry value = (Map.Entry) iterator.next();

                for (String s : (ArrayList<String>) value.getValue())
                {
                    //добываем малейший заголовок должности
                    activityRef.get().addTitle(s);

                    //заполняем строку нужными...
                    for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
                    {
                        int count = 0;

                        //находим количество раз, которое встерчается обозначение специализации
                        CrewMember[] members = activityRef.get().selectedTanks.get(i).tank.crew.members;

                        for (CrewMember m : members)
                        {
                            // Names are matched on the whole crew, not per slug. A tank listing
                            // the same name twice shows 2.
                            count = m.getDisplayName().equals(s) ? count + 1 : count;
                        }

                        // A tank without that name shows "-" rather than 0.
                        if (count == 0)
                        {
                            //если в экипаже танка нет такой специализации, ставим прочерк
                            activityRef.get().addCell("-", i);
                        }
                        else
                        {
                            //иначе пишем сколько всего раз встретилось
                            activityRef.get().addCell(Integer.toString(count), i);
                        }
                    }
                }
            }

            // The dimensions group starts here.
            activityRef.get().addGroupTitle(R.string.bounding_box_title);

            //заголовок ширины бб
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_tankWidth);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.bounding_box_width) + ", " + activityRef.get().getString(R.string.info_m));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Width, height and both lengths pass isMin as best, so the smallest value gets
                // the best colour.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_tankWidth), i, tracker.isMin(characts.char_tankWidth), tracker.isMax(characts.char_tankWidth));
            }

            //заголовок высоты бб
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_tankHeight);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.bounding_box_height) + ", " + activityRef.get().getString(R.string.info_m));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_tankHeight), i, tracker.isMin(characts.char_tankHeight), tracker.isMax(characts.char_tankHeight));
            }

            //заголвоок длины корпуса
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_tankLengthWithoutGun);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.bounding_box_length_wo_gun) + ", " + activityRef.get().getString(R.string.info_m));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_tankLengthWithoutGun), i, tracker.isMin(characts.char_tankLengthWithoutGun), tracker.isMax(characts.char_tankLengthWithoutGun));
            }

            //заголовок длины с пушкой
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_tankLengthWithGun);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.bounding_box_length_w_gun) + ", " + activityRef.get().getString(R.string.info_m));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_tankLengthWithGun), i, tracker.isMin(characts.char_tankLengthWithGun), tracker.isMax(characts.char_tankLengthWithGun));
            }

            //заголовок клирэнса
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_clearance);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.bounding_box_clearance) + ", " + activityRef.get().getString(R.string.info_m));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Ground clearance is the exception in this group: it passes isMax as best.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_clearance), i, tracker.isMax(characts.char_clearance), tracker.isMin(characts.char_clearance));
            }

            // Every module health row below passes isMax as best.
            activityRef.get().addGroupTitle(R.string.tankinfo_group_modules_hp);

            //добываем заголовок хп топливного бака
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fuel_tank_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fuelTankMaxHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // Fuel tank, ammunition rack, gun and observation device health are shown through
                // formatRoundedFloat.
                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_fuel_tank_max_health), i, tracker.isMax(characts.char_fuel_tank_max_health), tracker.isMin(characts.char_fuel_tank_max_health));
            }

            //добываем заголовок реге хп топливного бака
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_fuel_tank_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_fuelTankMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_fuel_tank_max_regen_health), i, tracker.isMax(characts.char_fuel_tank_max_regen_health), tracker.isMin(characts.char_fuel_tank_max_regen_health));
            }

            //добываем заголовок хп бк
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_ammo_bay_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ammoBayMaxHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_ammo_bay_max_health), i, tracker.isMax(characts.char_ammo_bay_max_health), tracker.isMin(characts.char_ammo_bay_max_health));
            }

            //добываем заголовок реге хп бк
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_ammo_bay_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_ammoBayMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_ammo_bay_max_regen_health), i, tracker.isMax(characts.char_ammo_bay_max_regen_health), tracker.isMin(characts.char_ammo_bay_max_regen_health));
            }

            //добываем заголовок хп ствола
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_gun_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_gunHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_gun_max_health), i, tracker.isMax(characts.char_gun_max_health), tracker.isMin(characts.char_gun_max_health));
            }

            //добываем заголовок реге хп ствола
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_gun_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_gunMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_gun_max_regen_health), i, tracker.isMax(characts.char_gun_max_regen_health), tracker.isMin(characts.char_gun_max_regen_health));
            }

            //добываем заголовок хп прибора
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_triplex_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_survey_maxModuleHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(formatRoundedFloat(characts.char_triplex_max_health), i, tracker.isMax(characts.char_triplex_max_health), tracker.isMin(characts.char_triplex_max_health));
            }

            //добываем заголовок реге хп прибора
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_triplex_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_survey_maxModuleRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                // From this row on, the shown text is Math.round of the value while the tracker
                // gets the unrounded float. Two cells that read the same can therefore carry
                // different colours.
                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_triplex_max_regen_health)), i, tracker.isMax(characts.char_triplex_max_regen_health), tracker.isMin(characts.char_triplex_max_regen_health));
            }

            //добываем заголовок хп поворотного механизма
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_turret_rotator_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_rotator_maxModuleHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_turret_rotator_max_health)), i, tracker.isMax(characts.char_turret_rotator_max_health), tracker.isMin(characts.char_turret_rotator_max_health));
            }

            //добываем заголовок реге хп поворотного механизма
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_turret_rotator_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_rotator_maxModuleRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_turret_rotator_max_regen_health)), i, tracker.isMax(characts.char_turret_rotator_max_regen_health), tracker.isMin(characts.char_turret_rotator_max_regen_health));
            }

            //добываем заголовок хп двигла
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_engine_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_engineHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_engine_max_health)), i, tracker.isMax(characts.char_engine_max_health), tracker.isMin(characts.char_engine_max_health));
            }

            //добываем заголовок реге хп двигла
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_engine_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_engineMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_engine_max_regen_health)), i, tracker.isMax(characts.char_engine_max_regen_health), tracker.isMin(characts.char_engine_max_regen_health));
            }

            //добыаем заголовок хп шасси
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_chassis_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_chassisHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_chassis_max_health)), i, tracker.isMax(characts.char_chassis_max_health), tracker.isMin(characts.char_chassis_max_health));
            }

            //добываем заголовок реге хп шасси
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_chassis_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_chassisMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_chassis_max_regen_health)), i, tracker.isMax(characts.char_chassis_max_regen_health), tracker.isMin(characts.char_chassis_max_regen_health));
            }

            //добываем заголовок хп рации
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_radio_max_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_radioHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_radio_max_health)), i, tracker.isMax(characts.char_radio_max_health), tracker.isMin(characts.char_radio_max_health));
            }

            //заголовок реге хп рации
            tracker = new RangeTracker();

            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                tracker.add(activityRef.get().selectedTanks.get(i).tank.characteristics.char_radio_max_regen_health);
            }

            activityRef.get().addTitle(activityRef.get().getString(R.string.tank_info_radioMaxRegenHealth));
            for (int i = 0; i < activityRef.get().selectedTanks.size(); i++)
            {
                Characts characts = activityRef.get().selectedTanks.get(i).tank.characteristics;

                activityRef.get().addColoredCell(Integer.toString(Math.round(characts.char_radio_max_regen_health)), i, tracker.isMax(characts.char_radio_max_regen_health), tracker.isMin(characts.char_radio_max_regen_health));
            }

            // The Void result carries nothing; onPostExecute uses only the lists and views built
            // above.
            return null;
        }

        @Override
        protected void onPostExecute(Void v)
        {
            // onPostExecute already runs on the main thread, so runOnUiThread runs layoutTable at
            // once. The weak reference itself is passed on, so layoutTable and its delayed step
            // also reach the activity through it.
            activityRef.get().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    activityRef.get().layoutTable(activityRef);
                }
            });
        }
        @Override
        protected void onPreExecute()
        {
            // onPreExecute runs on the main thread before doInBackground, so the lists and flags
            // are reset before the background work starts adding to them. A new dialog is created
            // each time, replacing any earlier one.
            activityRef.get().loadingDialog = new LoadingDialog(activityRef.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

            //список заголовков танков
            activityRef.get().tankNameViews = new ArrayList<>();

            //список заголовков строк
            activityRef.get().rowHolders = new ArrayList<>();

            //список всех ячеек, содержимого. Каждая ячейка - вертикальный линейный контейнер
            activityRef.get().contentColumns = new ArrayList<>();

            //список выбранных танков
            activityRef.get().selectedTanks = new ArrayList<>();

            // The row flags start again too, so a row that only a removed tank needed is left out.
            activityRef.get().hasTurretArmor = false;
            // hasClips starts false and allHaveClips starts true, because one is an any-tank test
            // and the other an every-tank test, and the setup loop only moves each of them away
            // from its start.
            activityRef.get().hasClips = false;
            activityRef.get().allHaveClips = true;
            activityRef.get().hasBurst = false;
            activityRef.get().hasNonSpg = false;
            activityRef.get().hasSpg = false;
            activityRef.get().hasMaxFlySpg = false;
            activityRef.get().hasLimitedFlySpg = false;
            activityRef.get().hasStereoscope = false;
            activityRef.get().hasFrontPitchLimits = false;
            activityRef.get().hasSidePitchLimits = false;
            activityRef.get().hasBackPitchLimits = false;
            activityRef.get().hasYawLimits = false;
            activityRef.get().hasCamoNet = false;

            // columnsWidth restarts from a base of 10 times getDensity(), which is 30 for a
            // density of 3. alignColumnWidths and finishLayout add to it, so without this reset a
            // rebuild would start from the previous table's total.
            activityRef.get().columnsWidth = Math.round(10 * activityRef.get().getDensity());

            //показываем диалоговое окно
            activityRef.get().loadingDialog.showLoading();
        }
    }
}
