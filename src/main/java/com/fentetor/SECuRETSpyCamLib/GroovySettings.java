/*
 * Shows a single-choice list of nine named picture effects and saves the chosen one. Picking a
 * preset saves a fixed set of saturation, contrast, brightness, colour, primary and outline values
 * plus an overlay display string. Picking Custom opens an editor dialog, or an upgrade prompt on
 * the demo product. Every save goes through saveGroovySettings, which copies the values onto
 * fields of the camtest01 instance, commits them to the shared preferences file and sets a reset
 * flag when the camera chain exists. The editor reads the same preference keys back, so values
 * saved by a preset become its starting values.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.View.SeekBarWithValue;
import com.beltetor.sdk.GetJarPage;

/**
 * Keeps no effect state of its own: every read and write goes through the preferences file named
 * by Settings.PREFS_NAME or through fields of mContext.
 */
public class GroovySettings {

	/**
	 * Equals GE_GROOVY_ID, so the list opens with Groovy checked when no effect has been saved
	 * yet.
	 */
	public static final int GROOVY_EFFECT_DEF = 1;
	public static final String GROOVY_EFFECT_KEY = "groovyEffect";
	/**
	 * Saturation, contrast and brightness are stored as signed values but shown on seek bars whose
	 * progress is the value minus this offset, so a stored -62 becomes progress 38.
	 */
	public static final int SAT_CON_BRI_OFFSET = -100;

	/**
	 * The NORMAL defaults are used only by the editor's Default button; preference reads fall back
	 * to the GROOVY defaults instead.
	 */
	public static final int PRIMARY_ADJ_NORMAL_DEF = 0;
	public static final String PRIMARY_ADJ_KEY = "primaryAdj";
	public static final int OUTLINE_ADJ_NORMAL_DEF = 40;
	public static final String OUTLINE_ADJ_KEY = "outlineAdj";
	public static final int COLOUR_ADJ_NORMAL_DEF = 0;
	public static final String COLOUR_ADJ_KEY = "colourAdj";
	public static final int BRIGHTNESS_NORMAL_DEF = 0;
	public static final String BRIGHTNESS_KEY = "brightness";
	public static final int CONTRAST_NORMAL_DEF = 0;
	public static final String CONTRAST_KEY = "contrast";
	public static final int SATURATION_NORMAL_DEF = 0;
	public static final String SATURATION_KEY = "saturation";
	
	/**
	 * The values the Groovy preset saves. The editor falls back to them for any key that was never
	 * written.
	 */
	public static final int PRIMARY_ADJ_GROOVY_DEF = 0;
	public static final int OUTLINE_ADJ_GROOVY_DEF = 47;
	public static final int COLOUR_ADJ_GROOVY_DEF = 5;
	public static final int BRIGHTNESS_GROOVY_DEF = 23;
	public static final int CONTRAST_GROOVY_DEF = 57;
	public static final int SATURATION_GROOVY_DEF = 31;
	
	/**
	 * These labels are listed in doGroovyEffects in this exact order, and each label's position
	 * must equal its _ID constant, because the dialog reports the clicked position and the switch
	 * matches it against the IDs.
	 */
	public static final String GE_CUSTOM = "Custom";
	public static final String GE_GROOVY = "Groovy";
	public static final String GE_MYSTIC = "Mystic";
	public static final String GE_PSYCHEDELIC = "Psychedelic";
	public static final String GE_HALLUCINATIING = "Hallucination";	
	public static final String GE_FAR_OUT = "Far Out";
	public static final String GE_SKETCHY = "Sketchy";
	public static final String GE_CHILLED = "Chilled";	
	public static final String GE_OUTLINES = "Outlines";

	/**
	 * Each ID is both the list position and the value stored under GROOVY_EFFECT_KEY, which
	 * preselects that entry the next time the list opens.
	 */
	public static final int GE_CUSTOM_ID = 0;
	public static final int GE_GROOVY_ID = 1;
	public static final int GE_MYSTIC_ID = 2;
	public static final int GE_PSYCHEDELIC_ID = 3;
	public static final int GE_HALLUCINATIING_ID = 4;
	public static final int GE_FAR_OUT_ID = 5;
	public static final int GE_SKETCHY_ID = 6;
	public static final int GE_CHILLED_ID = 7;
	public static final int GE_OUTLINES_ID = 8;
	
	/**
	 * The activity that supplies resources, preferences and screen size, and whose fields hold the
	 * live effect values.
	 */
	public camtest01 mContext;
	
	public GroovySettings(camtest01 context) {
		mContext = context;
	}
	
	/**
	 * Sets the in-memory fields first and then persists them, so the running camera code sees new
	 * values even before the commit finishes. palAdj is applied only to mContext: no preference
	 * key is written for it, and every caller here passes 0.
	 */
	private void saveGroovySettings(String overlay_effect,
							  int satAdj, int conAdj, int briAdj, int colAdj, 
							  int palAdj, int priAdj, int mtAdj, int effect) {
			
		mContext.mini_preview_display = overlay_effect;
		mContext.satAdj = satAdj;
		mContext.conAdj = conAdj;
		mContext.briAdj = briAdj;
		mContext.colAdj = colAdj;
		mContext.palAdj = palAdj;
		mContext.priAdj = priAdj;
		mContext.mtAdj = mtAdj;
		
		// commit writes synchronously, so the editor reopened right after a save reads back the
		// new values.
		SharedPreferences settings = mContext.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(mContext.getResources().getString(R.string._miniPreviewDisplayKey), overlay_effect);		
		editor.putInt(SATURATION_KEY, satAdj); 
		editor.putInt(CONTRAST_KEY, conAdj); 
		editor.putInt(BRIGHTNESS_KEY, briAdj); 
		editor.putInt(COLOUR_ADJ_KEY, colAdj); 		
		editor.putInt(PRIMARY_ADJ_KEY, priAdj); 		
		editor.putInt(OUTLINE_ADJ_KEY, mtAdj); 		
		editor.putInt(GROOVY_EFFECT_KEY, effect);
		editor.commit();
		
		// Sets the reset flag only when every link of the chain exists. When it is absent, the
		// values still sit in the fields and preferences.
		if((mContext.mThr != null) && (mContext.mThr.ae != null) && (mContext.mThr.ae.jcamData != null)) {
			mContext.mThr.ae.jcamData.resetConfig = true;
		}		
	}
	
	/**
	 * rewardPage is used only on the Custom path of the demo product, where it is passed through
	 * to GeneralUtils.doUpgrade.
	 */
	public void doGroovyEffects(final GetJarPage rewardPage) {
		
		final CharSequence[] groovyEffects = 
			{GE_CUSTOM, GE_GROOVY, GE_MYSTIC, GE_PSYCHEDELIC, 
			 GE_HALLUCINATIING, GE_FAR_OUT, GE_SKETCHY, GE_CHILLED, 
			 GE_OUTLINES};
		
		SharedPreferences settings = mContext.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
		// The last saved effect ID becomes the checked item, with Groovy when nothing has been
		// saved.
		final int selected = settings.getInt(GROOVY_EFFECT_KEY, GROOVY_EFFECT_DEF);
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
	    alt_bld.setCancelable(true);
		alt_bld.setIcon(R.drawable.icon_groovycam);
	    alt_bld.setTitle(mContext.getResources().getString(R.string.select_groovy_effect));
	    alt_bld.setSingleChoiceItems(groovyEffects, selected, 
	    		new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	            switch (item) {
	            
	            case GE_CUSTOM_ID:
	            	
	            	// On the demo product, Custom shows an upgrade prompt instead of the editor,
	            	// and nothing is saved.
	            	if(Settings.isDemoProduct(mContext)) {
						
						String title = mContext.getResources().getString(R.string.groovy_beta) + "\n\n" +
										mContext.getResources().getString(R.string.get_pro_version);
					
						GeneralUtils.doUpgrade(mContext, 
											   mContext.getResources().getInteger(R.integer._disChannel), 
											   title, 
											   mContext.getResources().getString(R.string._appLink), 
											   mContext.getResources().getString(R.string._slideMeLink), 
											   "", 
											   rewardPage,
											   mContext.getResources().getString(R.string._productId),
											   mContext.getResources().getString(R.string._productName),
											   mContext.getResources().getString(R.string._productDescription),
											   mContext.getResources().getInteger(R.integer._productCost),
											   false); 									
	            	}
	            	else {
	            		doGroovySettings();
	            	}
	            	
	                break;
	                
	            case GE_GROOVY_ID:
	            	// Arguments run in the order overlay string, saturation, contrast, brightness,
	            	// colour, the unpersisted palette value, primary, outline, then the effect ID.
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_cartoon), SATURATION_GROOVY_DEF, CONTRAST_GROOVY_DEF,
	            			BRIGHTNESS_GROOVY_DEF, COLOUR_ADJ_GROOVY_DEF, 0, PRIMARY_ADJ_GROOVY_DEF, OUTLINE_ADJ_GROOVY_DEF, GE_GROOVY_ID);
	                break;
	                
	            case GE_MYSTIC_ID:
	            	// Mystic, for example, saves saturation -62, contrast 92, brightness -18,
	            	// colour 33, primary 84 and outline 70 with the embossed display.
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_embossed), -62, 92, -18, 33, 0, 84, 70, GE_MYSTIC_ID);
	                break;	                

	            case GE_PSYCHEDELIC_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_cartoon), 44, 75, 28, 22, 0, 9, 44, GE_PSYCHEDELIC_ID);
	                break;

	            case GE_HALLUCINATIING_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_embossed), -57, 75, -10, 66, 0, 84, 28, GE_HALLUCINATIING_ID);
	                break;

	            case GE_FAR_OUT_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_normal_frame), -29, 75, -26, 83, 0, 56, 0, GE_FAR_OUT_ID);
	                break;

	            case GE_SKETCHY_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_embossed), -56, 73, 20, 66, 0, 0, 100, GE_SKETCHY_ID);
	                break;

	            case GE_CHILLED_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_normal_frame), -28, 11, 27, 66, 0, 8, 100, GE_CHILLED_ID);
	                break;

	            case GE_OUTLINES_ID:
	            	saveGroovySettings(mContext.getResources().getString(R.string._mpd_cartoon), 0, 100, 100, 0, 0, 0, 20, GE_OUTLINES_ID);
	                break;	                
	            	            
	            default:
	                break;
	            }
	            // The list closes after any click, Custom included; the editor or upgrade prompt
	            // it opened is a separate dialog.
	            dialog.cancel();    
	        }
	    });
	    
	    AlertDialog alert = alt_bld.create();
	    alert.show();    
	}
	
	/**
	 * Builds the custom editor from the groovy_settings layout and loads each control from
	 * preferences. Nothing is saved until Done is pressed; cancelling the dialog discards edits.
	 */
	private void doGroovySettings() {
		
		LayoutInflater factory = LayoutInflater.from(mContext);       
	    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();    
	    float scale = metrics.density;	    
	   		
	    final View groovySettings = factory.inflate(R.layout.groovy_settings, null);
	    groovySettings.setMinimumHeight(mContext.sHeight);
	    // The width is ten density-independent pixels short of the screen, so at density 2.0 it is
	    // 20 px narrower.
	    groovySettings.setMinimumWidth(mContext.sWidth - (int) (10 * scale));
	    
	    SharedPreferences settings = mContext.getSharedPreferences(Settings.PREFS_NAME, Context.MODE_PRIVATE);
	    
	    final Spinner sp1 = (Spinner) groovySettings.findViewById(R.id.groovy_settings_sp_overlay_effect);
	    
	    // Each row of ss pairs a label with the stored display string. The Done handler saves
	    // column 1 of the selected row, and getIndex looks up a saved string to find its row.
	    final String[][] ss = Settings.getMiniPreviewDisplays(mContext);
	    
	    Settings.populateSpinner(mContext, ss, sp1);
	    
	    int ind = Settings.getIndex(ss, 
	    		settings.getString(
	    				mContext.getResources().getString(R.string._miniPreviewDisplayKey), 
	    				Settings.getMiniPreviewDisplayDef(mContext)));
	    
	    // Falls back to the default display's row when the saved string is not in ss (-1) or the
	    // index lies past the last row.
	    if((ind > (ss.length -1)) || (ind == -1)) {
	    	ind = Settings.getIndex(ss, Settings.getMiniPreviewDisplayDef(mContext));	    	
	    }
	    
	    sp1.setSelection(ind);
	    
	    final SeekBarWithValue sb1 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_saturation);
	    sb1.setOffset(SAT_CON_BRI_OFFSET);
	    // Progress is the stored value plus 100, so the fallback saturation 31 shows as progress
	    // 131. Done subtracts the 100 again.
	    sb1.setProgress(settings.getInt(SATURATION_KEY, SATURATION_GROOVY_DEF) + (-SAT_CON_BRI_OFFSET));
	    
	    final SeekBarWithValue sb2 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_contrast);
	    sb2.setOffset(SAT_CON_BRI_OFFSET);
	    sb2.setProgress(settings.getInt(CONTRAST_KEY, CONTRAST_GROOVY_DEF) + (-SAT_CON_BRI_OFFSET));
	    
	    final SeekBarWithValue sb3 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_brightness);
	    sb3.setOffset(SAT_CON_BRI_OFFSET);
	    sb3.setProgress(settings.getInt(BRIGHTNESS_KEY, BRIGHTNESS_GROOVY_DEF) + (-SAT_CON_BRI_OFFSET));
	    
	    final SeekBarWithValue sb4 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_colour_adj);
	    // Colour, primary and outline have no offset: the stored value is the progress itself.
	    sb4.setProgress(settings.getInt(COLOUR_ADJ_KEY, COLOUR_ADJ_GROOVY_DEF));
	    
	    final SeekBarWithValue sb5 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_primary_adj);
	    sb5.setProgress(settings.getInt(PRIMARY_ADJ_KEY, PRIMARY_ADJ_GROOVY_DEF));

	    final SeekBarWithValue sb6 = (SeekBarWithValue) groovySettings.findViewById(R.id.groovy_settings_sb_outline_adj);
	    sb6.setProgress(settings.getInt(OUTLINE_ADJ_KEY, OUTLINE_ADJ_GROOVY_DEF));

	    final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(groovySettings);
		dialog.setCancelable(true);		
	    
		Button done = (Button) groovySettings.findViewById(R.id.groovy_settings_bt_done);
	    done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog is cancelled before saving; the spinner and seek bars are still read
				// afterwards through the final locals.
				dialog.cancel(); 
				
				// Saved under GE_CUSTOM_ID, so the effect list reopens with Custom checked.
				saveGroovySettings(ss[sp1.getSelectedItemPosition()][1], 
								   sb1.getProgress() - (-SAT_CON_BRI_OFFSET), 
								   sb2.getProgress() - (-SAT_CON_BRI_OFFSET), 
								   sb3.getProgress() - (-SAT_CON_BRI_OFFSET), 
								   sb4.getProgress(), 
								   0, 
								   sb5.getProgress(), 
								   sb6.getProgress(), 
								   GE_CUSTOM_ID);				
			}
	    });	    
	    
	    Button def = (Button) groovySettings.findViewById(R.id.groovy_settings_bt_default);
	    def.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Resets only the controls, to the NORMAL defaults; for example, outline goes to
				// 40 and saturation to progress 100, meaning 0. Nothing is stored until Done.
				sp1.setSelection(Settings.getIndex(ss, Settings.getMiniPreviewDisplayDef(mContext)));
				sb1.setProgress(SATURATION_NORMAL_DEF + (-SAT_CON_BRI_OFFSET));
			    sb2.setProgress(CONTRAST_NORMAL_DEF + (-SAT_CON_BRI_OFFSET));
			    sb3.setProgress(BRIGHTNESS_NORMAL_DEF + (-SAT_CON_BRI_OFFSET));
			    sb4.setProgress(COLOUR_ADJ_NORMAL_DEF);
			    sb5.setProgress(PRIMARY_ADJ_NORMAL_DEF);
			    sb6.setProgress(OUTLINE_ADJ_NORMAL_DEF);	    
			}
	    });	    

	    dialog.show();	    		 
	}
}
