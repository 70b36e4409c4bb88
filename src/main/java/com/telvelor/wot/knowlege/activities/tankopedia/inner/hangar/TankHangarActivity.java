/*
 * Shows the hangar screen for one tank. onCreate builds TankDetails from the intent extras, picks
 * default module indices and copies them into the selected fields, then puts two tab fragments in
 * a ViewPager. HangarPagerAdapter stores each fragment it creates or restores back on the
 * activity, so finishWithResult and the page listener can reach both tabs. The options menu
 * inserts the stock or current configuration as a row in the compare table. The selected indices
 * and tankData are saved in the instance state and read back in onCreate after recreation.
 */
package com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.tankopedia.comparing.CompareActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.TankBaseActivity;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.params.HangarParamsFragment;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.hangar.params.HangarSettingsFragment;
import com.telvelor.wot.knowlege.activities.tankopedia.inner.skills.SkillSelectionListener;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.billing.PurchaseManager;
import com.telvelor.wot.knowlege.classes.ActivityListener;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;
import com.telvelor.wot.knowlege.classes.views.SlidingTabLayout;
import com.telvelor.wot.knowlege.datatypes.tanks.TankDetails;

import java.lang.ref.WeakReference;

/**
 * Экран ангар. Содержит два экрана, вложенные во ViewPager.
 */
public class TankHangarActivity extends TankBaseActivity
{
	ViewPager viewPager;
	/**
	 * Set by HangarPagerAdapter in getItem or instantiateItem. It stays null until the pager
	 * creates page 0, which is why the page listener checks it before use.
	 */
	public HangarParamsFragment paramsFragment;
	public HangarSettingsFragment settingsFragment;
	ActionBar actionBar;
	/**
	 * Built in onCreate from tankData and this activity, given the selected gun and turret, and
	 * passed to setupActionBar.
	 */
	public SkillSelectionListener tankSelection;

	/**
	 * Обновляет содержимое обеих вкладок.
	 */
	public void finishWithResult()
	{
		// Both fragments must already exist, so this must not run before the pager has set up both
		// pages.
		paramsFragment.fillTankInfo();
		settingsFragment.refreshCrewList();
	}

	/**
	 * Индексы модулей по умолчанию.
	 */
	public int gunIndex = -1;
	public int turretIndex = -1;
	public int radioIndex = -1;
	public int engineIndex = -1;
	public int chassisIndex = -1;

	/**
	 * Current choices, seeded in onCreate from the defaults or from saved state and written out in
	 * onSaveInstanceState.
	 */
	public Integer selectedGun;
	public Integer selectedTurret;
	public Integer selectedRadio;
	public Integer selectedEngine;
	public Integer selectedChassis;
	public Integer selectedEquipment;

	/**
	 * The top configuration (set by the params fragment): the last turret, its last gun (or the
	 * tank's top gun) and the last radio, engine and chassis; topComplect is true while the current
	 * modules are that configuration.
	 */
	public boolean topComplect;
	public int topGunIndex;
	public int topTurretIndex;
	public int topRadioIndex;
	public int topEngineIndex;
	public int topChassisIndex;
	/**
	 * Position of the current gun in tankData.guns, the list the module dropdown shows.
	 */
	public int gunListIndex;

	/**
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// An int tank_id makes TankDetails build the tank from that id and this context; otherwise
		// a serialized TankDetails is read from the extras under tank.
		if (getIntent().getExtras().containsKey("tank_id"))
		{
			tankData = new TankDetails(getIntent().getExtras().getInt("tank_id"), this);
		}
		else
		{
			tankData = (TankDetails) getIntent().getExtras().getSerializable("tank");
		}

		if (!PurchaseManager.isPro)
		{
			// Without pro, hangarPassport is set to true, and the current-configuration insert
			// then writes passport as 1.
			tankData.hangarPassport = true;
		}

		// Выбираем дефолтное оружие.
		Integer lastTurretIndex = tankData.turrets.size() - 1;
		// The last turret in the list is the default, so turrets must not be empty. With 3
		// turrets the index is 2.
		this.turretIndex = lastTurretIndex;
		// The variable is reused: it now holds the index of the last gun of the default turret,
		// for example 1 when that turret has two guns.
		lastTurretIndex = tankData.turrets.get(this.turretIndex).guns.size() - 1;

		String stockGunName = tankData.turrets.get(this.turretIndex).guns.get(lastTurretIndex).name;
		// The default gun is matched by name into guns. gunIndex stays -1 if no name
		// matches.
		for (int i = 0; i < tankData.guns.size(); i++)
		{
			if (tankData.guns.get(i).name.equals(stockGunName))
			{
				this.gunIndex = i;
				break;
			}
		}

		// Задаем индексы по умолчанию для остальных слотов
		this.radioIndex = tankData.radios.size() - 1;
		this.engineIndex = tankData.engines.size() - 1;
		this.chassisIndex = tankData.chassis.size() - 1;

		// Если у танка задано орудие, выбираем его.
		if (tankData.topGunId != 0)
		{
			for (int i = 0; i < tankData.guns.size(); i++)
			{
				if (tankData.guns.get(i).id == tankData.topGunId)
				{
					gunIndex = i;
					break;
				}
			}
		}


		// On recreation the saved selections win, and each missing key falls back to the default
		// just computed. The saved tankData then replaces the one built from the intent, so the
		// defaults were worked out from the intent's data.
		if (savedInstanceState != null)
		{
			selectedGun = savedInstanceState.getInt("selected_gun", gunIndex);
			selectedTurret = savedInstanceState.getInt("selected_turret", turretIndex);
			selectedEngine = savedInstanceState.getInt("selected_engine", engineIndex);
			selectedRadio = savedInstanceState.getInt("selected_radio", radioIndex);
			selectedChassis = savedInstanceState.getInt("selected_chassis", chassisIndex);
			tankData = (TankDetails) savedInstanceState.getSerializable(("tank"));
		}
		else
		{
			selectedTurret = turretIndex;
			selectedEngine = engineIndex;
			selectedRadio = radioIndex;
			selectedChassis = chassisIndex;
			selectedGun = gunIndex;
			// Set to true only on a first creation, never when state is restored.
			isNewSession = true;
		}

		setContentView(R.layout.sliding_tabs_activity_wo_ad);
		selectedIndex = 0;

		tankSelection = new SkillSelectionListener(tankData, this);
		// Only the gun and turret choices are handed to the action bar listener.
		tankSelection.selectedGun = selectedGun;
		tankSelection.selectedTurret = selectedTurret;

		setupActionBar(getString(R.string.hangar), getDensity(), -1, this.tankSelection, null);
		actionBar = this.getSupportActionBar();

		// Создаем вкладки.
		SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
		assert slidingTabLayout != null;

		slidingTabLayout.setVisibility(View.VISIBLE);

		viewPager = (ViewPager) findViewById(R.id.pager);
		FragmentManager fragmentManager = getSupportFragmentManager();
		viewPager.setAdapter(new HangarPagerAdapter(fragmentManager, this));

		slidingTabLayout.setViewPager(viewPager);
		// Switching tabs closes any open module list in the params tab and device list in the
		// settings tab. The null checks cover a page the pager has not built yet.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position)
			{
				if (paramsFragment != null)
				{
					paramsFragment.hideModuleList();
				}

				if (settingsFragment != null)
				{
					settingsFragment.hideDeviceList();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Pro users see a one-time notice until was_hangar_alert_dialog is true. The flag is
		// written only by the listener shared by the ok and close buttons.
		if (PurchaseManager.isPro)
		{
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (!prefs.getBoolean("was_hangar_alert_dialog", false))
			{
				final Dialog dialog = new FullscreenDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

				// The alert layout is placed inside the generic dialog wrapper's dialog_content
				// view. The wrapper's close button and the alert's ok button share one listener
				// that stores the flag and dismisses the dialog.
				RelativeLayout wrapperRelativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
				setDialogWidth(wrapperRelativeLayout);

				RelativeLayout relativeLayoutAlert = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.hangar_alert_dialog, null);
				View.OnClickListener onClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("was_hangar_alert_dialog", true);
						editor.apply();

						dialog.dismiss();
					}
				};

				View ok = relativeLayoutAlert.findViewById(R.id.ok);
				ok.setOnClickListener(onClickListener);

				View closeButton = wrapperRelativeLayout.findViewById(R.id.dialog_close);
				closeButton.setOnClickListener(onClickListener);


				RelativeLayoutBounded dialogContent = (RelativeLayoutBounded) wrapperRelativeLayout.findViewById(R.id.dialog_content);
				dialogContent.addView(relativeLayoutAlert);


				dialog.setContentView(wrapperRelativeLayout);

				dialog.show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tank_and_hangar_menu, menu);
		boolean isTopExists = true;

		// An elite tank hides the stock-configuration item.
		if (tankData.elite)
		{
			menu.findItem(R.id.add_stok_complect).setVisible(false);
		}

		if (isTopExists)
		{
			menu.findItem(R.id.add_current_complect).setVisible(true);
		}

		// The compare table is counted each time the menu is built. Because every insert below
		// calls invalidateOptionsMenu, the go-to-compare item shows up once the table holds two or
		// more rows.
		SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
		Cursor resultSet = db.rawQuery("SELECT count(*) as `c` from compare", null);
		resultSet.moveToFirst();
		int compareCount = resultSet.getInt(0);
		resultSet.close();
		db.close();

		menu.findItem(R.id.tanks_go_to_compare).setVisible(compareCount > 1);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				result = true;
				break;
			// Stores the stock configuration: the tank id and stockGunIndex, zero for every other
			// module, device and equipment column, an empty crew, passport 1 and no camo.
			case R.id.add_stok_complect:
				GoogleAnalyticsTracker.trackEvent(this, "TankMenu", "Compare stok");
				SQLiteDatabase db = new DatabaseHelper(this).getWritableDatabase();

				String query = "INSERT INTO compare (id, tank_id, gun, turret, engine, radio, chassis, device_1, device_2, device_3, equip_1, equip_2, equip_3, crew, passport, with_camo) VALUES( NULL, "
						+ Integer.toString(tankData.tankId) + ", "
						+ Integer.toString(tankData.stockGunIndex) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0)
						+ ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ Integer.toString(0) + ", "
						+ "'', "
						+ "1, "
						+ "0)";
				db.execSQL(query);
				db.close();

				// Rebuilds the menu so the compare count and the compare item's visibility reflect
				// the new row.
				invalidateOptionsMenu();
				result = true;
				break;
			case R.id.add_current_complect:
				GoogleAnalyticsTracker.trackEvent(this, "TankMenu", "Compare current");
				SQLiteDatabase compareDatabase = new DatabaseHelper(this).getWritableDatabase();
				String crew = tankData.crew.toJson();

				// Stores the configuration currently selected in the hangar. The crew goes in as
				// its serialized string, and with_camo comes from withCamo.
				String q = "INSERT INTO compare (id, tank_id, gun, turret, engine, radio, chassis, device_1, device_2, device_3, equip_1, equip_2, equip_3, crew, passport, with_camo) VALUES( NULL, "
						+ Integer.toString(tankData.tankId) + ", "
						+ Integer.toString(gunIndex) + ", "
						+ Integer.toString(turretIndex) + ", "
						+ Integer.toString(engineIndex) + ", "
						+ Integer.toString(radioIndex) + ", "
						+ Integer.toString(chassisIndex)
						+ ", "
						+ Integer.toString(tankData.optionalDeviceSlots[0]) + ", "
						+ Integer.toString(tankData.optionalDeviceSlots[1]) + ", "
						+ Integer.toString(tankData.optionalDeviceSlots[2]) + ", "
						+ Integer.toString(tankData.equipmentSlots[0]) + ", "
						+ Integer.toString(tankData.equipmentSlots[1]) + ", "
						+ Integer.toString(tankData.equipmentSlots[2]) + ", "
						+ "'" + crew + "', "
						+ (tankData.hangarPassport ? "1" : "0") + ", "
						+ (tankData.withCamo ? "1" : "0") + ")";

				compareDatabase.execSQL(q);
				compareDatabase.close();

				invalidateOptionsMenu();
				result = true;
				break;
			case R.id.tanks_go_to_compare:
				startActivity(new Intent(this, CompareActivity.class));
				result = true;
				break;
			case R.id.add_top_complect:
				GoogleAnalyticsTracker.trackEvent(this, "TankMenu", "Compare top");
				// The listener given to addToCompare rebuilds the menu of whatever activity it is
				// handed, which keeps the compare item's visibility current.
				addToCompare(getBaseContext(), 1, tankData.tankId, new ActivityListener()
				{
					@Override
					public void onActivity(AppCompatActivity activity) {
						activity.invalidateOptionsMenu();
					}
				}, this);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// Asks the runtime for a garbage collection each time the screen is paused.
		System.gc();
	}

	/**
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// putInt unboxes these Integers, so all five must be non-null here. onCreate assigns them
		// on both of its paths.
		outState.putInt("selected_gun", selectedGun);
		outState.putInt("selected_turret", selectedTurret);
		outState.putInt("selected_engine", selectedEngine);
		outState.putInt("selected_radio", selectedRadio);
		outState.putInt("selected_chassis", selectedChassis);
		// tankData is saved along with the selections, so onCreate can restore the same tank
		// object rather than the intent's copy.
		outState.putSerializable("tank", tankData);
	}

	public boolean isNewSession = false;

	/**
	 * Адаптер вкладок ангара.
	 */
	public static class HangarPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak, so the adapter does not keep the activity alive. Every method below reads it and
		 * expects the activity to still be reachable.
		 */
		private WeakReference<TankHangarActivity> activityRef;

		public HangarPagerAdapter(FragmentManager fm, TankHangarActivity activity)
		{
			super(fm);
			this.activityRef = new WeakReference<TankHangarActivity>(activity);
		}

		/**
		 * Два экрана ангара - общие параметры и переключение устройств.
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			return 2;
		}

		/**
		 * Заголовки вкладок задаем тут.
		 * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
		 */
		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				// Первая - параметры.
				case 0:
					return activityRef.get().getString(R.string.hangar_tab_params);
				// Вторая - настройка модулей.
				case 1:
					return activityRef.get().getString(R.string.hangar_tab_settings);
				default:
					return "";
			}
		}

		/**
		 * Создаем фрагмент для вкладки.
		 * @param position Номер вкладки.
		 * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
		 */
		@Override
		public Fragment getItem(int position)
		{
			// Positions other than 0 and 1 return null, and getCount keeps the pager within 0 and
			// 1.
			Fragment fragment = null;
			Bundle arguments = new Bundle();

			switch (position)
			{
				// Первая - параметры.
				case 0:
					activityRef.get().paramsFragment = new HangarParamsFragment();
					// current_page is one-based: position 0 gives 1 and position 1 gives 2.
					arguments.putInt("current_page", position + 1);
					activityRef.get().paramsFragment.setArguments(arguments);

					fragment = activityRef.get().paramsFragment;
					break;
				// Вторая - настройка модулей.
				case 1:
					activityRef.get().settingsFragment = new HangarSettingsFragment();
					arguments.putInt("current_page", position + 1);
					activityRef.get().settingsFragment.setArguments(arguments);

					fragment = activityRef.get().settingsFragment;
					break;
				default:
			}

			return fragment;
		}

		/**
		 * Stores the page on the activity also when the pager restores it from saved state
		 * without calling getItem.
		 * @see android.support.v4.app.FragmentStatePagerAdapter#instantiateItem(ViewGroup, int)
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object item = super.instantiateItem(container, position);

			// The fragment's type, not the position, decides which activity field takes the
			// restored page.
			if (item instanceof HangarParamsFragment)
			{
				activityRef.get().paramsFragment = (HangarParamsFragment) item;
			}
			else if (item instanceof HangarSettingsFragment)
			{
				activityRef.get().settingsFragment = (HangarSettingsFragment) item;
			}

			return item;
		}
	}
}
