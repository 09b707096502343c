/*
 * Fetches one still image from a fixed URL with an HTTP GET and decodes it into a Bitmap,
 * optionally shrinking wide frames to 800x480. Any network, status or decoding failure is logged
 * and turned into a null return, so callers must check for null.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class httpCamera {
	
	/**
	 * Both limits are in milliseconds, so a stalled camera costs at most about two seconds to
	 * connect plus two per read.
	 */
	private final int CONNECT_TIMEOUT = 2000, SOCKET_TIMEOUT = 2000;
	private final String url;
	
	public httpCamera(String url){
		this.url = url;
	}
	
	public Bitmap capture   (boolean forceScale){
		Bitmap bMap = null;
		HttpURLConnection urlConnection = null;
		try{
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			// Other URL schemes give a non-HTTP connection, which is rejected here so capture
			// returns null.
			if(conn instanceof HttpURLConnection){
				urlConnection = (HttpURLConnection) conn;
			}else{
				throw new IOException( "Not an HTTP connection.");
			}
			urlConnection.setAllowUserInteraction(false);
			urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
			urlConnection.setReadTimeout(SOCKET_TIMEOUT);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			int responseCode = urlConnection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				InputStream is = null;
				try{
					is = urlConnection.getInputStream();
					bMap = BitmapFactory.decodeStream(is);
					
					// If the body cannot be decoded, decodeStream gives null and this line throws
					// NullPointerException, which the RuntimeException handler turns into a null
					// return.
					int width = bMap.getWidth();
					int height = bMap.getHeight();
					
					// force scaling if it is too big
					if(forceScale &&
					   (width > 854)){
						// For example, a 1280x720 frame with forceScale becomes 800x480 without
						// keeping its aspect ratio; frames up to 854 wide keep their size.
						width = 800;
						height = 480;
					}
					if(bMap.getWidth() != width ||
					   bMap.getHeight() != height){
						bMap = Bitmap.createScaledBitmap(bMap, width, height, false);
					}
				}finally{
					if(is != null){
						try{
							is.close();
						}catch(final IOException ex){}
					}
				}
			}
			if(bMap != null){
				return bMap;
			}else{
				throw new IOException( "Response Code: " + responseCode);
			}
		}catch(final IOException ex){
			System.out.println("Failed to obtain image over network " + ex);
			ex.printStackTrace();
		}catch(final RuntimeException ex){
			System.out.println("Failed to obtain image over network " + ex);
			ex.printStackTrace();
		}
		// only a failed capture gets here: its connection is released
		if(urlConnection != null) urlConnection.disconnect();
  		return null;
	}
	
}
