/*
 * Shows a nation's tank research tree as a scrollable grid of tank cards joined by arrow lines.
 * onResume swaps in a fresh layout and starts TreeLoadTask. Its background step reads grid
 * positions, leftover tanks and connector line points from SQLite into this activity's fields. Its
 * UI step turns those fields into absolutely positioned card views plus one ArrowView. onPause
 * records both scroll offsets and releases drawables, so each resume rebuilds the tree and scrolls
 * back to where the user was.
 */
package com.telvelor.wot.knowlege.activities.tankopedia;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.analytics.events.EventParam;
import com.telvelor.wot.knowlege.analytics.events.FirebaseLogger;
import com.telvelor.wot.knowlege.analytics.ga.GoogleAnalyticsTracker;
import com.telvelor.wot.knowlege.classes.database.DatabaseHelper;
import com.telvelor.wot.knowlege.classes.dialogs.LoadingDialog;
import com.telvelor.wot.knowlege.datatypes.tree.Arrow;
import com.telvelor.wot.knowlege.datatypes.tree.ArrowView;
import com.telvelor.wot.knowlege.datatypes.tree.TankEntry;
import com.telvelor.wot.knowlege.datatypes.tanks.Tank;
import com.telvelor.wot.knowlege.libs.image.ObbRequestHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class TreeActivity extends BaseActivity {

	/**
	 * Tanks that have a stored grid cell; their offsets are 1-based column and row numbers read
	 * from the positions table.
	 */
	public TankEntry[] tanks;
	/**
	 * Visible tanks of the nation with no stored cell; doInBackground assigns them cells in extra
	 * rows below the tree.
	 */
	public ArrayList<TankEntry> unplacedTanks;
	/**
	 * Pixel top-left of each placed tank keyed by tank id, used as the origin for connector points
	 * and to drop connectors whose target has no cell.
	 */
	public HashMap<Integer, Point> tankPositions;
	/**
	 * Grid cell size in pixels, set from 184 dp and 54 dp in doInBackground.
	 */
	public int columnWidth;
	public int rowHeight;
	/**
	 * Highest placed column, and highest row including rows added for unplaced tanks; both are
	 * reset to -1 before each load and size the arrow overlay.
	 */
	public int columnCount = 0;
	public int rowCount = 0;
	public String nation;
	/**
	 * Last scroll offsets of the horizontal and vertical scroll views, filled by onPause or
	 * restored state and applied after each load.
	 */
	public int horizontalScrollX = 0;
	public int horizontalScrollY = 0;
	public int verticalScrollX = 0;
	public int verticalScrollY = 0;
	/**
	 * Picasso built with ObbRequestHandler so card images can be served through that handler;
	 * passed to Tank.buildView.
	 */
	protected Picasso picasso;
	
	/**
	 * Straight segments built in doInBackground; each connector becomes a chain of Arrows where
	 * only the last one has the final flag set to true.
	 */
	ArrayList<Arrow> connectors;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the offsets held in the fields, which onPause refreshes from the views.
		outState.putIntArray("tree_horizontal", new int[] {horizontalScrollX, horizontalScrollY});
		outState.putIntArray("tree_vertical", new int[] {verticalScrollX, verticalScrollY});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		resultCode = 1;
		
		Bundle extras = getIntent().getExtras();
		// The nation extra filters every query in TreeLoadTask and forms the toolbar's translation
		// key.
		this.nation = extras.getString("nation");
		
		picasso = new Picasso.Builder(getBaseContext()).addRequestHandler(new ObbRequestHandler(getBaseContext())).build();

		// Each array is restored only if present; the offsets are applied later, once the tree has
		// loaded.
		if (savedInstanceState != null) {
			int savedArray[] = savedInstanceState.getIntArray("tree_horizontal");
			if (savedArray!=null) {
				horizontalScrollX = savedArray[0];
				horizontalScrollY = savedArray[1];
			}
			savedArray = savedInstanceState.getIntArray("tree_vertical");
			if (savedArray!=null) {
				verticalScrollX = savedArray[0];
				verticalScrollY = savedArray[1];
			}
		}

		GoogleAnalyticsTracker.trackScreen(this, "Tankopedia Tree");
		FirebaseLogger.logViewItemList(this, "tanks", new EventParam[] {new EventParam("mode", "tree"), new EventParam("nation", this.nation)});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	    // The toolbar home button closes the activity; other items go to BaseActivity.
	    switch (item.getItemId()) {
	        case android.R.id.home: {
	            finish();
	            break;
	        }
	        default: {
	            result = super.onOptionsItemSelected(item);
	            break;
	        }
	    }
	    return result;
	}
	
	private View.OnClickListener tankClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the tank id that onPostExecute sets on each card.
			openTankById((Integer)v.getTag());
		}
		
	};
	
    public void finishWithResult()
    {
		// Runs on every onResume, so each resume inflates a new layout and reloads the whole tree
		// from the database.
		setContentView(R.layout.activity_tree);
		setupToolbar(getText(R.string.tankopedia), translate("nations/"+this.nation, getBaseContext())+". "+getString(R.string.tech_tree), false);
		new TreeLoadTask(this).execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Offsets are read before drawables are unbound so the next load can scroll back to them.
		horizontalScrollX = ((HorizontalScrollView)findViewById(R.id.tree_horizontal)).getScrollX();
		horizontalScrollY = ((HorizontalScrollView)findViewById(R.id.tree_horizontal)).getScrollY();
		verticalScrollX = ((ScrollView)findViewById(R.id.tree_vertical)).getScrollX();
		verticalScrollY = ((ScrollView)findViewById(R.id.tree_vertical)).getScrollY();

		// Releases drawables of the whole content tree, since onResume inflates and fills a new
		// one.
		View view = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
		unbindDrawables(view);
		System.gc();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		finishWithResult();
	}

	// Loads the tree from the database and places the tanks and connectors on the screen
	private static class TreeLoadTask extends AsyncTask<Void, Integer, Void>
	{
	
		/**
		 * Weak so the activity can be collected while the queries run; each step re-reads it, and
		 * the start of doInBackground and onPostExecute return early when it is null.
		 */
		private WeakReference<TreeActivity> activityRef;
		private LoadingDialog dialog;
	       
		public TreeLoadTask(TreeActivity context)
		{
			this.activityRef = new WeakReference<>(context);
		}
       
		@Override
		protected void onPreExecute() {
			// Fullscreen translucent loading dialog, shown until onPostExecute dismisses it.
			dialog = new LoadingDialog(this.activityRef.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.showLoading();
		}
		
		@Override
		@SuppressLint("UseSparseArrays")
		protected Void doInBackground(Void... unused) {
	            
			if (activityRef.get()==null) {
				return null;
			}
			
			activityRef.get().tankPositions = new HashMap<Integer, Point>();
			activityRef.get().connectors = new ArrayList<Arrow>();
			// Example: at density 2.0 a column is 368 px and a row 108 px.
			activityRef.get().columnWidth = Math.round(184*activityRef.get().getDensity());
			activityRef.get().rowHeight = Math.round(54*activityRef.get().getDensity()); 
			// Collects one "tank_id <> N" clause per placed tank so the second query returns only
			// tanks without a cell.
			ArrayList<String> filters = new ArrayList<String>();
			activityRef.get().unplacedTanks = new ArrayList<TankEntry>(); 
			
			SQLiteDatabase db = new DatabaseHelper(activityRef.get()).getReadableDatabase();
			// Placed tanks: visible tanks of this nation that have a row in the positions table,
			// with their grid column and row.
			Cursor cursor = db.rawQuery(
					"SELECT x,y, tb2.tank_id, tb2.tank_slug "+
					"from tree_tanks_positions tb1 "+
					"join tanks tb2 on (tb1.tank_slug=tb2.tank_slug) "+
					"WHERE tb2.visible=1 and nation=?",
					new String[] {String.valueOf(activityRef.get().nation)}
					);
			
			// The array is sized from the cursor's row count and filled by index i in cursor
			// order.
			activityRef.get().tanks = new TankEntry[cursor.getCount()];
			int i=0;
			while (cursor.moveToNext()) {
				activityRef.get().tanks[i] = new TankEntry(
						cursor.getString(cursor.getColumnIndex("tank_slug")),
						cursor.getInt(cursor.getColumnIndex("tank_id")),
						cursor.getInt(cursor.getColumnIndex("x")),
						cursor.getInt(cursor.getColumnIndex("y"))
						);
				
				filters.add("tank_id <> "+Integer.toString(cursor.getInt(cursor.getColumnIndex("tank_id"))));
				++i;
			}
			cursor.close();
			
			// Example: placed ids 10 and 12 add " AND tank_id <> 10 AND tank_id <> 12"; with none
			// placed no suffix is added and every visible tank of the nation is returned, lowest
			// tier first.
			cursor = db.rawQuery(
					"SELECT tank_id, tank_slug "+
					"from tanks "+
					"WHERE visible=1 and tank_nation=?"+(filters.isEmpty() ? "" : " AND "+join(filters, " AND "))+" "+
					"ORDER BY tank_level ASC",
					new String[] {String.valueOf(activityRef.get().nation)}
					);
			
			while (cursor.moveToNext()) {
				activityRef.get().unplacedTanks.add(new TankEntry(
						cursor.getString(cursor.getColumnIndex("tank_slug")),
						cursor.getInt(cursor.getColumnIndex("tank_id"))
						));
			}
			cursor.close();
			
			// Starting at -1 lets the maxima come from real offsets; with no placed tanks both
			// stay -1.
			activityRef.get().columnCount = -1;
			activityRef.get().rowCount = -1;
			for (i=0; i<activityRef.get().tanks.length; i++) {
				if (activityRef.get().tanks[i].offsetX>activityRef.get().columnCount) {
					activityRef.get().columnCount =  activityRef.get().tanks[i].offsetX;
				}
				if (activityRef.get().tanks[i].offsetY>activityRef.get().rowCount) {
					activityRef.get().rowCount =  activityRef.get().tanks[i].offsetY;
				}
				// Builds the full Tank from the still-open database for use in the card views.
				activityRef.get().tanks[i].tank = new Tank(activityRef.get().tanks[i].tankId, db, activityRef.get().getBaseContext());
			}

			// Unplaced tanks start one row below the lowest placed row at column 2; when the next
			// column would equal columnCount the row wraps. Example: with columnCount 5 and
			// rowCount 4, tanks fill columns 2, 3 and 4 of row 5, then continue at column 2 of row
			// 6.
			int addX = 2;
			int addY = activityRef.get().rowCount+1;
			
			boolean firstTank = true;
			for (TankEntry entry:activityRef.get().unplacedTanks) {
				// The first unplaced tank raises rowCount by one so the overlay height covers the
				// new row; an empty list leaves it unchanged.
				if (firstTank==true) {
					firstTank = false;
					activityRef.get().rowCount++;
				}
				entry.offsetX = addX;
				entry.offsetY = addY;
				entry.tank = new Tank(entry.tankId, db, activityRef.get().getBaseContext());
				addX++;
				
				if (addX==activityRef.get().columnCount) {
					addX=2;
					activityRef.get().rowCount++;
					addY=activityRef.get().rowCount;
				}
				
			}
			
			// Calculating the tanks position
			for (i=0; i<activityRef.get().tanks.length; i++) {
				// Offsets are 1-based, so column 1, row 1 maps to pixel (0,0); with a 368 by 108
				// cell, offsets (3,2) give (736,108). Unplaced tanks are not stored here, so they
				// never end a connector.
				activityRef.get().tankPositions.put(
						activityRef.get().tanks[i].tankId,
						new Point(
							(activityRef.get().tanks[i].offsetX-1)*activityRef.get().columnWidth,
							(activityRef.get().tanks[i].offsetY-1)*activityRef.get().rowHeight
						)
					);
			}
			
			// Preparing the connectors
			for (i=0; i<activityRef.get().tanks.length; i++) {
				// Each row is one outgoing edge from this tank to a tank matched by slug; its id
				// keys the line points.
				Cursor mainCursor = db.rawQuery(
						"SELECT id, tb2.tank_id as to_id "+
						"FROM tree_nodes tb1 "+
						"JOIN tanks tb2 "+
						"on (tb1.to_slug = tb2.tank_slug) "+
						"WHERE from_slug=?",
						new String[] {String.valueOf(activityRef.get().tanks[i].name)}
						);
				while (mainCursor.moveToNext()) {
					int toTankId = mainCursor.getInt(mainCursor.getColumnIndex("to_id"));
					int nodeId = mainCursor.getInt(mainCursor.getColumnIndex("id"));
					// Checking if the "to_slug" is possible to draw
					if (activityRef.get().tankPositions.containsKey(toTankId)==false) {
						// A connector whose target has no grid cell is skipped, because its last
						// point is placed relative to that target.
						continue;
					}
					// Line points of this edge in id order.
					Cursor nodesCursor = db.rawQuery(
							"SELECT * "+
							"FROM tree_lines "+
							"WHERE node_id="+Integer.toString(nodeId)+" "+
							"ORDER BY id ASC",
							null
							);
					// Processing the line points: the first one is the start, every next one adds a segment, the last one ends at the target tank
					int totalRows = nodesCursor.getCount();
					// currentRow is 1-based to match totalRows. The first point only sets the
					// start, so a single point yields no Arrow. Example: points A, B, C give A to
					// B (not final) and B to C (final); A and B are relative to the source tank, C
					// to the target.
					int currentRow=1; Point startingPoint = null;
					while (nodesCursor.moveToNext()) {
						// Checking if it is the first point
						if (startingPoint==null) {
							// Stored dp offsets are scaled by density and added to the source
							// tank's pixel origin.
							startingPoint = new Point(
								Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("x"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).x,
								Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("y"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).y
								);
						} else if (currentRow==totalRows) {
							// The last point is relative to the target tank
							activityRef.get().connectors.add(
								new Arrow(startingPoint,
									Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("x"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(toTankId).x,
									Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("y"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(toTankId).y, true
									)
								);
						} else {
							// An intermediate point ends one segment and becomes the start of the
							// next.
							activityRef.get().connectors.add(
								new Arrow(startingPoint,
									Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("x"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).x,
									Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("y"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).y, false
									)
								);
							// Preparing the next arrow
							startingPoint = new Point(
								Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("x"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).x,
								Math.round(nodesCursor.getInt(nodesCursor.getColumnIndex("y"))*activityRef.get().getDensity())+activityRef.get().tankPositions.get(activityRef.get().tanks[i].tankId).y
								);
						}
						++currentRow;
					}
					nodesCursor.close();
				}
				mainCursor.close();
			}
			
			// Closed only after every Tank and cursor is done, since the Tank constructors read
			// from it.
			db.close();
			
			return null;
		}
       
		@Override
		protected void onPostExecute(Void unused) {
			
			// Checking if the users jumped off in the middle of the operation
			if (activityRef.get()==null) {
				// Activity gone: only the dialog is cleaned up.
				if (dialog!=null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				return;
			}
			
			// The current layout has no tree_content container, so there is nothing to fill; the
			// dialog is dismissed and the load ends.
			if (activityRef.get().findViewById(R.id.tree_content)==null) {
				if (dialog!=null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				return;
			}
			
			// Cards are 128 by 34 dp at the same pixel origin stored in tankPositions, so
			// connector points line up with them; this method already runs on the UI thread, so
			// runOnUiThread adds each view at once.
			for (int i=0; i<activityRef.get().tanks.length; i++) {
				final RelativeLayout tankView = activityRef.get().tanks[i].tank.buildView(activityRef.get(), R.layout.tanktree_onetank_item, activityRef.get().picasso);
				final AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					Math.round(128*activityRef.get().getDensity()),
					Math.round(34*activityRef.get().getDensity()),
					(activityRef.get().tanks[i].offsetX-1)*activityRef.get().columnWidth,
					(activityRef.get().tanks[i].offsetY-1)*activityRef.get().rowHeight
					);
				// The tank id goes into the tag for tankClickListener.
				tankView.setTag(activityRef.get().tanks[i].tankId);
				tankView.setOnClickListener(activityRef.get().tankClickListener);
				
				// Adding the object to the screen
				activityRef.get().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		        		((AbsoluteLayout)activityRef.get().findViewById(R.id.tree_content)).addView(tankView, layoutParams);
		            }
		        });
			}
			
			// Adding the unassigned tanks as well
			for (TankEntry entry:activityRef.get().unplacedTanks) {
				// Unplaced tanks get the same card size and click handling at the cells chosen in
				// doInBackground.
				final RelativeLayout tankView = entry.tank.buildView(activityRef.get(), R.layout.tanktree_onetank_item, activityRef.get().picasso);
				final AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
					Math.round(128*activityRef.get().getDensity()),
					Math.round(34*activityRef.get().getDensity()),
					(entry.offsetX-1)*activityRef.get().columnWidth,
					(entry.offsetY-1)*activityRef.get().rowHeight
					);
				tankView.setTag(entry.tankId);
				tankView.setOnClickListener(activityRef.get().tankClickListener);
				
				// Adding the object to the screen
				activityRef.get().runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		        		((AbsoluteLayout)activityRef.get().findViewById(R.id.tree_content)).addView(tankView, layoutParams);
		            }
		        });
			}
			
			// Adding the arrow connectors
			final ArrowView arrowView = new ArrowView(activityRef.get(), activityRef.get().connectors, activityRef.get().getDensity()); 
			// Example: with columnCount 5, columnWidth 368, rowCount 6 and rowHeight 108 the
			// overlay is 1477 by 648 px, from the origin to just past the left edge of the last
			// column.
			final AbsoluteLayout.LayoutParams pArrowView = new AbsoluteLayout.LayoutParams((activityRef.get().columnCount-1)*activityRef.get().columnWidth+5, activityRef.get().rowCount*activityRef.get().rowHeight, 0, 0);
			activityRef.get().runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	        		((AbsoluteLayout)activityRef.get().findViewById(R.id.tree_content)).addView(arrowView, pArrowView);
	            }
	        });
			
			// post defers scrolling until the scroll view has laid out the new children, so the
			// saved offset can be reached; the view is made visible only after it is scrolled.
			activityRef.get().findViewById(R.id.tree_vertical).post(new Runnable() {
			    public void run() {
			    	if (activityRef.get()!=null) {
			    		((ScrollView)activityRef.get().findViewById(R.id.tree_vertical)).scrollTo(activityRef.get().verticalScrollX, activityRef.get().verticalScrollY);
			    		activityRef.get().findViewById(R.id.tree_vertical).setVisibility(View.VISIBLE);
			    	}
			    }
			});
			activityRef.get().findViewById(R.id.tree_horizontal).post(new Runnable() {
			    public void run() {
			    	if (activityRef.get()!=null) {
			    		((HorizontalScrollView)activityRef.get().findViewById(R.id.tree_horizontal)).scrollTo(activityRef.get().horizontalScrollX, activityRef.get().horizontalScrollY);
				    	activityRef.get().findViewById(R.id.tree_horizontal).setVisibility(View.VISIBLE);
			    	}
			    }
			});
			
			// Closes the dialog shown in onPreExecute once every view has been added.
			if (dialog.isShowing()) { dialog.dismiss(); }
		}
	}

}
