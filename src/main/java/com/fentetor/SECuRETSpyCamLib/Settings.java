/*
 * Tells the product variants apart by substrings of the package name, and holds helpers for the
 * icon, the captures folder and the preview display choices. The display table is an array of
 * [label, stored value] rows. populateSpinner adds the labels in row order, so a spinner position
 * and an index from getIndex point at the same row.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.io.File;

/**
 * Product checks (read from the package name) and the shared setting helpers.
 */
public class Settings {

	public static final String PREFS_NAME = "SECuRETCamBETASettings";

	// products
	public static boolean isDemoProduct(Context context) {
		// Only a package name ending in BETA counts as the demo.
		return context.getPackageName().endsWith("BETA");
	}

	public static boolean isGroovyCamProduct(Context context) {
		return context.getPackageName().contains("GroovyCam");
	}

	public static boolean isBabyCamReceiverProduct(Context context) {
		return context.getPackageName().contains("BabyCamReceiver");
	}

	public static boolean isBabyCamProduct(Context context) {
		// "BabyCamReceiver" also contains "BabyCam", so the receiver is excluded here; at most one
		// of the two baby checks is true.
		return context.getPackageName().contains("BabyCam") && !isBabyCamReceiverProduct(context);
	}

	public static boolean isLiveStreamProduct(Context context) {
		// The checks are independent, and one package name can match several; getAppIcon tests
		// GroovyCam first, then either baby variant, then falls back.
		return context.getPackageName().contains("SECuRET");
	}

	public static int getAppIcon(Context context) {
		if (isGroovyCamProduct(context)) return R.drawable.icon_groovycam;
		if (isBabyCamProduct(context) || isBabyCamReceiverProduct(context)) return R.drawable.icon_babycam;
		return R.drawable.icon_livestream;
	}

	// captures folder, also its path on the web server
	public static String getFolderPath(Context context) {
		// The mkdirs result is ignored. The returned path ends in "/", so callers append a file
		// name directly.
		File dir = new File(Environment.getExternalStorageDirectory(), "SECuRETCam");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	// preview displays: label and stored value
	public static String[][] getMiniPreviewDisplays(Context context) {
		int[] ids = {R.string._mpd_normal_frame, R.string._mpd_no_image, R.string._mpd_embossed, R.string._mpd_cartoon,
				R.string._mpd_gradients, R.string._mpd_edges, R.string._mpd_grad_edge, R.string._mpd_motion,
				R.string._mpd_activity_heatmap, R.string._mpd_magnify_track, R.string._mpd_activity_chart,
				R.string._mpd_combo_1, R.string._mpd_combo_2, R.string._mpd_combo_mega};
		String[][] ss = new String[ids.length][2];
		for (int i=0; i<ids.length; i++) {
			ss[i][0] = context.getResources().getString(ids[i]);
			// The stored value is the same localized label string, so saved settings hold labels.
			ss[i][1] = ss[i][0];
		}
		return ss;
	}

	public static String getMiniPreviewDisplayDef(Context context) {
		if (isGroovyCamProduct(context))
			return context.getResources().getString(R.string._mpd_cartoon);
		// The default is a label from the same resources, so getIndex finds it in the table.
		return context.getResources().getString(R.string._mpd_normal_frame);
	}

	public static void populateSpinner(Context context, String[][] ss, Spinner sp) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (int i=0; i<ss.length; i++)
			adapter.add(ss[i][0]);
		sp.setAdapter(adapter);
	}

	// index of a stored value, -1 when not found
	public static int getIndex(String[][] ss, String value) {
		for (int i=0; i<ss.length; i++) {
			// The match ignores case, and the first matching row wins.
			if (ss[i][1].equalsIgnoreCase(value))
				return i;
		}
		return -1;
	}
}
