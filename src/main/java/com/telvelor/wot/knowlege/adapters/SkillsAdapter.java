/*
 * Shows a mixed list of tankman header rows and skill rows from a caller-supplied Vector of
 * SkillsItem, choosing the layout by each item's type field (0 for a tankman, 1 for a skill).
 * Reporting two view types makes the list recycle a view only into a row of the same type, so the
 * ViewHolder kept in the view's tag always has the fields that type needs. getSkillPosition
 * supports searching by returning the first matching row index. Images are decoded from assets
 * through _ActivityLayout.getBitmapFromAsset each time a row is bound.
 */
package com.telvelor.wot.knowlege.adapters;

import android.app.Activity;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege._ActivityLayout;
import com.telvelor.wot.knowlege.datatypes.skills.SkillsItem;

import java.util.Vector;

public class SkillsAdapter extends BaseAdapter {

	/**
	 * The constructor keeps the caller's Vector itself, so the adapter and its caller share the
	 * same list object.
	 */
	private Vector<SkillsItem> DataList;
	private Activity activity;

	AssetManager assetManager;

	/**
	 * Case-insensitive substring search: for the query "fire", a skill row named "Firefighting"
	 * matches. Type 0 rows compare tankman.name and type 1 rows compare skill.name, while other
	 * types never match. Returns the first matching index, or -1 when nothing matches.
	 */
	public int getSkillPosition(String name) {

		for (int z = 0; z < DataList.size(); z++) {
			if ((DataList.get(z).type == 0 && DataList.get(z).tankman.name
					.toLowerCase().contains(name.toLowerCase())) || (DataList.get(z).type == 1 && DataList.get(z).skill.name.toLowerCase().contains(name.toLowerCase()))) {
				return z;
			}
		}

		return -1;
	}

	public SkillsAdapter(Vector<SkillsItem> DataList, Activity activity) {
		this.DataList = DataList;
		this.activity = activity;
		assetManager = activity.getAssets();
	}

	@Override
	public int getCount() {
		return DataList.size();
	}

	@Override
	public Object getItem(int position) {
		return DataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return; each item's type
		// has to be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return DataList.get(position).type;
	}

	static class ViewHolder {
		TextView tankmen_name;
		TextView skill_name;
		TextView skill_descr;
		ImageView skill_image;
		ImageView tankmen_image;
		RelativeLayout tankman_image_conteiner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		int type = getItemViewType(position);

		// Only the fields for this row's type are filled, and the others stay null; this works
		// because recycled views are handed back only to rows of the same type.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = (RelativeLayout) LayoutInflater.from(
						activity.getBaseContext()).inflate(
						R.layout.skills_tankman_item, null);
				holder.tankmen_name = (TextView) convertView
						.findViewById(R.id.one_man_name);
				holder.tankmen_image = (ImageView) convertView
						.findViewById(R.id.one_man_image);
				holder.tankman_image_conteiner = (RelativeLayout) convertView
						.findViewById(R.id.one_tankmen_cimage_container);
				break;
			case 1:
				convertView = (RelativeLayout) LayoutInflater.from(
						activity.getBaseContext()).inflate(
						R.layout.skills_skill_item, null);
				holder.skill_name = (TextView) convertView
						.findViewById(R.id.tankman_skill_name);
				holder.skill_descr = (TextView) convertView
						.findViewById(R.id.tankman_skill_descr);
				holder.skill_image = (ImageView) convertView
						.findViewById(R.id.tankman_skill_image);
				break;
			}
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		switch (type) {
		case 0:
			holder.tankmen_name.setText(DataList.get(position).tankman.name);
			// A man_id of 0 hides the whole image container with INVISIBLE, so the row keeps its
			// height and the name stays aligned.
			if (DataList.get(position).tankman.man_id == 0) {
				holder.tankman_image_conteiner
						.setVisibility(RelativeLayout.INVISIBLE);
			} else {
				holder.tankman_image_conteiner
						.setVisibility(RelativeLayout.VISIBLE);
				try {
					holder.tankmen_image.setImageBitmap(_ActivityLayout
							.getBitmapFromAsset(DataList.get(position).tankman.image_path,  activity.getBaseContext()));
					holder.tankmen_image.setVisibility(ImageView.VISIBLE);
				} catch (Exception e) {
					// If the asset cannot be loaded, only the image is removed with GONE, while
					// its container stays visible.
					holder.tankmen_image.setVisibility(ImageView.GONE);
				}
			}
			break;
		case 1:
			holder.skill_name.setText(DataList.get(position).skill.name);
			// Skill descriptions are stored as HTML, so markup such as bold text is rendered
			// rather than shown literally.
			Spanned txt = Html.fromHtml(DataList.get(position).skill.descr);
			holder.skill_descr.setText(txt);
			try {
				holder.skill_image.setImageBitmap(_ActivityLayout
						.getBitmapFromAsset(DataList.get(position).skill.image, activity.getBaseContext()));
				holder.skill_image.setVisibility(ImageView.VISIBLE);
			} catch (Exception e) {
				// INVISIBLE rather than GONE keeps the image slot's space, so descriptions line up
				// whether or not the picture loads.
				holder.skill_image.setVisibility(ImageView.INVISIBLE);
			}
			break;
		}

		return convertView;
	}
}
