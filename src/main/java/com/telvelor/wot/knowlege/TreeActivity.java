/*
 * Shows one nation's tank tree as a scrollable grid. Each onResume calls setViewData, which
 * inflates the layout and starts GetData. GetData works in two phases. In the background it reads
 * the visible tanks whose column falls inside a window of col_count columns, turns each grid cell
 * into pixels and builds line segments from tree_nodes and tree_lines. Afterwards it adds the tank
 * views and a CanvasView to the AbsoluteLayout, then restores the scroll offsets. Those offsets
 * are captured in onPause, written to the bundle, and read back in onCreate.
 */
package com.telvelor.wot.knowlege;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.view.MenuItem;
import com.telvelor.wot.knowlege.classes.DbProvider;
import com.telvelor.wot.knowlege.datatypes.tanks.TankLittle;
import com.telvelor.wot.knowlege.datatypes.tree.CanvasView;
import com.telvelor.wot.knowlege.datatypes.tree.Line;
import com.telvelor.wot.knowlege.datatypes.tree.tankTreePosition;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

public class TreeActivity extends _ActivityLayout {	
	/**
	 * Column spacing in density-independent units; the task multiplies it by density, so at
	 * density 2 h_step becomes round(368) = 368 px.
	 */
	public static final int horizontal_step = 184;
	/**
	 * Row spacing, scaled the same way: at density 2, v_step is 108 px.
	 */
	public static final int vertical_step = 54;
	public int h_step;
	public int v_step;
	public String nation;	
	public DisplayMetrics metrics;
	/**
	 * Only tanks with current_start_col <= x < current_start_col + col_count are queried; with the
	 * defaults that is columns 1 to 10.
	 */
	public int col_count=11;	
	public int current_start_col=1;
	/**
	 * Largest grid column and row among loaded tanks, used to size the canvas; the task only ever
	 * raises them.
	 */
	public int maxx=0;
	public int maxy=0;
	/**
	 * Scroll offsets captured in onPause and applied once the tree has been rebuilt.
	 */
	public int tree_horizontal_x=0, tree_horizontal_y=0, tree_vertical_x=0, tree_vertical_y=0;
	/**
	 * Maps tank_id to the top-left pixel of its cell; also tells the line builder whether a link's
	 * target tank was loaded.
	 */
	public HashMap<Integer, Point> coords;
	Vector<Line> lines;
	public float density;
	private GetData task;
	public tankTreePosition[] tanks;		
	/**
	 * One listener serves every tank view, because onPostExecute stores each view's tank_id as its
	 * tag.
	 */
	private View.OnClickListener tank_click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			OpenTank((Integer)(v.getTag()));
		}
	};
	/**
	 * Runs on every resume, so the layout is re-inflated and earlier tank views are discarded. A
	 * running load is cancelled without interruption, so it ends in onCancelled, which only
	 * dismisses its dialog.
	 */
	public void setViewData(){		
		setContentView(R.layout.activity_tree);
		if (task!=null) task.cancel(false);
		task=new GetData(this);
		task.execute();
	}
	/**
	 * Holds the activity weakly so a pending load does not keep a finished activity alive; the
	 * work is skipped when the reference is already cleared.
	 */
	private static class GetData extends AsyncTask<Void, Void, Void>{
		private WeakReference<TreeActivity> activity;
		private Dialog dialog;
		public GetData(TreeActivity activity){
			this.activity=new WeakReference<TreeActivity>(activity);			
		}
		@SuppressLint("UseSparseArrays")
		@Override
		protected Void doInBackground(Void... params) {			
			if (activity.get()!=null){
				// on-screen coordinates of the tanks
				activity.get().coords=new HashMap<Integer, Point>();
				activity.get().lines=new Vector<Line>();
				activity.get().metrics = new DisplayMetrics();
		        activity.get().getWindowManager().getDefaultDisplay().getMetrics(activity.get().metrics);
		        activity.get().density = activity.get().getResources().getDisplayMetrics().density;
				// grid step scaled to screen density
				activity.get().h_step=Math.round(activity.get().density*horizontal_step);
				activity.get().v_step=Math.round(activity.get().density*vertical_step);
				// tank positions from the database
				DbProvider db_provider = new DbProvider(activity.get());
				SQLiteDatabase db=db_provider.getRedableDatabase();
				String q;
				Cursor cursor;			
				// The nation is bound as a query argument; the column window bounds are appended
				// into the SQL text.
				q="SELECT x,y,tb1.tank_id as tank_id from tree_tanks_positions tb1 join tanks tb2 on (tb1.tank_id=tb2.tank_id) WHERE tb2.visible=1 and nation=? AND x>="+Integer.toString(activity.get().current_start_col)+" AND x<"+Integer.toString(activity.get().current_start_col+activity.get().col_count);
				cursor=db.rawQuery(q, new String[]{activity.get().nation});
				int i=0;
				// The array is sized from the row count and filled in cursor order, so every slot
				// is set before the loops below read it.
				activity.get().tanks=new tankTreePosition[cursor.getCount()];
				while (cursor.moveToNext()){				
					activity.get().tanks[i]=new tankTreePosition(cursor.getInt(cursor.getColumnIndex("tank_id")), cursor.getInt(cursor.getColumnIndex("x")), cursor.getInt(cursor.getColumnIndex("y")));
					i++;
				}
				cursor.close();
				db.close();
				// tank objects and tree bounds
				for (i=0; i<activity.get().tanks.length; i++){
					if (activity.get().tanks[i].x>activity.get().maxx) activity.get().maxx=activity.get().tanks[i].x;
					if (activity.get().tanks[i].y>activity.get().maxy) activity.get().maxy=activity.get().tanks[i].y;
					activity.get().tanks[i].tank=new TankLittle(activity.get().tanks[i].tank_id, activity.get());
				}
				//--формируем координаты
				for (i=0; i<activity.get().tanks.length; i++){
					// Grid positions are 1-based. For a tank at x=3, y=2 with h_step 368 and
					// v_step 108, the point is (736, 108).
					activity.get().coords.put(activity.get().tanks[i].tank_id, new Point((activity.get().tanks[i].x-1)*activity.get().h_step, (activity.get().tanks[i].y-1)*activity.get().v_step));
				}
				//--формируем линии
				Cursor cursor2;
				int id;
				int to_id;
				db=db_provider.getRedableDatabase();
				// For each loaded tank, walk its outgoing nodes; a node whose to_id has no coords
				// entry is skipped, so links leaving the column window are not drawn.
				for (i=0; i<activity.get().tanks.length; i++){
					//query
					q="SELECT id, to_id FROM tree_nodes WHERE from_id="+Integer.toString(activity.get().tanks[i].tank_id);
					cursor=db.rawQuery(q, null);
					while (cursor.moveToNext()){
						to_id=cursor.getInt(cursor.getColumnIndex("to_id"));
						id=cursor.getInt(cursor.getColumnIndex("id"));
						//query2
						if (activity.get().coords.containsKey(to_id)){
							// Segment points are stored in dp relative to a tank's cell and are
							// read in id order, which gives the path order.
							q="SELECT * FROM tree_lines WHERE node_id="+Integer.toString(id)+" ORDER BY id ASC";
							cursor2=db.rawQuery(q, null);
							int cnt=0;
							cnt=cursor2.getCount();
							Point endpoint=null;
							int ii=0;
							while(cursor2.moveToNext()){
								ii++;
								// The first point is relative to the source tank and only opens
								// the path; no line is added for it.
								if (endpoint==null){
									endpoint=new Point(
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("x")))+activity.get().coords.get(activity.get().tanks[i].tank_id).x,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("y")))+activity.get().coords.get(activity.get().tanks[i].tank_id).y
											);
								} else if (ii==cnt){
									activity.get().lines.add(new Line(endpoint,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("x")))+activity.get().coords.get(to_id).x,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("y")))+activity.get().coords.get(to_id).y,
											true));
								} else {
									// A middle point is relative to the source tank; the segment
									// is added and the point becomes the start of the next one.
									activity.get().lines.add(new Line(endpoint,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("x")))+activity.get().coords.get(activity.get().tanks[i].tank_id).x,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("y")))+activity.get().coords.get(activity.get().tanks[i].tank_id).y,
											false));
									endpoint=new Point(
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("x")))+activity.get().coords.get(activity.get().tanks[i].tank_id).x,
											Math.round(activity.get().density*cursor2.getInt(cursor2.getColumnIndex("y")))+activity.get().coords.get(activity.get().tanks[i].tank_id).y
											);
								}
							}
							cursor2.close();
						}
						//query2 end
					}
					cursor.close();
				}
				db.close();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void param) {
			// If the activity is gone or its layout lacks the tree container, only the dialog is
			// closed and nothing is added.
			if (activity.get()==null) {
				if (dialog!=null && dialog.isShowing()) dialog.dismiss();
				return;
			}
			//addView
			if (activity.get().findViewById(R.id.tree_content)==null){
				if (dialog!=null && dialog.isShowing()) dialog.dismiss();
				return;
			}
			for(int i=0; i<activity.get().tanks.length; i++){
				final RelativeLayout tank=activity.get().tanks[i].tank.getLayout(activity.get(), R.layout.tanktree_onetank_item);
				// Each tank view is 128 by 34 dp, placed at the same cell origin that was stored
				// in coords.
				int w=Math.round(128*activity.get().density);
				int h=Math.round(34*activity.get().density);
				int x=(activity.get().tanks[i].x-1)*activity.get().h_step;
				int y=(activity.get().tanks[i].y-1)*activity.get().v_step;
				final AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(w,h,x,y);				
				tank.setTag(activity.get().tanks[i].tank_id);
				tank.setOnClickListener(activity.get().tank_click);
				activity.get().runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						((AbsoluteLayout)activity.get().findViewById(R.id.tree_content)).addView(tank, params);						
					}
				});								
			}
			final Context context=activity.get();
			final Vector<Line> lines; lines=activity.get().lines;
			float density = activity.get().density;		
			final CanvasView canvas=new CanvasView(context, lines, density);
			// The canvas spans the columns from current_start_col to maxx plus 5 px; for example
			// h_step 368, maxx 4 and start 1 give 368*3+5 = 1109 px. The height covers maxy rows.
			int w=activity.get().h_step*(activity.get().maxx-activity.get().current_start_col)+5;
			int h=activity.get().v_step*activity.get().maxy;
			final AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(w, h, 0, 0);
			activity.get().runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					((AbsoluteLayout)activity.get().findViewById(R.id.tree_content)).addView(canvas, params);					
				}
			});			
			//scroll and show
			((ScrollView)activity.get().findViewById(R.id.tree_vertical)).post(new Runnable() {				
				@Override
				public void run() {
					if (activity.get()!=null){
						((ScrollView)activity.get().findViewById(R.id.tree_vertical)).scrollTo(activity.get().tree_vertical_x, activity.get().tree_vertical_y);
						((ScrollView)activity.get().findViewById(R.id.tree_vertical)).setVisibility(View.VISIBLE);					
					}
				}
			});
			((HorizontalScrollView)activity.get().findViewById(R.id.tree_horizontal)).post(new Runnable() {				
				@Override
				public void run() {
					if (activity.get()!=null){
						((HorizontalScrollView)activity.get().findViewById(R.id.tree_horizontal)).scrollTo(activity.get().tree_horizontal_x, activity.get().tree_horizontal_y);
						((HorizontalScrollView)activity.get().findViewById(R.id.tree_horizontal)).setVisibility(View.VISIBLE);
					}
				}
			});
			// The dialog is closed last, after all views have been queued.
			if (dialog.isShowing()) dialog.dismiss();		
		}
		@Override
		protected void onCancelled() {
			if (dialog!=null && dialog.isShowing()) dialog.dismiss();
		}
		@Override
		protected void onPreExecute() {
			//loading dialog
			dialog=new Dialog(activity.get(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			// A non-cancellable full-screen overlay blocks input while the background work runs.
			dialog.setCancelable(false);
			RelativeLayout dialog_view=(RelativeLayout)LayoutInflater.from(activity.get()).inflate(R.layout.loading_dialog, null);			
			((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
			((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).setBackgroundResource(R.anim.loadinganim);
			// The frame animation is started in a posted runnable, after the image view has been
			// attached.
			final AnimationDrawable mailAnimation = (AnimationDrawable)((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).getBackground();
			((ImageView)dialog_view.findViewById(R.id.loading_image_animation)).post(new Runnable() {                
				@Override
				public void run() {
					if (mailAnimation!=null) mailAnimation.start();                    
				}
			});
			dialog.setContentView(dialog_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        dialog.show();
		}		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		// Offsets are read before the views are unbound, while the scroll views still hold their
		// positions.
		tree_horizontal_x=((HorizontalScrollView)findViewById(R.id.tree_horizontal)).getScrollX();
		tree_horizontal_y=((HorizontalScrollView)findViewById(R.id.tree_horizontal)).getScrollY();
		tree_vertical_x=((ScrollView)findViewById(R.id.tree_vertical)).getScrollX();
		tree_vertical_y=((ScrollView)findViewById(R.id.tree_vertical)).getScrollY();
		unbindDrawables(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
		System.gc();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each axis pair is stored as a two-element array; onCreate reads it back only when the
		// key is present.
		outState.putIntArray("tree_horizontal", new int[]{tree_horizontal_x, tree_horizontal_y});
		outState.putIntArray("tree_vertical", new int[]{tree_vertical_x, tree_vertical_y});
	}
	@Override
	public void onResume(){
		super.onResume();
		setViewData();	
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_ACTIVITY_ID=1;
		//title
		nation=this.getIntent().getExtras().getString("nation");
		// The nation name selects the string resource for the nation's title.
		int nam_id=getResources().getIdentifier("tanklist_nation_"+nation, "string", getPackageName());
		getSupportActionBar().setTitle(""+getString(R.string.tech_tree)+(getString(R.string.tanklist_tanklistof).equals("")?"":(" "+getString(R.string.tanklist_tanklistof)))+" "+getString(nam_id));		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Restored offsets are in place before onResume starts the load, which applies them when
		// it finishes.
		if (savedInstanceState!=null){
			int[] pos;
			pos=savedInstanceState.getIntArray("tree_horizontal");
			if (pos!=null){
				tree_horizontal_x=pos[0];
				tree_horizontal_y=pos[1];
			}
			pos=savedInstanceState.getIntArray("tree_vertical");
			if (pos!=null){
				tree_vertical_x=pos[0];
				tree_vertical_y=pos[1];
			}			
		}
	}

}
