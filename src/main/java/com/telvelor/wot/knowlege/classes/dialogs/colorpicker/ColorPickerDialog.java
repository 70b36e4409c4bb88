/*
 * Builds a colour picker inside a FullscreenDialog. Touches on the hue strip, the
 * saturation/brightness square and, when enabled, the alpha strip write into the shared hsv array
 * and alpha field, and the preview and cursors are redrawn from them. getColor combines both into
 * one ARGB int, which the OK button passes to the listener. Cursor positions depend on measured
 * view sizes, so a one-shot global layout listener places them first. The constructor casts the
 * context to BaseActivity, so it must be created from one.
 */
package com.telvelor.wot.knowlege.classes.dialogs.colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;

public class ColorPickerDialog {

	/**
	 * onOk receives the colour with its alpha byte. onCancel fires for the cancel button and for
	 * dialog cancels; the close button calls neither.
	 */
	public interface ColorPickerListener {
		void onCancel(ColorPickerDialog dialog);

		void onOk(ColorPickerDialog dialog, int color);
	}

	final FullscreenDialog dialog;
	final ColorPickerListener listener;
	final ImageView cursor;
	final View oldColor;
	final View newColor;
	final View hueView;
	final AmbilWarnaSquare satBriView;
	final ImageView target;
	final ViewGroup container;
	final View overlay;
	final ImageView alphaCursor;
	final ImageView alphaCheckered;
	/**
	 * Hue in degrees, kept below 360, with saturation and value in 0..1, in the layout
	 * Color.colorToHSV fills.
	 */
	final float[] hsv = new float[3];
	/**
	 * Ranges 0..255; when alpha is hidden it is always 255, taken from the colour forced opaque
	 * below.
	 */
	int alpha;
	private final boolean showAlpha;
	

	public ColorPickerDialog(Context context, int color, ColorPickerListener listener) {
		this(context, color, false, listener);
	}

	public ColorPickerDialog(Context context, int color, boolean showAlpha, ColorPickerListener listener) {
		this.showAlpha = showAlpha;
		this.listener = listener;
		// Without the alpha strip nothing else changes alpha, so making the start colour opaque
		// keeps every result opaque.
		if (!showAlpha) color |= 0xff000000;

		Color.colorToHSV(color, hsv);
		
		alpha = Color.alpha(color);

		RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		((BaseActivity)context).setDialogWidth(dialogLayout);
		// Picker views come from their own layout, which is later added into the dialog_content
		// area of the outer custom dialog layout.
		final View pickerView = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
		hueView = pickerView.findViewById(R.id.ambilwarna_viewHue);
		satBriView = (AmbilWarnaSquare) pickerView.findViewById(R.id.ambilwarna_viewSatBri);
		cursor = (ImageView) pickerView.findViewById(R.id.ambilwarna_cursor);
		oldColor = pickerView.findViewById(R.id.ambilwarna_oldColor);
		newColor = pickerView.findViewById(R.id.ambilwarna_newColor);
		target = (ImageView) pickerView.findViewById(R.id.ambilwarna_target);
		container = (ViewGroup) pickerView.findViewById(R.id.ambilwarna_viewContainer);
		overlay = pickerView.findViewById(R.id.ambilwarna_overlay);
		alphaCursor = (ImageView) pickerView.findViewById(R.id.ambilwarna_alphaCursor);
		alphaCheckered = (ImageView) pickerView.findViewById(R.id.ambilwarna_alphaCheckered);

		// The alpha strip, its cursor and the gradient overlay are removed from layout entirely
		// when alpha is off.
		overlay.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
		alphaCursor.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
		alphaCheckered.setVisibility(showAlpha ? View.VISIBLE : View.GONE);


		// The square needs the starting hue before it draws. oldColor keeps the starting colour,
		// while newColor follows each edit.
		satBriView.setHue(getHue());
		oldColor.setBackgroundColor(color);
		newColor.setBackgroundColor(color);

		hueView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE 
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP){
					float y = event.getY();
					if (y < 0.f) y = 0.f;
					if (y > hueView.getMeasuredHeight()) y = hueView.getMeasuredHeight() - 0.001f; // to avoid jumping the cursor from bottom to top.
					// Maps the strip from top to bottom onto hue 360 down to 0. With a 200 px
					// strip, y 50 gives 360 - 1.8 * 50 = 270. y 0 gives 360, which is folded to 0
					// next so the hue stays below 360.
					float hue = 360.f - 360.f / hueView.getMeasuredHeight() * y;
					if (hue == 360.f) hue = 0.f;
					setHue(hue);

					// update view
					satBriView.setHue(getHue());
					updateHueCursor();
					newColor.setBackgroundColor(getColor());
					updateOverlay();
					return true;
				}
				return false;
			}
		});
		
		if(showAlpha){
			alphaCheckered.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE 
							|| event.getAction() == MotionEvent.ACTION_DOWN
							|| event.getAction() == MotionEvent.ACTION_UP){
						float y = event.getY();
						if (y < 0.f) y = 0.f;
						if (y > alphaCheckered.getMeasuredHeight()) y = alphaCheckered.getMeasuredHeight() - 0.001f; // to avoid jumping the cursor from bottom to top.
						// The top of the strip is opaque. With a 100 px strip, y 50 gives
						// round(255 - 2.55 * 50) = round(127.5) = 128.
						int alpha = Math.round(255.f - ((255.f / alphaCheckered.getMeasuredHeight()) * y));
						setAlpha(alpha);
						// update view
						updateAlphaCursor();
						// The preview puts the new alpha in the top byte and keeps the current RGB
						// from the lower 24 bits of getColor.
						int colorWithAlpha = (alpha << 24) | (getColor() & 0x00ffffff);
						newColor.setBackgroundColor(colorWithAlpha);
						return true;
					}
					return false;
				}
			});
		}

		satBriView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE 
						|| event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP){
					float x = event.getX(), y = event.getY();
					if (x < 0.f) x = 0.f;
					if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
					if (y < 0.f) y = 0.f;
					if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();
					// Saturation runs left to right and value runs top to bottom. In a 300 by 200
					// square, x 150 and y 50 give saturation 0.5 and value 0.75.
					setSaturation(1.f / satBriView.getMeasuredWidth() * x);
					setValue(1.f - (1.f / satBriView.getMeasuredHeight() * y));

					// update view
					updateSatBriCursor();
					newColor.setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		// Uses the platform translucent, no-title fullscreen theme; FullscreenDialog.show then
		// applies the status-bar preference.
		dialog = new FullscreenDialog(context,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(true);
		// Back or outside cancel and the cancel button both report onCancel to the listener.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				if (ColorPickerDialog.this.listener != null)
					ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
			}
		});

		pickerView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ColorPickerDialog.this.listener != null)
					ColorPickerDialog.this.listener.onCancel(ColorPickerDialog.this);
			}
		});

		// OK dismisses first, then hands the listener getColor, whose top byte is the current
		// alpha (255 when alpha is hidden).
		pickerView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ColorPickerDialog.this.listener != null)
					ColorPickerDialog.this.listener.onOk(ColorPickerDialog.this, getColor());
			}
		});
		((RelativeLayoutBounded)dialogLayout.findViewById(R.id.dialog_content)).addView(pickerView);
		// Dismiss does not trigger the cancel listener, so closing this way reports nothing to the
		// listener.
		dialogLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogLayout);

		// Cursor placement reads measured sizes and positions, which are zero before layout. It
		// therefore waits for the first global layout and then removes itself so it runs once.
		pickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				updateHueCursor();
				if (ColorPickerDialog.this.showAlpha) updateAlphaCursor();
				updateSatBriCursor();
				if (ColorPickerDialog.this.showAlpha) updateOverlay();
				pickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void setHue(float hue) {
		hsv[0] = hue;
	}
	
	private void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	private void setSaturation(float sat) {
		hsv[1] = sat;
	}

	private void setValue(float val) {
		hsv[2] = val;
	}

	/**
	 * Converts hsv to RGB and replaces the alpha byte. For example, pure red with alpha 128 gives
	 * 0x80FF0000.
	 */
	private int getColor() {
		return (Color.HSVToColor(hsv) & 0x00ffffff) | (alpha << 24);
	}

	private float getHue() {
		return hsv[0];
	}

	private float getAlpha() {
		return alpha;
	}

	private float getSaturation() {
		return hsv[1];
	}

	private float getValue() {
		return hsv[2];
	}

	/**
	 * Paints the overlay as a top-to-bottom gradient from the opaque current colour to fully
	 * transparent, the same direction as the alpha touch mapping.
	 */
	private void updateOverlay() {
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { Color.HSVToColor(hsv), 0x00000000 });
		overlay.setBackgroundDrawable(gradientDrawable);
	}

	protected void updateHueCursor() {
		// Inverse of the hue touch mapping. With a 200 px strip, hue 270 gives y 50, while hue 0
		// gives y 200, which is moved to the top.
		float y = hueView.getMeasuredHeight() - (getHue() * hueView.getMeasuredHeight() / 360.f);
		if (y == hueView.getMeasuredHeight()) y = 0.f;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		// Margins are relative to the container's content area, so its padding is subtracted, and
		// half the cursor size is subtracted to centre the cursor on the point.
		params.leftMargin = (int) (hueView.getLeft() - Math.floor(cursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
		params.topMargin = (int) (y + hueView.getTop() - Math.floor(cursor.getMeasuredHeight() / 2) - container.getPaddingTop());
		cursor.setLayoutParams(params);
	}

	protected void updateSatBriCursor() {
		// Saturation sets x and inverted value sets y inside the square, the inverse of its touch
		// mapping.
		float x = getSaturation() * satBriView.getMeasuredWidth();
		float y = (1.f - getValue()) * satBriView.getMeasuredHeight();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
		params.leftMargin = (int) (x + satBriView.getLeft() - Math.floor(target.getMeasuredWidth() / 2) - container.getPaddingLeft());
		params.topMargin = (int) (y + satBriView.getTop() - Math.floor(target.getMeasuredHeight() / 2) - container.getPaddingTop());
		target.setLayoutParams(params);
	}

	protected void updateAlphaCursor() {
		int height = alphaCheckered.getMeasuredHeight();
		// Alpha 255 puts the cursor at the top of the strip and alpha 0 at the bottom.
		float y = height - (getAlpha() * height / 255.f);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) alphaCursor.getLayoutParams();
		params.leftMargin = (int) (alphaCheckered.getLeft() - Math.floor(alphaCursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
		params.topMargin = (int) (y + alphaCheckered.getTop() - Math.floor(alphaCursor.getMeasuredHeight() / 2) - container.getPaddingTop());
		alphaCursor.setLayoutParams(params);
	}

	/**
	 * Cursors are placed afterwards by the layout listener registered in the constructor.
	 */
	public void show() {
		dialog.show();
	}
}
