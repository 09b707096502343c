/*
 * Static Android helpers for four jobs: sizing bitmaps from files or resources, showing the about
 * box, steering the user to a store to upgrade, and checking whether a package is installed. The
 * bitmap helpers read only the image bounds first and then decode at a power-of-two sample size,
 * returning null when anything throws. A distribution-channel int is compared against integer
 * resources, both to label the about box and, in doUpgrade, to pick one of three store dialogs.
 * The multi-store dialog opens a second chooser dialog at click time, and its entries map to
 * intents or to the reward page. doGetJarUpgradeCheck runs after the reward page returns and
 * records a successful purchase in shared preferences.
 */
package com.fentetor.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.fentetor.Fentetor.R;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.response.PurchaseSucceededResponse;
import com.beltetor.sdk.response.Response;

public class GeneralUtils {
	/**
	 * Reports whether the image at filePath is taller or wider than requested, without allocating
	 * pixels. If the file cannot be decoded, the bounds stay at -1 and the result is false.
	 * Example: a 1200x800 image against 600x600 gives true.
	 */
	public static boolean needsScaling(final String filePath, int requestedHeight, int requestedWidth) {
		boolean result = false;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// A bounds-only decode fills outHeight and outWidth and returns no bitmap, so the
        	// return value of the next call is ignored.
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, options);
    		if (options.outHeight > requestedHeight || options.outWidth > requestedWidth)
    			result = true;
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Decodes the file at a power-of-two sample size based on height only, so the result is at
	 * least requestedHeight tall when the source is taller. Width is not considered. A
	 * requestedHeight of zero throws on the integer division, which is caught, and null is
	 * returned.
	 */
	public static Bitmap getScaledBitmap(final String filePath, int requestedHeight) {
        Bitmap result = null;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeFile(filePath, options);
        	// The ratio is integer-divided, then rounded down to a power of two. Example: 1000/300
        	// = 3, log2(3) ≈ 1.58, floor 1, sample size 2, giving a 500-pixel-tall bitmap. A
        	// source shorter than requested yields a ratio of 0, so log is -infinity and the size
        	// is 0, which BitmapFactory treats as 1.
        	options.inSampleSize = (int)Math.pow(2, Math.floor(Math.log(options.outHeight/requestedHeight)/Math.log(2)));
        	// Must be reset before the second decode, otherwise that decode would again return
        	// only bounds and no bitmap.
        	options.inJustDecodeBounds = false;
        	result = BitmapFactory.decodeFile(filePath, options);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Same sampling as the file version, applied to a drawable resource through the context's
	 * Resources. It needs a context that can reach the resource, and it returns null on any
	 * exception.
	 */
	public static Bitmap getScaledBitmap(Context ctx, int resId, int requestedHeight) {
        Bitmap result = null;
        try {
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inJustDecodeBounds = true;
        	BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        	options.inSampleSize = (int)Math.pow(2, Math.floor(Math.log(options.outHeight/requestedHeight)/Math.log(2)));
        	options.inJustDecodeBounds = false;
        	result = BitmapFactory.decodeResource(ctx.getResources(), resId, options);
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return result;
	}

	/**
	 * Scales bm to the largest size that fits inside newWidth by newHeight while keeping its
	 * aspect ratio. It may enlarge as well as shrink. A null bm throws inside the try, so null is
	 * returned.
	 */
	public static Bitmap getTargetBitmap(Bitmap bm, int newHeight, int newWidth) {
		Bitmap result = null;
		try {
	        int width = bm.getWidth();
	        int height = bm.getHeight();
	        int refHeight = newHeight;
	        // Height is tried first and width follows from it. Example: a 400x300 bitmap with
	        // newHeight 600 gives refWidth (600/300)*400 = 800.
	        int refWidth = (int)(((float)refHeight/height) * width);
	        // If the width from height-fitting overflows the box, fit by width instead. Continuing
	        // the example with newWidth 500: refWidth 500 and refHeight (500/400)*300 = 375.
	        if (refWidth > newWidth) {
	        	refWidth = newWidth;
	        	refHeight = (int)(((float)refWidth/width) * height);
	        }
	        // When the fitted size equals the source, the same instance is returned rather than a
	        // copy, so callers must not recycle one without the other.
	        if (refHeight != height || refWidth != width)
	        	result = Bitmap.createScaledBitmap(bm, refWidth, refHeight, false); 
	        else
	        	result = bm;
		} catch(Exception e) {
			e.printStackTrace();
		}
        return result;
	}
	

	/**
	 * Shows a cancelable about dialog with name, version and a bracketed store label. thisDisChan
	 * is matched against integer resources in order, and the first equal value wins. If nothing
	 * matches, the label line is left empty.
	 */
	public static void doAbout(final Context ctx, String appName, int appIcon, String appVersion, int thisDisChan) {
    	String disChan = "";
        if (thisDisChan == ctx.getResources().getInteger(R.integer._disMarket))
        	disChan = "[" + ctx.getResources().getString(R.string.android_market) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disSlideMe))
        	disChan = "[" + ctx.getResources().getString(R.string.slideme) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disAmazon))
        	disChan = "[" + ctx.getResources().getString(R.string.amazon_appstore) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disAndroidPIT))
        	disChan = "[" + ctx.getResources().getString(R.string.androidpit) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disUnlic))
        	disChan = "[" + ctx.getResources().getString(R.string.unlicensed) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disAppWorld))
        	disChan = "[" + ctx.getResources().getString(R.string.app_world) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disGetJarGold))
        	disChan = "[" + ctx.getResources().getString(R.string.getjar_gold) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disBarnesAndNoble))
        	disChan = "[" + ctx.getResources().getString(R.string.barnes_and_noble) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disMobiroo))
        	disChan = "[" + ctx.getResources().getString(R.string.mobiroo) + "]";
        else if (thisDisChan == ctx.getResources().getInteger(R.integer._disTrial))
        	disChan = "[" + ctx.getResources().getString(R.string.trial) + "]";
		
		AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setCancelable(true);
	    alert.setIcon(appIcon);
	    alert.setTitle(appName);
	    alert.setMessage(appName + "\n" + 
				   		 appVersion + "\n\n" + 
				   		 disChan + "\n\n" +
	    		         "Copyright 2015 Examplesoft\n" +  
	    		         "All rights reserved.");
	    // OK only cancels the dialog. No other buttons are added.
	    alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int id) {
	         dialog.cancel();
	    }
	    });
	    alert.show();
	}
	
	/**
	 * Opens a store search through a market: intent. If no activity can handle that scheme,
	 * startActivity throws and a long toast is shown instead.
	 */
	public static void doMoreApps(final Context ctx) {
		try {
			Intent m = new Intent(Intent.ACTION_VIEW);
			m.setData(Uri.parse("market://search?q=pub:examplesoft"));
			ctx.startActivity(m);
        } catch (Exception e) {
   	   		Toast.makeText(ctx, ctx.getResources().getString(R.string.could_not_start_activity_for_intent), Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Routes by distribution channel. The two matched channels each get a single-store dialog with
	 * their own link, and every other value, including unknown ones, falls through to the
	 * multi-store dialog that gets the reward-page arguments.
	 */
	public static void doUpgrade(final Context ctx,
									 int disChan,
									 String message,
									 String androidLink,
									 String slideMeLink,
									 String barnesAndNobleLink,
									 GetJarPage rewardPage,
									 String productId,
									 String productName,
								 	 String productDescription,
									 int productCost,
									 boolean showHelp) {
		if (disChan == ctx.getResources().getInteger(R.integer._disAmazon))
			showAmazon(ctx, message, androidLink, showHelp);
		else if (disChan == ctx.getResources().getInteger(R.integer._disBarnesAndNoble))
			showBarnesAndNoble(ctx, message, barnesAndNobleLink, showHelp);
		else
			showAllDisChans(ctx, message, androidLink, slideMeLink, rewardPage, productId, productName, productDescription, productCost, showHelp);
	}

	/**
	 * Generic OK dialog with an optional Help button. Icon and title are set only when title is
	 * non-null, so imageID is ignored for untitled alerts. helpURI is read only when Help is
	 * pressed, so it may be null when showHelp is false.
	 */
	public static void showAlert(Context ctx, int imageID, String title, String message, boolean showHelp, final String helpURI) {
	    AlertDialog alert = new AlertDialog.Builder(ctx).create();
	    alert.setCancelable(true);
	    if (title != null) {
		    alert.setIcon(ctx.getResources().getDrawable(imageID));
		    alert.setTitle(title);
	    }
	    alert.setMessage(message);
	    alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	             dialog.cancel();
	        }
	    });
	    // Help cancels the dialog before launching the view intent, so the alert is already gone
	    // when the browser or handler opens.
	    if (showHelp) {
	    	alert.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getResources().getString(R.string.help), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.cancel();
					android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
					i.setData(android.net.Uri.parse(helpURI));
					ctx.startActivity(i);
		        }
		    });
	    }
	    alert.show();
	}

	/**
	 * Warning variant of showAlert using the platform alert icon and the warning title string.
	 */
	public static void showWarning(Context ctx, String message, boolean showHelp, final String helpURI) {
    	showAlert(ctx,
	    		  android.R.drawable.ic_dialog_alert,
	    		  ctx.getResources().getString(R.string.warning),
    			  message,
    			  showHelp,
    			  helpURI);
	}
	
	/**
	 * Info variant of showAlert using the platform info icon and the help title string.
	 */
	public static void showHelp(Context ctx, String message, boolean showHelp, final String helpURI) {
    	showAlert(ctx,
	    		  android.R.drawable.ic_dialog_info,
	    		  ctx.getResources().getString(R.string.help),
    			  message,
    			  showHelp,
    			  helpURI);
	}
	
	/**
	 * Two-step upgrade flow. The first dialog shows the message and a store button, and pressing
	 * it builds and shows a single-choice store list. The reward-page option appears only when the
	 * boolean resource is true and rewardPage is non-null. The same test adds the extra
	 * description to the message, so the text and the list stay consistent.
	 */
	public static void showAllDisChans(final Context ctx, String message, final String androidLink, final String slideMeLink, final GetJarPage rewardPage, final String productId, final String productName, final String productDescription, final int productCost, boolean showHelp) {
		final AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setCancelable(true);
		// This condition is checked again inside the click handler. Both checks must stay the
		// same, or the index mapping below will pick the wrong branch.
		if (ctx.getResources().getBoolean(R.bool._useGetJar) && rewardPage != null)
			alert.setMessage(message + "\n\n" + ctx.getResources().getString(R.string.getjar_description));
		else
			alert.setMessage(message);
		// The chooser is built at click time, not up front, so resource strings and rewardPage are
		// read when the user asks for it.
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.select_a_store), new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
				final CharSequence[] items;
				if (ctx.getResources().getBoolean(R.bool._useGetJar) && rewardPage != null)
				{
					items = new CharSequence [3];
					items[0] = ctx.getResources().getString(R.string.android_market);
					items[1] = ctx.getResources().getString(R.string.amazon_appstore);
					items[2] = ctx.getResources().getString(R.string.getjar_gold);
				}
				else
				{
					items = new CharSequence [2];
					items[0] = ctx.getResources().getString(R.string.android_market);
					items[1] = ctx.getResources().getString(R.string.amazon_appstore);
				}
	        	AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
	        	alt_bld.setCancelable(true);
	        	alt_bld.setIcon(android.R.drawable.ic_dialog_info);
	        	alt_bld.setTitle(ctx.getResources().getString(R.string.select_a_store));
	        	// Initial selection 0 highlights the first store. Any tap, including that entry,
	        	// runs the handler below.
	        	alt_bld.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int item) {
	        	    	String uri;
						android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
						boolean startAct = true;
						// The list never has more than three entries, so the third entry is
						// remapped to case 4. Example: items of length 3 and tap index 2 become 4,
						// which opens the reward page. With two items, index 2 cannot occur.
						if (items.length == 3 && item == 2) item = 4; // third entry is the reward page
	        	    	switch (item) {
			        	    case 0:
			        	    	// Builds a market: details URI from the fixed package prefix plus
			        	    	// androidLink.
			        	    	uri = "market://details?id=com.fentetor.";
			        	    	i.setData(android.net.Uri.parse(uri + androidLink));
			        	    	if (startAct) {
			        	    		try {
										ctx.startActivity(i);
									} catch (Exception e) {
										i.setData(android.net.Uri.parse("http://examplesoft.example/2011/01/where-to-purchase-examplesoft-applications.html"));
					        	    	ctx.startActivity(i);
									}
			        	    	}
			        	    	break;
	        	    		case 1:
			        	    	// Web store URL built from the same package prefix and androidLink
			        	    	// as the first entry.
			        	    	uri = "http://www.amazon.com/gp/mas/dl/android?p=com.fentetor.";
			        	    	i.setData(android.net.Uri.parse(uri + androidLink));
			        	    	if (startAct)
			        	    		ctx.startActivity(i);
			        	    	dialog.cancel();
			        	    	break;
	        	    		case 2:
			        	    	uri = "http://slideme.org/application/";
			        	    	i.setData(android.net.Uri.parse(uri + slideMeLink));
			        	    	if (startAct)
			        	    		ctx.startActivity(i);
			        	    	dialog.cancel();
			        	    	break;
	        	    		case 3:
			        	    	uri = "appcenter://package/com.fentetor.";
			        	    	i.setData(android.net.Uri.parse(uri + androidLink));
			        	    	if (startAct) {
			        	    		try {
										ctx.startActivity(i);
									} catch (Exception e) {
										i.setData(android.net.Uri.parse("http://examplesoft.example/2011/01/where-to-purchase-examplesoft-applications.html"));
					        	    	ctx.startActivity(i);
									}
			        	    	}
			        	    	break;
	        	    		case 4:
	        	    			// The product must be set before showPage so the reward page shows
	        	    			// this item. Its result is read later through
	        	    			// doGetJarUpgradeCheck.
	        	    			rewardPage.setProduct(productId, productName, productDescription, productCost);
	        	    			rewardPage.showPage();
	        	    			dialog.cancel();
	        	    			break;
			        	    default:
			        	    	break;
	        	    	}
	        	    	dialog.cancel();
	        	    }
	        	});
	        	// The first dialog is dismissed before the chooser is shown, so only one dialog is
	        	// visible at a time.
	        	dialog.cancel();
	        	AlertDialog alert = alt_bld.create();
	        	alert.show();
	         }
	    });
	    if (showHelp) {
	    	// Unlike showAlert, this Help button opens a fixed support page and does not use a
	    	// caller-supplied URI.
	    	alert.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getResources().getString(R.string.help), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
    	    		i.setData(android.net.Uri.parse("http://examplesoft.example/2011/05/i-just-bought-your-app-but-it-says-it.html"));
    	    		ctx.startActivity(i);
	            }
	        });
	   }
	   alert.show();
	}
	
	/**
	 * Single-store upgrade dialog whose positive button opens a web store page for the fixed
	 * package prefix plus androidMarketLink. The dialog is not cancelled explicitly in the
	 * handler.
	 */
	public static void showAmazon(final Context ctx, String message, final String androidMarketLink, boolean showHelp) {
		final AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setCancelable(true);
		alert.setMessage(message);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.amazon_appstore), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
		    	String uri;
				android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
	    		uri = "http://www.amazon.com/gp/mas/dl/android?p=com.fentetor.";
	        	i.setData(android.net.Uri.parse(uri + androidMarketLink));
	        	boolean startAct = true;
	        	if (startAct)
	        		ctx.startActivity(i);
		    }
	    });
	    if (showHelp) {
	    	alert.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getResources().getString(R.string.help), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
    	    		i.setData(android.net.Uri.parse("http://examplesoft.example/2011/05/i-just-bought-your-app-but-it-says-it.html"));
    	    		ctx.startActivity(i);
	            }
	        });
	   }
	   alert.show();
	}
	
	/**
	 * Single-store upgrade dialog that fires a custom action intent carrying the product
	 * identifier as an extra, rather than a URI.
	 */
	public static void showBarnesAndNoble(final Context ctx, String message, final String barnesAndNobleLink, boolean showHelp) {
		final AlertDialog alert = new AlertDialog.Builder(ctx).create();
		alert.setCancelable(true);
		alert.setMessage(message);
		alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.barnes_and_noble), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		android.content.Intent i = new android.content.Intent("com.bn.sdk.shop.details");
	    		i.putExtra("product_details_ean", barnesAndNobleLink);
				boolean startAct = true;
				if (startAct)
		    	{
		    		// Any exception from startActivity is swallowed, so on a device with no
		    		// handler for this action the button does nothing.
		    		try {
		    			ctx.startActivity(i);	
		    		} catch (Exception e)  {
		    		
		    		}
	    		}
		    }
	    });
	    if (showHelp) {
	    	alert.setButton(AlertDialog.BUTTON_NEUTRAL, ctx.getResources().getString(R.string.help), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	android.content.Intent i = new android.content.Intent(android.content.Intent.ACTION_VIEW);
    	    		i.setData(android.net.Uri.parse("http://examplesoft.example/2011/05/i-just-bought-your-app-but-it-says-it.html"));
    	    		ctx.startActivity(i);
	            }
	        });
	   }
	   alert.show();
	}
	
	/**
	 * Does nothing when rewardPage is null or its response is not a purchase success. On success,
	 * a boolean flag is stored under a resource-defined key in the named preferences, and a
	 * non-cancelable dialog is shown.
	 */
	public static void doGetJarUpgradeCheck(final Context ctx, final GetJarPage rewardPage, String prefsName) {
		if (rewardPage != null)
		{
			try {
				Response response = rewardPage.getResponse();
				if (response != null && response instanceof PurchaseSucceededResponse) {
					SharedPreferences settings = ctx.getSharedPreferences(prefsName, 0);
	   		     	SharedPreferences.Editor editor = settings.edit();
	   		     	editor.putBoolean(ctx.getResources().getString(R.string._getJarUpgradedKey), true);
	   		     	// commit writes synchronously, so the flag is on disk before the dialog can
	   		     	// kill the process.
	   		     	editor.commit();
					final AlertDialog alert = new AlertDialog.Builder(ctx).create();
					// Back cannot dismiss this dialog, so the only way out is OK, which ends the
					// process.
					alert.setCancelable(false);
					alert.setMessage(ctx.getResources().getString(R.string.getjar_upgraded));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int id) {
				    		// Kills the app's own process right away. No activity lifecycle
				    		// callbacks run after this.
				    		android.os.Process.killProcess(android.os.Process.myPid());
					    }
				    });
				    alert.show();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	public static boolean isGhost() {
		return false;
	}
	
	/**
	 * The uri argument is used as a package name. getPackageInfo throws NameNotFoundException when
	 * the package is absent, which leaves the result false. Other exceptions are not caught here.
	 */
	public static boolean isAppInstalled(final Context ctx, String uri) {
	    PackageManager pm = ctx.getPackageManager();
	    boolean result = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        result = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return result;
	}
	
}
