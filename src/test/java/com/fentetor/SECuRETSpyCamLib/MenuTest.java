/*
 * Starts camtest01 through camtest01Test.start before each test and destroys it after. The options
 * menu is driven with RoboMenuItem, and the tests check the dialogs shown, the values saved in the
 * shared preferences, and the activities started. Both helpers idle the main looper before
 * looking, so work the app posted has run.
 */
package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.beltetor.sdk.response.CloseResponse;
import com.fentetor.View.SeekBarWithValue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	ActivityController<camtest01> controller;
	camtest01 app;

	@Before
	public void setUp() throws Exception {
		controller = camtest01Test.start(18610);
		app = controller.get();
	}

	@After
	public void tearDown() {
		// The activity goes through pause, stop and destroy in the lifecycle's own order.
		controller.pause().stop().destroy();
	}

	/**
	 * This returns the latest alert dialog, which is an older one when the item opens none, as
	 * with MENU_MORE_APPS and MENU_SCANNER, whose results are ignored.
	 */
	AlertDialog select(int menuId) {
		app.onOptionsItemSelected(new RoboMenuItem(menuId));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * item is a list position, which the tests take from the effect ID constants or from the store
	 * list's indexes.
	 */
	static void choose(AlertDialog list, int item) {
		ListView lv = list.getListView();
		shadowOf(lv).performItemClick(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void effectChoiceIsSavedAndReachesTheNextFrame() {
		AlertDialog effects = select(camtest01.MENU_EFFECTS);
		// The effects list holds 9 entries.
		assertEquals(9, effects.getListView().getCount());
		// GE_MYSTIC_ID is used as the list position, so this choice needs that ID to match its
		// index.
		choose(effects, GroovySettings.GE_MYSTIC_ID);
		assertEquals(app.getString(R.string._mpd_embossed), app.mini_preview_display);
		SharedPreferences prefs = app.getSharedPreferences(Settings.PREFS_NAME, 0);
		// The saved primary adjustment is 84, and after frames pass through, jcamData holds ten
		// times that, 840.
		assertEquals(84, prefs.getInt(GroovySettings.PRIMARY_ADJ_KEY, 0));

		camtest01Test.feed(app, camtest01Test.frame(app, 0xFF808080, -1));
		camtest01Test.feed(app, camtest01Test.frame(app, 0xFF808080, -1));
		jcam05 j = app.mThr.ae.jcamData;
		assertTrue(j.img_emb);
		assertEquals(840, j.priAdj);
	}

	@Test
	public void customEffectOnTheDemoShowsTheStoreChooser() {
		choose(select(camtest01.MENU_EFFECTS), GroovySettings.GE_CUSTOM_ID);
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		// On the demo, the custom effect opens an upgrade dialog with the groovy_beta text instead
		// of the editor.
		assertTrue(shadowOf(upgrade).getMessage().toString().contains(app.getString(R.string.groovy_beta)));

		// the store chooser lists three entries; the third is the reward page
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog stores = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, stores.getListView().getCount());
		assertEquals(app.getString(R.string.getjar_gold), stores.getListView().getItemAtPosition(2));
		choose(stores, 2);
		// Choosing the third entry, getjar_gold, sets the reward page's response to a
		// CloseResponse.
		assertTrue(app.rewardPage.getResponse() instanceof CloseResponse);

		// The chooser still answers after the reward choice. Its first entry starts a market
		// intent for the app link.
		choose(stores, 0);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals("market://details?id=com.fentetor." + app.getString(R.string._appLink), market.getDataString());
	}

	@Test
	public void customEditorDoneSavesTheSeekBars() throws Exception {
		GroovySettings gs = new GroovySettings(app);
		// doGroovySettings is private, so it is reached through reflection to open the editor
		// dialog directly.
		Method editor = GroovySettings.class.getDeclaredMethod("doGroovySettings");
		editor.setAccessible(true);
		editor.invoke(gs);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBarWithValue) dialog.findViewById(R.id.groovy_settings_sb_saturation)).setProgress(130);
		((SeekBarWithValue) dialog.findViewById(R.id.groovy_settings_sb_brightness)).setProgress(40);
		((SeekBarWithValue) dialog.findViewById(R.id.groovy_settings_sb_outline_adj)).setProgress(55);
		dialog.findViewById(R.id.groovy_settings_bt_done).performClick();
		// Saturation 130 gives 30 and brightness 40 gives -60, an offset of 100, while outline 55
		// is kept as 55.
		assertEquals(30, app.satAdj);
		assertEquals(-60, app.briAdj);
		assertEquals(55, app.mtAdj);
		SharedPreferences prefs = app.getSharedPreferences(Settings.PREFS_NAME, 0);
		// Done also saves the custom effect as the chosen one, along with its adjustments.
		assertEquals(GroovySettings.GE_CUSTOM_ID, prefs.getInt(GroovySettings.GROOVY_EFFECT_KEY, -1));
		assertEquals(-60, prefs.getInt(GroovySettings.BRIGHTNESS_KEY, 0));
	}

	@Test
	public void aboutMoreAppsHelpAndScannerOpen() {
		AlertDialog about = select(camtest01.MENU_ABOUT);
		String text = shadowOf(about).getMessage().toString();
		assertTrue(text.contains(app.getString(R.string.app_name)));
		// The about text shows the android_market string in square brackets.
		assertTrue(text.contains("[" + app.getString(R.string.android_market) + "]"));

		select(camtest01.MENU_MORE_APPS);
		assertEquals("market://search?q=pub:examplesoft", shadowOf(app).getNextStartedActivity().getDataString());

		AlertDialog help = select(camtest01.MENU_HELP);
		assertEquals(app.getString(R.string.help), shadowOf(help).getTitle().toString());

		select(camtest01.MENU_SCANNER);
		assertEquals(UPnPScanner.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rewardCheckOnResumeAnswersUnpaid() {
		assertNotNull(app.rewardPage);
		// Pausing and resuming runs the reward check again, and the upgraded flag stays false.
		controller.pause().resume();
		assertFalse(app.getSharedPreferences(Settings.PREFS_NAME, 0).getBoolean(app.getString(R.string._getJarUpgradedKey), false));
	}
}
