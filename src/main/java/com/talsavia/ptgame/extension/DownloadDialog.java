/*
 * Shows a full-window translucent dialog whose progress bar tracks a download from 0 to 100.
 * Dialog runs onCreate, and with it init, on the first show, so the layout is inflated by resource
 * name and the bar is recoloured only then. updateProgress records the value that
 * isDownloadFinished later compares with 100, and it also moves the bar. onStart fixes the window
 * size, and back or escape only hides the dialog, so the same instance can be shown again.
 */
package com.talsavia.ptgame.extension;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.talsavia.ptgame.util.ResourceIdUtil;

public class DownloadDialog extends Dialog {
	private Context context;
	/**
	 * Written only by updateProgress; finished means exactly 100, so a value above 100 does not
	 * count as finished.
	 */
	private int currentProgress;
	private ProgressBar progressBar;

	public DownloadDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
	}

	private void init() {
		int res = ResourceIdUtil.getLayoutId(context, "activity_main");
		View dialogContent = this.getLayoutInflater().inflate(res, null);
		setContentView(dialogContent);
		// The field stays null until onCreate, so updateProgress before the first show has no bar
		// to move.
		progressBar = (ProgressBar) findViewById(ResourceIdUtil.getViewId(context, "progressBar"));
		progressBar.setMax(100);
		// The colours are ARGB: a grey gradient for the track, and a solid green for both progress
		// layers, each starting at 0.
		setColours(0xFF303030, 0xFF909090, 0xFF00BA31, 0xFF00BA31, 0, 0xFF00BA31, 0xFF00BA31, 0);
	}

	public boolean isDownloadFinished() {
		return currentProgress == 100;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			hide();
		}
		// Every key-up is consumed, so only back and escape do anything, and even those only hide
		// the dialog.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// These are fixed pixel sizes and do not scale with screen density.
		params.width = 385;
		params.height = 259;
		getWindow().setAttributes(params);
	}

	/**
	 * Set the background and progress colors for the progress bar.
	 * 
	 * @param backgroundStart
	 *            background start color
	 * @param backgroundEnd
	 *            background end color
	 * @param progressStart
	 *            progress start color
	 * @param progressEnd
	 *            progress end color
	 * @param progress
	 *            initial progress
	 * @param secondaryStart
	 *            secondary progress start color
	 * @param secondaryEnd
	 *            secondary progress end color
	 * @param secondaryProgress
	 *            initial secondary progress
	 */
	public void setColours(int backgroundStart, int backgroundEnd, int progressStart, int progressEnd, int progress, int secondaryStart, int secondaryEnd, int secondaryProgress) {
		GradientDrawable.Orientation or = GradientDrawable.Orientation.TOP_BOTTOM;

		// BACKGROUND BAR
		GradientDrawable gradient1 = new GradientDrawable(or, new int[] { backgroundStart, backgroundEnd });
		gradient1.setShape(GradientDrawable.RECTANGLE);
		gradient1.setCornerRadius(5);
		ClipDrawable d1 = new ClipDrawable(gradient1, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		// Level 10000 is the ClipDrawable maximum, so the background always shows at full width
		// while the other two layers start clipped to nothing.
		d1.setLevel(10000);

		// SECONDARY PROGRESS
		GradientDrawable gradient2 = new GradientDrawable(or, new int[] { secondaryStart, secondaryEnd });
		gradient2.setShape(GradientDrawable.RECTANGLE);
		gradient2.setCornerRadius(5);
		ClipDrawable d2 = new ClipDrawable(gradient2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// PROGRESS BAR
		GradientDrawable gradient3 = new GradientDrawable(or, new int[] { progressStart, progressEnd });
		gradient3.setShape(GradientDrawable.RECTANGLE);
		gradient3.setCornerRadius(5);
		ClipDrawable d3 = new ClipDrawable(gradient3, Gravity.LEFT, ClipDrawable.HORIZONTAL);

		// Setup LayerDrawable and assign to progress bar
		Drawable[] progressDrawables = { d1, d2, d3 };
		LayerDrawable progressLayerDrawable = new LayerDrawable(progressDrawables);
		// These ids tell ProgressBar which layer is the track, the secondary progress and the main
		// progress; without them the levels would not be applied to the right layers.
		progressLayerDrawable.setId(0, android.R.id.background);
		progressLayerDrawable.setId(1, android.R.id.secondaryProgress);
		progressLayerDrawable.setId(2, android.R.id.progress);

		// Copy the bounds from the existing drawable
		Rect bounds = progressBar.getProgressDrawable().getBounds();
		progressBar.setProgressDrawable(progressLayerDrawable);
		progressBar.getProgressDrawable().setBounds(bounds);

		// Update progress bar to ensure drawable changes are immediately
		// apparent
		if (progress == 0) {
			progressBar.setProgress(1);
		} else {
			progressBar.setProgress(0);
		}
		progressBar.setProgress(progress);
		if (secondaryProgress == 0) {
			progressBar.setSecondaryProgress(1);
		} else {
			progressBar.setSecondaryProgress(0);
		}
		progressBar.setSecondaryProgress(secondaryProgress);
		progressBar.invalidate();
	}

	@Override
	public void show() {
		super.show();
	}

	public void updateProgress(int progress) {
		this.currentProgress = progress;
		// The bar's maximum is 100, so the value is read as a percentage.
		progressBar.setProgress(progress);
	}
}
