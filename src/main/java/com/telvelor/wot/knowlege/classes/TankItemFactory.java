/*
 * Builds the RelativeLayout tiles shown for a tank's modules, camouflage, shells and equipment.
 * Each builder inflates a fresh item layout with no parent, fills its child views and returns the
 * root for the caller to add. The chassis, engine, gun, radio and turret builders share
 * tank_module_item and the same steps: id, title, isCurrent tag, module icon, level icon, then
 * experience and price slots that hide at zero. The camouflage, shell and device tiles load their
 * images through Picasso and set the image view's visibility in the load callbacks. The two add
 * tiles decode a drawable scaled by 3 through BitmapScaler.
 */
package com.telvelor.wot.knowlege.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.datatypes.Camouflage;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Artefact;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ArtefactPreview;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Chassis;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Engine;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Gun;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.Radio;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.ShellInfo;
import com.telvelor.wot.knowlege.datatypes.tanks.equipment.TurretInfo;
import com.telvelor.wot.knowlege.libs.image.BitmapScaler;
import com.telvelor.wot.knowlege.libs.image.ScaleTransformation;

public class TankItemFactory
{
    /**
     * Placeholder tile for adding a device: tank_device_item with the gold-removal marker hidden
     * and the add_device drawable. The drawable is decoded through BitmapScaler with factor 3
     * during this call, unlike the Picasso-loaded tiles.
     */
    public static RelativeLayout createAddDeviceView(Context context)
    {
        // Inflating with a null root skips the XML layout_ attributes of the root, so the caller
        // supplies layout params when adding the tile.
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_device_item, null);
        layout.findViewById(R.id.equp_remove_gold).setVisibility(View.GONE);
        ((ImageView)layout.findViewById(R.id.equp_image)).setImageBitmap(BitmapScaler.loadScaledBitmap(R.drawable.add_device, 3.0F, context));
        return layout;
    }

    /**
     * Chassis tile with its title shown; delegates with simple set to false.
     */
    public static RelativeLayout createTankModuleView(Context context, int moduleId, Chassis chassis, int isCurrent)
    {
        return createTankModuleView(context, moduleId, chassis, isCurrent, false);
    }

    /**
     * Callers can find the tile by moduleId and read isCurrent back from the tag; simple hides
     * only the title text.
     */
    public static RelativeLayout createTankModuleView(Context context, int moduleId, Chassis chassis, int isCurrent, boolean simple)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        layout.setId(moduleId);
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(chassis.name);
        // The tag holds an Integer, so getTag() must be cast to Integer to read isCurrent.
        layout.setTag(Integer.valueOf(isCurrent));
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.chassis);
        // getIdentifier builds the drawable name from the level, so level 6 looks up level6; it
        // returns 0 when no drawable has that name.
        int res = context.getResources().getIdentifier("level" + Integer.toString(chassis.level), "drawable", context.getPackageName());
        ((ImageView)layout.findViewById(R.id.tank_module_level)).setImageResource(res);
        // A zero unlock xp or price hides that slot.
        if (chassis.experience == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(chassis.experience));
        }
        // Price is formatted by BaseActivity.formatInt, while the experience above is shown with
        // plain Integer.toString.
        if (chassis.price == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(chassis.price));
        }
        // simple hides the title alone and leaves the other views as set above.
        if (simple)
        {
            layout.findViewById(R.id.tank_module_title).setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Engine tile with its title shown; delegates with simple set to false.
     */
    public static RelativeLayout createEngineModuleView(Context context, int moduleId, Engine engine, int isCurrent)
    {
        return createEngineModuleView(context, moduleId, engine, isCurrent, false);
    }

    /**
     * Same tile as the chassis one, filled from the engine's name, level, experience and price.
     */
    public static RelativeLayout createEngineModuleView(Context context, int moduleId, Engine engine, int isCurrent, boolean simple)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        // The root's id becomes moduleId, so a container can look the tile up by module.
        layout.setId(moduleId);
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(engine.name);
        layout.setTag(Integer.valueOf(isCurrent));
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.engine);
        // Same level lookup; an engine of level 9 gives level9.
        int res = context.getResources().getIdentifier("level" + Integer.toString(engine.level), "drawable", context.getPackageName());
        ((ImageView)layout.findViewById(R.id.tank_module_level)).setImageResource(res);
        // Zero experience hides both the number and the experience icon; otherwise the raw number
        // is shown.
        if (engine.experience == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(engine.experience));
        }
        // Zero price hides the price text and its icon; otherwise the price goes through
        // formatInt.
        if (engine.price == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(engine.price));
        }
        // As with the chassis, simple removes only the title.
        if (simple)
        {
            layout.findViewById(R.id.tank_module_title).setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Gun tile with its title shown; delegates with simple set to false.
     */
    public static RelativeLayout createGunModuleView(Context context, final int moduleId, Gun gun, int isCurrent)
    {
        return createGunModuleView(context, moduleId, gun, isCurrent, false);
    }

    /**
     * Same tile, filled from the gun's name, level, experience and price.
     */
    public static RelativeLayout createGunModuleView(Context context, final int moduleId, Gun gun, int isCurrent, boolean simple)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        // The tile's id is moduleId, and its tag is the boxed isCurrent value set below.
        layout.setId(moduleId);
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(gun.name);
        layout.setTag(Integer.valueOf(isCurrent));
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.gun);
        // A gun of level 10 looks up the drawable level10.
        int res = context.getResources().getIdentifier("level" + Integer.toString(gun.level), "drawable", context.getPackageName());
        ((ImageView)layout.findViewById(R.id.tank_module_level)).setImageResource(res);
        // A zero experience cost hides the experience slot, text and icon together.
        if (gun.experience == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(gun.experience));
        }
        // A zero price hides the price slot; a non-zero price is shown formatted.
        if (gun.price == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(gun.price));
        }
        // simple hides only the gun's name.
        if (simple)
        {
            layout.findViewById(R.id.tank_module_title).setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Radio tile with its title shown; delegates with simple set to false.
     */
    public static RelativeLayout createRadioModuleView(Context context, int moduleId, Radio radio, int isCurrent)
    {
        return createRadioModuleView(context, moduleId, radio, isCurrent, false);
    }

    /**
     * Same tile, filled from the radio's name, level, experience and price.
     */
    public static RelativeLayout createRadioModuleView(Context context, int moduleId, Radio radio, int isCurrent, boolean simple)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        // Id and tag follow the same pattern as the other module tiles.
        layout.setId(moduleId);
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(radio.name);
        layout.setTag(Integer.valueOf(isCurrent));
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.radio);
        // The level icon is looked up by name, so a radio of level 4 gives level4.
        int res = context.getResources().getIdentifier("level" + Integer.toString(radio.level), "drawable", context.getPackageName());
        ((ImageView)layout.findViewById(R.id.tank_module_level)).setImageResource(res);
        // Zero experience hides the experience text and icon.
        if (radio.experience == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(radio.experience));
        }
        // Zero price hides the price text and icon; otherwise formatInt is used.
        if (radio.price == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(radio.price));
        }
        // simple hides only the title.
        if (simple)
        {
            layout.findViewById(R.id.tank_module_title).setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Turret tile with its title shown; delegates with simple set to false.
     */
    public static RelativeLayout createTurretModuleView(Context context, int moduleId, TurretInfo turret, int isCurrent)
    {
        return createTurretModuleView(context, moduleId, turret, isCurrent, false);
    }

    /**
     * Same tile, filled from the turret's name, level, experience and price.
     */
    public static RelativeLayout createTurretModuleView(Context context, int moduleId, TurretInfo turret, int isCurrent, boolean simple)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        // Id and isCurrent tag are set as for the other module tiles.
        layout.setId(moduleId);
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(turret.name);
        layout.setTag(Integer.valueOf(isCurrent));
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.turret);
        // A turret of level 7 looks up level7.
        int res = context.getResources().getIdentifier("level" + Integer.toString(turret.level), "drawable", context.getPackageName());
        ((ImageView)layout.findViewById(R.id.tank_module_level)).setImageResource(res);
        // Zero experience hides both experience views.
        if (turret.experience == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_exp_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_expcost)).setText(Integer.toString(turret.experience));
        }
        // Zero price hides both price views.
        if (turret.price == 0)
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setVisibility(View.GONE);
            ((ImageView)layout.findViewById(R.id.tank_module_price_image)).setVisibility(View.GONE);
        }
        else
        {
            ((TextView)layout.findViewById(R.id.tank_module_price)).setText(BaseActivity.formatInt(turret.price));
        }
        // simple hides only the title.
        if (simple)
        {
            layout.findViewById(R.id.tank_module_title).setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Both camouflage images go through loader. Each image view's visibility is set by its
     * callback: VISIBLE in onSuccess(), GONE in onError().
     */
    public static RelativeLayout createCamouflageView(Context context, Camouflage camo, Picasso loader)
    {
        // Declared final so the two anonymous callbacks can reach the tile after this method
        // returns.
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.camuflage_module_item, null);
        // Picasso loads asynchronously, so the tile is returned before either image arrives; a
        // failed tank color load hides that view.
        loader.load(camo.tankColor.toUrl()).into((ImageView)layout.findViewById(R.id.camufage_tank_color), new Callback()
        {
            @Override
            public void onSuccess()
            {
                layout.findViewById(R.id.camufage_tank_color).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {
                layout.findViewById(R.id.camufage_tank_color).setVisibility(View.GONE);
            }
        });
        // The camouflage image loads on its own, so one image can fail while the other still
        // shows.
        loader.load(camo.image.toUrl()).into((ImageView)layout.findViewById(R.id.camufage_image), new Callback()
        {
            @Override
            public void onSuccess()
            {
                layout.findViewById(R.id.camufage_image).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {
                layout.findViewById(R.id.camufage_image).setVisibility(View.GONE);
            }
        });
        // The image views still change visibility later, when their loads finish.
        return layout;
    }

    /**
     * Shell tile from shell_item: an image from the assets shells folder, the short type name,
     * damage, piercing, caliber and full name.
     */
    public static RelativeLayout createShellView(Context context, ShellInfo shell)
    {
        // Every view id used below, including tank_module_title, must exist in shell_item, because
        // each findViewById result is used without a null check.
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.shell_item, null);
        // Uses the shared instance from Picasso.with(context) rather than a passed-in loader; the
        // asset path is the shells folder plus shell.imagePath.
        Picasso.with(context).load("file:///android_asset/shells/" + shell.imagePath).into((ImageView)layout.findViewById(R.id.shell_image), new Callback()
        {
            @Override
            public void onSuccess()
            {
                layout.findViewById(R.id.shell_image).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {
                // A failed load hides the shell image; the text fields are filled either way.
                layout.findViewById(R.id.shell_image).setVisibility(View.GONE);
            }
        });
        // The short name is looked up by name, e.g. type "k1" gives shell_short_k1. If no such
        // string exists, getString throws Resources.NotFoundException. Damage and piercing carry
        // their short labels, and the caliber is followed by a double quote.
        int nameId = context.getResources().getIdentifier("shell_short_" + shell.type, "string", context.getPackageName());
        ((TextView)layout.findViewById(R.id.shell_name)).setText(context.getResources().getString(nameId));
        ((TextView)layout.findViewById(R.id.shell_damage)).setText(context.getResources().getString(R.string.shell_damage_short) + " " + BaseActivity.formatInt(shell.damage));
        ((TextView)layout.findViewById(R.id.shell_pierc)).setText(context.getResources().getString(R.string.shell_pierc_short) + " " + BaseActivity.formatRoundedFloat(Float.valueOf(shell.piercing)));
        ((TextView)layout.findViewById(R.id.shell_caliber)).setText(BaseActivity.formatRoundedFloat(Float.valueOf(shell.caliber)) + "\"");
        ((TextView)layout.findViewById(R.id.tank_module_title)).setText(shell.name);
        return layout;
    }

    /**
     * The artefact comes before the context here, unlike the module builders.
     */
    public static RelativeLayout createDeviceView(Artefact equipment, Context context)
    {
        // Declared final so the load callbacks can reach the tile.
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_device_item, null);
        // The gold-removal marker shows only for devices that are not freely removable.
        if (equipment.removable)
        {
            layout.findViewById(R.id.equp_remove_gold).setVisibility(View.GONE);
        }
        else
        {
            layout.findViewById(R.id.equp_remove_gold).setVisibility(View.VISIBLE);
        }
        // Equipment textures come from assets and are scaled by 3 through ScaleTransformation.
        // onSuccess() shows the image view and onError() hides it.
        Picasso.with(context).load("file:///android_asset/" + equipment.imagePath).transform(new ScaleTransformation(context, 3.0F)).into((ImageView)layout.findViewById(R.id.equp_image), new Callback()
        {
            @Override
            public void onSuccess()
            {
                layout.findViewById(R.id.equp_image).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {
                layout.findViewById(R.id.equp_image).setVisibility(View.GONE);
            }
        });
        return layout;
    }

    /**
     * Preview tile for an ArtefactPreview. Images load the same way as in createDeviceView, but
     * the gold-removal marker is always hidden.
     */
    public static RelativeLayout createEquipmentView(ArtefactPreview arte, Context context)
    {
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_device_item, null);
        layout.findViewById(R.id.equp_remove_gold).setVisibility(View.GONE);
        // The image path is the assets root plus imagePath, scaled by 3; a failed load hides the
        // image view.
        Picasso.with(context).load("file:///android_asset/" + arte.imagePath).transform(new ScaleTransformation(context, 3.0F)).into((ImageView)layout.findViewById(R.id.equp_image), new Callback()
        {
            @Override
            public void onSuccess()
            {
                layout.findViewById(R.id.equp_image).setVisibility(View.VISIBLE);
            }

            @Override
            public void onError()
            {
                layout.findViewById(R.id.equp_image).setVisibility(View.GONE);
            }
        });
        return layout;
    }

    /**
     * Same as createAddDeviceView, but showing the add_equip drawable.
     */
    public static RelativeLayout createAddEquipmentView(Context context)
    {
        final RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_device_item, null);
        layout.findViewById(R.id.equp_remove_gold).setVisibility(View.GONE);
        ((ImageView)layout.findViewById(R.id.equp_image)).setImageBitmap(BitmapScaler.loadScaledBitmap(R.drawable.add_equip, 3.0F, context));
        return layout;
    }

    /**
     * Module tile for the no-camouflage choice. It hides the level, experience, price and their
     * icons, shows the nocamo drawable and adds a centered text label. The title view is left as
     * inflated.
     */
    public static RelativeLayout createWithoutCamoView(Context context)
    {
        RelativeLayout layout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.tank_module_item, null);
        layout.findViewById(R.id.tank_module_level).setVisibility(View.GONE);
        layout.findViewById(R.id.tank_module_expcost).setVisibility(View.GONE);
        layout.findViewById(R.id.tank_module_exp_image).setVisibility(View.GONE);
        layout.findViewById(R.id.tank_module_price).setVisibility(View.GONE);
        layout.findViewById(R.id.tank_module_price_image).setVisibility(View.GONE);
        ((ImageView)layout.findViewById(R.id.tank_module_image)).setImageResource(R.drawable.nocamo);
        // The label is created in code and added to tank_module_data_container, which must exist
        // in tank_module_item.
        TextView label = new TextView(context);
        label.setText(R.string.without_camo);
        // setTextSize(float) takes scaled pixels, so this is 9 sp.
        label.setTextSize(9.0F);
        // 17 is Gravity.CENTER.
        label.setGravity(17);
        // -2 is WRAP_CONTENT for both width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 13 is RelativeLayout.CENTER_IN_PARENT, which centers the label in the container.
        params.addRule(13);
        ((RelativeLayout)layout.findViewById(R.id.tank_module_data_container)).addView(label, params);
        return layout;
    }
}
