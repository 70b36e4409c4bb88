/*
 * A RecyclerView adapter that shows one row per Skill: its name, its description rendered from
 * HTML, and an icon loaded from the app's assets with Picasso. onCreateViewHolder and
 * onBindViewHolder only delegate to createHolder and bindHolder. The skill list is kept by
 * reference, not copied.
 */
package com.telvelor.wot.knowlege.activities.skills.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.activities.skills.model.Skill;
import com.telvelor.wot.knowlege.libs.image.BitmapScaler;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SkillAdapter
        extends RecyclerView.Adapter {
    private ArrayList<Skill> skills;
    private Context context;

    public SkillAdapter(ArrayList<Skill> arrayList, Context context) {
        this.skills = arrayList;
        this.context = context;
    }

    public SkillViewHolder createHolder(ViewGroup viewGroup, int n) {
        // attachToRoot is false because RecyclerView attaches each row view itself.
        return new SkillViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.skills_skill_item, viewGroup, false));
    }

    public void bindHolder(final SkillViewHolder skillViewHolder, int n) {
        Skill skill = this.skills.get(n);
        skillViewHolder.nameView.setText(skill.name);
        skillViewHolder.descrView.setText(BaseActivity.htmlToSpanned(skill.description));
        // The icon box is set to 52 times the factor that clampDensity returns for 3.0 and this
        // context; a factor of 2.0 gives Math.round(104.0) = 104 pixels on each side.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)skillViewHolder.skillImage.getLayoutParams();
        float f = BitmapScaler.clampDensity(3.0f, this.context);
        layoutParams.width = Math.round(52.0f * f);
        layoutParams.height = Math.round(f * 52.0f);
        // The prefix makes Picasso read the icon from the APK assets, so iconPath must be a path
        // relative to the assets folder.
        Picasso.with(this.context).load("file:///android_asset/" + skill.iconPath).transform(new ScaleTransformation(this.context, 3.0f)).into(skillViewHolder.skillImage, new Callback(){

            @Override
            public void onSuccess() {
                // Rows are recycled, so a success has to restore visibility that an earlier failed
                // load may have hidden.
                skillViewHolder.skillImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // INVISIBLE keeps the icon's space, so a failed load does not shift the text.
                skillViewHolder.skillImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.skills.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
        // The cast holds because onCreateViewHolder only ever creates SkillViewHolder instances.
        this.bindHolder((SkillViewHolder)viewHolder, n);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
        return this.createHolder(viewGroup, n);
    }

    public static class SkillViewHolder
            extends RecyclerView.ViewHolder {
        public ImageView skillImage;
        public TextView nameView;
        public TextView descrView;

        public SkillViewHolder(View view) {
            super(view);
            this.skillImage = (ImageView)view.findViewById(R.id.tankman_skill_image);
            this.nameView = (TextView)view.findViewById(R.id.tankman_skill_name);
            this.descrView = (TextView)view.findViewById(R.id.tankman_skill_descr);
        }
    }

}
