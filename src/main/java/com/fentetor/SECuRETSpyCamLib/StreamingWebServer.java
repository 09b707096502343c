/*
 * Serves a camera's live view and controls over HTTP on top of the WebServer base class, with
 * cookie, title, colours and page text chosen by the variant checks in Settings. GET paths are
 * routed in a fixed order. Paths starting with jpg or jpeg return a JPEG still of the latest
 * frame, fixed names return bundled resources, and xml names trigger remote calls on the camera
 * object. The root returns a generated index page, and anything else falls to the base
 * file-management handler. Frames enter through svrSetData and leave through svrGetData, which
 * share bmpPixels, bMap and newFrame. POSTs whose currentFolder begins with A1 become remote
 * commands, and other POSTs are uploads.
 */
package com.fentetor.SECuRETSpyCamLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.fentetor.Common.GeneralUtils;
import com.fentetor.Web.WebServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Vector;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;

/**
 * Overrides the base class's request handlers and HTML fragment getters, and sets or reads fields
 * it inherits from it, such as mCookie, mHeaderColor, mShowFooter, mRequirePassword and mContext.
 */
public class StreamingWebServer extends WebServer
{
	// set cookie based upon app
	public static String getCookieID(Context context)
	{
		// isGroovyCamProduct is tested first, so if both it and isBabyCamProduct were true the
		// groovy cookie would win. If neither is true, the default cookie is used. The constructor
		// stores the result in mCookie, and getHTMLBodyHeader calls this again for the logout
		// link.
		return (Settings.isGroovyCamProduct(context) == true ? R_COOKIE_ID_GROOVY : (Settings.isBabyCamProduct(context) == true ? R_COOKIE_ID_BABY : R_COOKIE_ID_SECURET));
	}
	
	// get title based upon app
	public static String getTitle(Context context)
	{
		// Uses the same precedence as getCookieID. The result is one of the three title image
		// paths that both GET handlers answer with a PNG resource, and getHTMLBodyHeader puts it
		// in the header img tag.
		return (Settings.isGroovyCamProduct(context) == true ? R_TITLE_GROOVY : (Settings.isBabyCamProduct(context) == true ? R_TITLE_BABY : R_TITLE_SECURET));
	}
	
	// get colour based upon app
	public static String getColour(Context context)
	{
		// Uses the same precedence as getCookieID. The constructor stores the colour in
		// mHeaderColor, and getHTMLIndex passes it to getGradientStyle for its table header rows.
		return (Settings.isGroovyCamProduct(context) == true ? S_COLOUR_GROOVY : (Settings.isBabyCamProduct(context) == true ? S_COLOUR_BABY : S_COLOUR_SECURET));
	}
	
	// get background based upon app
	public static String getBackground(Context context)
	{
		// Has only two outcomes: the baby background when isBabyCamProduct is true, otherwise the
		// shared dark default. It is used as the header table bgcolor.
		return (Settings.isBabyCamProduct(context) == true ? S_BACKGROUND_COLOR_BABY : S_BACKGROUND_COLOR);
	}
	
	// constants
	private static final String R_JPG										=	"jpg";
	/**
	 * jpg and jpeg are compared with characters 1 to 3 or 1 to 4 of the request path, so a path
	 * such as /jpg?0.75 reaches the JPEG branch.
	 */
	private static final String R_JPEG										=	"jpeg";
	/**
	 * These xml names are request paths, not files. handleGetRequest matches each with contains
	 * and makes the matching remote call, and getHTMLIndex wires them to sendSimpleRequest
	 * buttons.
	 */
	private static final String R_TOGGLE_MOTION								=	"x99_toggle_motion.xml";
	private static final String R_REMOTE_OFF								=	"x99_remote_off.xml";
	private static final String R_WIFI_FILE_EXPLORER						=	"x99_wifi_file_explorer.html";
	private static final String R_NOT_AVAILABLE								=	"x99_not_available.html";
	private static final String R_INDEX										=	"x99_index.htm";
	private static final String R_GROOVY_FULL_VERSION						=	"x99_groovy_full_version.html";
	private static final String R_RESIZABLE_WINDOW							=	"x99_camres.htm";
	/**
	 * Rotation values carried in the rotation query by the index page links and written into the
	 * stream applet's rot parameter. 0 is also the fallback when the query is missing or blank.
	 */
	private static final String Q_ROTATION_0								=	"0";	// 0 degrees
	private static final String Q_ROTATION_1								=	"1";	// 90 degrees
	private static final String Q_ROTATION_2								=	"2";	// 180 degrees
	private static final String Q_ROTATION_3								=	"3";	// 270 degrees
	/**
	 * Cookie names chosen by getCookieID.
	 */
	private static final String R_COOKIE_ID_BABY							=	"x99_fentetor_baby_cookie";
	private static final String R_COOKIE_ID_GROOVY							=	"x99_fentetor_groovy_cookie";
	private static final String R_COOKIE_ID_SECURET							=	"x99_fentetor_securet_cookie";
	/**
	 * Title image paths. The GET handlers match them with contains, so any path holding one of
	 * these strings gets that PNG.
	 */
	private static final String R_TITLE_BABY								=	"/x99_fentetor_res/x99_baby_cam_title.png";
	private static final String R_TITLE_GROOVY								=	"/x99_fentetor_res/x99_groovy_cam_title.png";
	private static final String R_TITLE_SECURET								=	"/x99_fentetor_res/x99_live_stream_title.png";
	/**
	 * Header colours chosen by getColour. The two backgrounds below are chosen by getBackground.
	 */
	private static final String S_COLOUR_BABY								=	"#FF84E0";
	private static final String S_COLOUR_GROOVY								=	"#FF00DC";
	private static final String S_COLOUR_SECURET							=	"#7F9BFF";
	private static final String S_BACKGROUND_COLOR							=	"#353535";
	private static final String S_BACKGROUND_COLOR_BABY						=	"#7FBDFF";
	/**
	 * Query key that getHTMLIndex reads from the QueryManager.
	 */
	public static final String Q_ROTATION									=	"rotation";
	/**
	 * Prefix that marks a POST as a remote-control command. Its length, 2, is also the number of
	 * characters stripped before the command is split.
	 */
	private static final String Q_REMOTE_CONTROL							=	"A1";
	/**
	 * Request paths for the one-shot remote actions. Each is matched in handleGetRequest and
	 * emitted into an index page button.
	 */
	public static final String R_TORCH_TOGGLE									=	"x99_torch_toggle.xml";
	public static final String R_DIM_SCREEN										=	"x99_screen_dim_toggle.xml";
	public static final String R_PLAY_LULLABY									=	"x99_play_lullaby.xml";
	public static final String R_STOP_LULLABY									=	"x99_stop_lullaby.xml";
	/**
	 * Script path served by both GET handlers and linked from getHTMLScriptExtra.
	 */
	public static final String R_SECURET_JS										=	"/x99_fentetor_res/x99_fentetor_securet_js.js";
	
	
	
	// private members
	private boolean mAudServe;
	/**
	 * Port written into the audio applet's port parameter. It is used only when mAudServe is true.
	 */
	private int mAudPort;
	/**
	 * Configured stream size. It sets the applet and popup window sizes, the still-image size
	 * string and the 400-pixel limit for the resizable window.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Sample rate written into the audio applet's rate parameter.
	 */
	private int mSampleRate;
	/**
	 * Result of the package install check made in the constructor. It is passed on to the
	 * file-management handler.
	 */
	private boolean mIsWFEPROInstalled;

	/**
	 * Camera data source. processExit sets it to null, while addJPEGEntity, the remote branches of
	 * handleGetRequest, getHTMLIndex and svrSetData all dereference it and its nested jcamSource.
	 */
	jcam05 jcamData;
	/**
	 * Page titles returned by getHTMLTitle, chosen with the same precedence as getCookieID.
	 */
	private static final String S_TITLE_SECURET								=	"ExampleCo SECuRET LiveStream";
	private static final String S_TITLE_GROOVY								=	"ExampleCo GroovyCam LiveStream";
	private static final String S_TITLE_BABY									=	"ExampleCo BabyCam Monitor";
	/**
	 * Extra guard on the second audio applet in the index page. The shown code only ever holds
	 * true here.
	 */
	private boolean mShowBaby												=	true;
	/**
	 * Set by initpush and cleared by processExit.
	 */
	boolean pushing = false;
    /**
     * Volatile, so a frame published by svrSetData on one thread is seen by svrGetData on another.
     * True means bmpPixels holds a frame not yet handed out.
     */
    volatile boolean newFrame;
	/**
	 * Latest frame published by svrSetData.
	 */
	Bitmap bmpPixels;
	/**
	 * Frame last returned by svrGetData. It is returned again while no new frame arrives, and it
	 * stays null until the first frame.
	 */
	Bitmap bMap;
	/**
	 * Matrix shared by every scaleImage call and created on first use.
	 */
	Matrix sM;
    /**
     * Threads interrupted by svrNotifyThrs. Vector gives synchronized element access.
     */
    Vector<Thread> vectThrs = new Vector<Thread>();
	
	/**
	 * Takes the base server settings plus the audio, camera and frame settings used by the index
	 * page and JPEG path. Width, height and rate are stored as mWidth, mHeight and mSampleRate.
	 */
	public StreamingWebServer(Context context, String nspName, String documentRoot, int serverPort, boolean useHTTPS,
			boolean audServe, int audPort, jcam05 jData, int width, int height, int rate, String targ)
					throws IOException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
					CertificateException, UnrecoverableKeyException
	{
		// super must run first. mContext, read by the variant lookups below, is not declared in
		// this class, so it comes from WebServer.
		super(context, nspName, documentRoot, serverPort, useHTTPS);
		
		// constructor
		mCookie = getCookieID(mContext);	// set cookie based upon app
		mAudServe = audServe;				// live audio bool
		mAudPort = audPort;					// audio port
		jcamData = jData;
		mWidth = width;
		mHeight = height;
		mSampleRate = rate;
		// Switches off base-class page features for this server: action icons, pagination, modes
		// and search.
		mActionIcons = false;
		mPaginate = false;
		mModesEnabled = false;
		mSearchEnabled = false;
		// mCookie and mHeaderColor are fixed from the variant once, here at construction.
		mHeaderColor = getColour(mContext);	// set colour based upon app
		// detect PRO install
		mIsWFEPROInstalled = GeneralUtils.isAppInstalled(mContext, "com.fentetor.WiFiFileExplorerPRO");
	}
	
	// start push threading
	public void initpush(String targetHost, int targPort)
	{
		// Sets pushing, then starts a new pushThreadJ holding this server and the target host and
		// port. Each call starts one more thread.
		pushing = true;
		Thread pushThr = new pushThreadJ(this, targetHost, targPort);
		pushThr.start();
	}
	
	// on exit
	@Override
	public void processExit()
	{
		// pushing and jcamData are cleared before the base class shuts down.
		pushing = false;
		jcamData = null;
		super.processExit();
	}
	
	// send JPEG content
	private void sendJPEGContent(DefaultHttpServerConnection conn,String query_qc,String query_size) throws IOException, HttpException
	{
		// Builds an HTTP/1.1 200 response and lets addJPEGEntity fill its headers and body. The
		// header is then written before the entity, the order DefaultHttpServerConnection
		// requires.
		HttpResponse response = new BasicHttpResponse(new HttpVersion(1,1), HttpStatus.SC_OK, "OK");
		addJPEGEntity(query_qc,query_size,response);
		conn.sendResponseHeader(response);
		conn.sendResponseEntity(response);
	}
	
	// get JPEG file from Camera Data to send to client
	private void addJPEGEntity(String query_qc,String query_size, HttpResponse response) throws IOException
	{
		// if no camera data return
		if (jcamData.jcamSource==null) throw new IOException();

		// jpeg quality
		float val=0.6f;
		// Quality arrives as a fraction. null keeps 0.6, which rounds to 60, and the string 0.75
		// gives 75. Non-numeric text makes Float.valueOf throw NumberFormatException. Just above,
		// a null jcamSource ends the request with IOException, and jcamData itself must be
		// non-null.
		if (query_qc!=null) {
			val=java.lang.Float.valueOf(query_qc);
		}
		int qual=Math.round(100*val);
		
		// jpeg compression
		int widpx=jcamData.jcamSource.ct.cWidth;
		// The default output size is the camera source's size. A size string replaces it.
		int hgtpx=jcamData.jcamSource.ct.cHeight;
		if (query_size!=null) {
			// The size string is width digits then height digits with no separator, and its length
			// picks the split point. 6 or 5 characters give a 3-digit width, 4 give a 2-digit
			// width, and anything else throws IOException. For example, "320240" splits into 320
			// and 240, "16096" into 160 and 96, and "8060" into 80 and 60.
			int sizeLen=query_size.length();
			int wid;
			if (sizeLen==6) {
				wid=3;
			} else if (sizeLen==5){
				wid=3;
			} else if (sizeLen==4){
				wid=2;
			} else {
				throw new IOException(); 
			}
			// Integer.valueOf throws NumberFormatException on non-digit text. Zero or negative
			// sizes are then rejected with IOException.
			widpx = Integer.valueOf(query_size.substring(0, wid));
			hgtpx = Integer.valueOf(query_size.substring(wid));
			if (widpx <= 0 || hgtpx <= 0) {
				throw new IOException();
			}
		}
		
		// get a frame
		Bitmap img = svrGetData();
		// Before any frame has been published, svrGetData returns null, so a blank ARGB_8888
		// bitmap of the requested size is compressed instead.
		if(img == null)
			img = Bitmap.createBitmap(widpx, hgtpx, Bitmap.Config.ARGB_8888);
		// Scaling happens only when the frame size differs. It produces a new bitmap and leaves
		// the stored frame untouched.
		if (widpx != img.getWidth() || hgtpx != img.getHeight())
			img = scaleImage(img, widpx, hgtpx);
		// turn to bytes
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The compressed bytes form the body, and Content-Length is the length of those same
		// bytes. For example, a 15000-byte JPEG gives the header value 15000.
		img.compress(Bitmap.CompressFormat.JPEG, qual, out); 
		response.addHeader("Content-Type", "image/jpeg");
		response.addHeader("Content-Length", "" + out.toByteArray().length);
		response.setEntity(new ByteArrayEntity(out.toByteArray()));
	}

	// custom handler for GET requests from browser if not logged in
	@Override
	protected void handleNotLogegdInGetRequest(final DefaultHttpServerConnection conn, String path, String currentFolder, final String redirectLocation, HttpRequest request, RequestLine requestLine, boolean isLoggedIn) throws IOException, HttpException
	{
		// if base class handled it, bug out
		if(handleGetRequest(conn, path, null))
			return;
		else
		{
			// log in handling
			if(path.contains("x99_fentetor_login"))
				handleLoginRequest(conn, request, requestLine, mCookie, getHTMLTitle(), isLoggedIn);
			// live stream icon
			else if (path.contains(R_TITLE_SECURET))
				sendResourceContent(conn, R.drawable.title_live_stream, "image/png",true);
			// groovy cam icon
			else if (path.contains(R_TITLE_GROOVY))
				sendResourceContent(conn, R.drawable.title_groovy_cam, "image/png",true);
			// baby cam icon
			else if (path.contains(R_TITLE_BABY))
				sendResourceContent(conn, R.drawable.title_baby_cam, "image/png",true);
			// java script
            else if (path.contains(R_SECURET_JS))
                    sendResourceContent(conn, R.raw.securet_js, "application/javascript",true);
			// send login html
			else
				sendHTMLContent(conn, getLoginForm(""), isLoggedIn);
		}
	}
	
	// custom handler for GET requests from browser
	@Override
	protected void handleGetRequest(final DefaultHttpServerConnection conn, String path, String currentFolder, final QueryManager queryManager, String curFolder, String currentFolderRedirectLocation, boolean isLoggedIn, boolean forceTreeView) throws IOException, HttpException, UnsupportedEncodingException
	{
		// if jpg quality extension bug out here
		if ((path.length()>=4) && (path.substring(1, 4).equals(R_JPG))) {
			// Characters 1 to 3 of /jpg... are jpg. Here the string handed in as currentFolder is
			// the quality, and the size string is mWidth followed by mHeight, so the still matches
			// the configured stream size: 320 and 240 give "320240". Both JPEG checks run before
			// the base handler, so these paths never reach it.
			sendJPEGContent(conn, currentFolder, new StringBuilder().append(mWidth).append(mHeight).toString());
		} 
		// if jpg quality extension bug out here
		else if ((path.length()>=5) && (path.substring(1, 5).equals(R_JPEG))) {
			// For /jpeg... the quality keeps its 0.6 default and currentFolder is parsed as the
			// size string, e.g. "176144" for 176 by 144. Characters 1 to 3 of /jpeg are "jpe", so
			// such a path never matches the jpg branch above.
			sendJPEGContent(conn, null, currentFolder);	
		} 
		// if base class handled it, bug out
		else if(handleGetRequest(conn, path, queryManager))
			return;
		// java script
        else if (path.contains(R_SECURET_JS))
                sendResourceContent(conn, R.raw.securet_js, "application/javascript",true);
		// refuse to serve class files
		else if (path.length()>=7 && path.substring(path.length()-6).equals(".class"))
			throw new IOException();
		// default to index page	
		else if (path.equalsIgnoreCase("/") || path.contains(R_INDEX))
			sendHTMLContent(conn, getHTMLIndex(curFolder, queryManager), isLoggedIn);
		// live stream icon
		else if (path.contains(R_TITLE_SECURET))
			sendResourceContent(conn, R.drawable.title_live_stream, "image/png",true);
		// groovy cam icon
		else if (path.contains(R_TITLE_GROOVY))
				sendResourceContent(conn, R.drawable.title_groovy_cam, "image/png",true);
		// baby cam icon
		else if (path.contains(R_TITLE_BABY))
				sendResourceContent(conn, R.drawable.title_baby_cam, "image/png",true);
		// about page
		else if (path.contains(R_GROOVY_FULL_VERSION))
		{
			// The back link target comes from extractCurDir of the current folder.
			String redirectLocationForNoFullVersion = extractCurDir(curFolder);
			// build download URL's
			String upgradeTo = getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel), "doob_link_upgrade",gS(R.string.upgrade,true,false),gS(R.string._appLink,true,false),gS(R.string._slideMeLink,true,false),gS(R.string._appWorldLink,true,false),gS(R.string._barnesAndNobleLink,true,false), true);
			// send html back
			mShowFooter = false;
			// mShowFooter is off only while this message page is built and sent, and is set back
			// to true right after.
			String sMessage = "To get high resolution images and unlimited live streaming, the ability to take photos from the device and remote control, and to fully customise the all Groovy Effects, please consider buying the Full Version, available via:<BR><BR>" + upgradeTo + "<BR>";
			sendHTMLContent(conn, getHTMLMessage("Feature Not Available In This Version", sMessage, redirectLocationForNoFullVersion,currentFolderRedirectLocation,"Back To LiveStream"), isLoggedIn);
			mShowFooter = true;
		}
		// about page
		else if (path.contains(R_NOT_AVAILABLE))
		{
			// send html back
			sendHTMLContent(conn, getHTMLMessage("Feature Not Available In This Mode", "When streaming a high resolution image, there is not enough memory availble on the device to also stream a Resizable LiveStream Window.<BR>Please set the resolution back to Default in the application if you want to use the Resizable LiveStream  Window.", extractCurDir(curFolder),currentFolderRedirectLocation,"Back To LiveStream"), isLoggedIn);
		}
		// about page
		else if (path.contains(R_WIFI_FILE_EXPLORER))
		{
			// Follows the same pattern as the full-version page: the back link comes from
			// extractCurDir, and the footer is hidden just for this reply.
			String redirectLocationForNoFileManagement = extractCurDir(curFolder);
			// build download URL's
			String upgradeTo = getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel), "doob_link_upgrade",gS(R.string.upgrade,true,false), "WiFiFileExplorerPRO", "wifi-file-explorer-pro", "00000", "", true);
			// send html back
			mShowFooter = false;
			String sMessage = "To delete, zip/unzip, rename, install and create copies of the files on your device's storage as well as perform batch uploads of multiple files, create streaming media playlists, make new folders, download entire directories or even backup absolutely everything with one click, then you need to buy 'WiFi File Explorer PRO' which is available via:<BR><BR>" + upgradeTo + "<BR>It's only &pound;0.99... now surely that's a good investment for never having to yank out your SD card or try to hunt down your USB cable again, right? ;)";
			sendHTMLContent(conn, getHTMLMessage("Do You Like The Idea Of Being Able To Manage All Your Files Using Only A Web Browser?", sMessage, redirectLocationForNoFileManagement, currentFolderRedirectLocation, "Back To LiveStream"), isLoggedIn);
			mShowFooter = true;
		}
		// application to download
		else if (path.contains("camsvr05.jar"))
		{
			// Applet archives and the baby image pass false as the last sendResourceContent
			// argument, while the title images and script pass true.
			sendResourceContent(conn, R.raw.camsvr05, "application/x-java-applet",false);
		}
		else if (path.contains("audclient05.jar"))
		{
			sendResourceContent(conn, R.raw.audclient05, "application/x-java-applet",false);
		}
		else if (path.contains("baby_no_mouth.png"))
		{
			sendResourceContent(conn, R.drawable.baby_no_mouth, "image/png",false);
		}
		else if (path.contains("audclientplus.jar"))
		{
			sendResourceContent(conn, R.raw.audclientplus, "application/x-java-applet",false);
		}
		else if (path.contains(R_RESIZABLE_WINDOW))
		{
			// Resizable window page. The index page links here only when mWidth is 400 or less.
			sendResourceContent(conn, R.raw.camres, "text/html",false);
		}
		else if (path.contains(R_TORCH_TOGGLE))
		{
			// Each remote xml path makes one call on jcamData.jcamSource.drawot.ct. The chain
			// jcamData, jcamSource and drawot must all be non-null for these to work.
			jcamData.jcamSource.drawot.ct.remoteFlash();	//Send the remote
		}
		else if (path.contains(R_DIM_SCREEN))
		{
			jcamData.jcamSource.drawot.ct.remoteScreenDim();	//Send the remote
		}
		else if (path.contains(R_PLAY_LULLABY))
		{
			jcamData.jcamSource.drawot.ct.remotePlayLullaby();	//Send the remote
		}
		else if (path.contains(R_STOP_LULLABY))
		{
			jcamData.jcamSource.drawot.ct.remoteStopLullaby();	//Send the remote
		}
		else if (path.contains(R_TOGGLE_MOTION))
		{
			jcamData.jcamSource.drawot.ct.remoteMotion();	//Send the remote
		}
		else if (path.contains(R_REMOTE_OFF))
		{
			jcamData.jcamSource.drawot.ct.remoteOff();	//Send the remote
		}
		else if (path.contains("camres05.jar"))
		{
			// The camres05.jar archive. Any path not matched by this chain, unknown ones included,
			// goes to the base file-management handler. That call passes the install flag, the
			// explorer page as the upgrade target and the distribution channel read from
			// resources.
			sendResourceContent(conn, R.raw.camres05, "application/x-java-applet",false);
		}
		// file management request
		else
			handleGetFileManagementRequest(conn,path,currentFolder,queryManager,curFolder,currentFolderRedirectLocation,mIsWFEPROInstalled,R_WIFI_FILE_EXPLORER,false,"Back To LiveStream",true,isLoggedIn,mContext.getResources().getInteger(R.integer._disChannel), false);
	}
	
	// custom handler for POST requests from browser
	@Override
	protected void handlePostRequest(final DefaultHttpServerConnection conn, final Socket socket, final HttpRequest request, String path, String currentFolder, String curFolder, String currentFolderRedirectLocation, boolean isLoggedIn) throws IOException, HttpException, UnsupportedEncodingException
	{
		// if remote control request
		if (currentFolder.length() > 1 && currentFolder.substring(0, Q_REMOTE_CONTROL.length()).equals(Q_REMOTE_CONTROL))
		{
			try{
				// Requires currentFolder of at least 2 characters starting with A1. The text after
				// A1 is split on single whitespace characters into words, and it is also passed
				// whole along with the client address from the socket. For example, "A1X Y" gives
				// words X and Y and raw text "X Y".
				jcamData.jcamSource.drawot.ct.processMessage(currentFolder.substring(Q_REMOTE_CONTROL.length()).split("[\\s]"), socket.getInetAddress().toString(), currentFolder.substring(Q_REMOTE_CONTROL.length()));
				// On success the browser is redirected back. Any exception, whether from the
				// command or from the redirect, is shown in an error page instead.
				sendMovedPermanently(conn, getRedirectLocation(curFolder,currentFolderRedirectLocation));
			}
			catch(Exception e)
			{
				sendHTMLContent(conn, getHTMLMessage("ERROR", "Remote control could not be processed!<BR>" + e.toString(), curFolder, currentFolderRedirectLocation,"Back To LiveStream"), isLoggedIn);
			}
		}
		else
			// file upload
			try{
				// A true result from processFileUpload leads to a redirect back to the folder, and
				// false leads to an empty OK reply. Any exception produces an error page built
				// from localized strings.
				if(processFileUpload(path, currentFolder, request, conn))
					sendMovedPermanently(conn, getRedirectLocation(curFolder,currentFolderRedirectLocation));
				else
					sendOKNoContent(conn);
			}
			catch(Exception e)
			{
				sendHTMLContent(conn, getHTMLMessage(gS(R.string.error,true,false), gS(R.string.could_not_upload_file,true,false) + "<BR>" + e.toString(), curFolder, currentFolderRedirectLocation,gS(R.string.back_to_files,true,false)), isLoggedIn);
			}
	}

	// custom handler for query request
	@Override
	protected void handleQueryRequest(DefaultHttpServerConnection conn, HttpRequest request, String path, String query, QueryManager queryManager, String curFolder, String currentFolderRedirectLocation, boolean authenticated) throws IOException, HttpException, UnsupportedEncodingException
	{	
		// Adds no behaviour of its own. Query requests go straight to the base handler.
		super.handleQueryRequest(conn, request, path, query, queryManager, curFolder, currentFolderRedirectLocation, authenticated);
	}
	
	// custom html creation
	private String getHTMLIndex(String curFolder, final QueryManager queryManager)
	{
		// index page
		StringBuilder sbWebpage = new StringBuilder("");
		// container header
		sbWebpage.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td>");
		// Lays out one outer table. Its first cell holds a boxed stream panel and, below it, a
		// boxed capture form, and its second cell holds the extras. The stream panel has the
		// stream applet, optional audio applets, rotation links and a column of action buttons.
		// Buttons using sendSimpleRequest hit the xml paths matched in handleGetRequest, and
		// variant checks from Settings decide which buttons appear.
		sbWebpage.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\">");
		// header - camera stream controls
		sbWebpage.append("<tr style=\"" + getGradientStyle(mHeaderColor) + "\">");
		// The battery and WiFi cells carry ids doob_batt_remaining and doob_wifi_strength, and
		// their text is only &nbsp; here.
		sbWebpage.append("<td><table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td><span class=\"doob_small_text_bold\">LiveStream</span></td><td style=\"text-align: right\"><span class=\"doob_tiny_text\">Batt:</span> <span id=\"doob_batt_remaining\" class=\"doob_tiny_text\">&nbsp;</span><span class=\"doob_tiny_text\">&nbsp;&nbsp;WiFi:</span> <span id=\"doob_wifi_strength\" class=\"doob_tiny_text\">&nbsp;</span></td></tr></table></td>");
		sbWebpage.append ("<td><span class=\"doob_small_text_bold\">Actions</span></td>");
		sbWebpage.append("</tr>");
		// stream
		sbWebpage.append("<tr>");
		sbWebpage.append("<td style=\"text-align:center\"><span class=\"doob_tiny_text\">");
		// The applet box is 10 pixels wider and 46 taller than the stream, e.g. 330 by 286 for a
		// 320 by 240 stream.
		sbWebpage.append("<APPLET code=\"camsvr05\" archive=\"camsvr05.jar\" name=\"camsvr05\" width=\"" + (mWidth + 10) + "\" height=\"" + (mHeight + 46) + "\">");
		sbWebpage.append("<param name = \"wid\" value = \"" + mWidth + "\">");
		sbWebpage.append("<param name = \"hgt\" value = \"" + mHeight + "\">");
		// rotation falls back to 0 when no QueryManager is given or the value is blank after
		// trimming.
		String rotation = Q_ROTATION_0;
		if(queryManager != null)
			rotation = queryManager.getValue(Q_ROTATION);
		if(rotation.trim().equalsIgnoreCase(""))
			rotation = Q_ROTATION_0;
		// rotation comes from the request, escape it before writing it into the page
		sbWebpage.append("<param name = \"rot\" value = \"" + TextUtils.htmlEncode(rotation) + "\">");
		sbWebpage.append("</APPLET>");
		// The audio applet appears only when audio serving was enabled in the constructor. It gets
		// a fixed 80-pixel height parameter inside a 126-pixel box.
		if(mAudServe)
		{
			sbWebpage.append("<br>");
			sbWebpage.append("<APPLET code=\"audclient05\" archive=\"audclientplus.jar\" name=\"audclient05\" width=\"" + (mWidth + 10) + "\" height=\"126\">");
			sbWebpage.append("<param name = \"wid\" value = \"" + mWidth + "\">");
			sbWebpage.append("<param name = \"hgt\" value = \"80\">");
			sbWebpage.append("<param name = \"rate\" value = \"" + mSampleRate + "\">");
			sbWebpage.append("<param name = \"port\" value = \"" + mAudPort + "\">");
			sbWebpage.append("<param name = \"wave\" value = \"200\">");
			sbWebpage.append("</APPLET>");
		}
		sbWebpage.append("<br><br>");
		// Each link reloads the page with ?rotation=N, where N is 0 to 3, and the code above reads
		// that back into the rot parameter.
		sbWebpage.append("Rotation (degrees): <span class=\"doob_link_header\"><a href=\"?" + Q_ROTATION + "=" + Q_ROTATION_0 + "\">0</a></span> | ");
		sbWebpage.append("<span class=\"doob_link_header\"><a href=\"?" + Q_ROTATION + "=" + Q_ROTATION_1 + "\">90</a></span> | ");
		sbWebpage.append("<span class=\"doob_link_header\"><a href=\"?" + Q_ROTATION + "=" + Q_ROTATION_2 + "\">180</a></span> | ");
		sbWebpage.append("<span class=\"doob_link_header\"><a href=\"?" + Q_ROTATION + "=" + Q_ROTATION_3 + "\">270</a></span>");
		sbWebpage.append("</span></td>");
		// simple controls list
		sbWebpage.append("<td style=\"white-space: nowrap; vertical-align:top; text-align: center;\"><span class=\"doob_tiny_text\">");
		// The second audio applet appears only when audio is served, isBabyCamProduct is true and
		// mShowBaby is set.
		if(mAudServe && Settings.isBabyCamProduct(mContext) && mShowBaby)
		{
			// baby icon
			sbWebpage.append("<APPLET code=\"audclientplus\" archive=\"audclientplus.jar\" name=\"audclientplus\" width=\"160\" height=\"160\">");
			sbWebpage.append("<param name = \"col\" value = \"FF6D91\">");
			sbWebpage.append("<param name = \"fill\" value = \"1\">");
			sbWebpage.append("</APPLET><br><br>");
		}
		sbWebpage.append("<div style=\"padding: 0px 0px\">");
		sbWebpage.append(getWideButton("Dim Screen","javascript:sendSimpleRequest('" + R_DIM_SCREEN + "');","width: 100%",true) + getLineDiv());
		// The torch button appears only when the camera object's enable_flash_button is true. Only
		// its label depends on the variant, and the request path is the same either way.
		if(jcamData.jcamSource.drawot.ct.enable_flash_button)
			{
			if(Settings.isBabyCamProduct(mContext))
                sbWebpage.append(getWideButton("Toggle Night Light","javascript:sendSimpleRequest('" + R_TORCH_TOGGLE + "');","width: 100%",true) + getLineDiv());
			else
				sbWebpage.append(getWideButton("Toggle Torch","javascript:sendSimpleRequest('" + R_TORCH_TOGGLE + "');","width: 100%",true) + getLineDiv());
			}

		if (Settings.isBabyCamProduct(mContext))
		{
			// Two half-width lullaby buttons side by side, then a motion toggle, all for the baby
			// variant only.
			sbWebpage.append(getWideButton("Play Lullaby","javascript:sendSimpleRequest('" + R_PLAY_LULLABY + "');","width: 50%",true) + getWideButton("Stop Lullaby","javascript:sendSimpleRequest('" + R_STOP_LULLABY + "');","width: 50%",true) + getLineDiv());
			sbWebpage.append(getWideButton("Toggle Motion Detection","javascript:sendSimpleRequest('" + R_TOGGLE_MOTION + "');","width: 100%",true) + getLineDiv());
		}
		// resizable window
		if (!Settings.isBabyCamProduct(mContext))
		{
			// Streams wider than 400 pixels get a link to the not-available page instead of a
			// popup of the resizable window.
			if(mWidth>400) sbWebpage.append(getWideButton("Resizable Window",R_NOT_AVAILABLE,"width: 100%",true) + getLineDiv());
			else sbWebpage.append(getWideButton("Resizable Window","javascript:window.open('" + R_RESIZABLE_WINDOW + "','_blank','toolbar=no,directories=no,status=no,menubar=no,scrollbars=no,resizable=yes,width=176,height=144');","width: 100%",true) + getLineDiv());
		}
		// jpg link
		if (Settings.isGroovyCamProduct(mContext) && Settings.isDemoProduct(mContext)) 
		{
			// For the demo groovy variant, both a wide button and a plain button lead to the
			// full-version page. Otherwise the button opens jpg?0.75 in a popup of mWidth+40 by
			// mHeight+80, e.g. 360 by 320 for a 320 by 240 stream.
			sbWebpage.append(getWideButton("Get Still Image",R_GROOVY_FULL_VERSION,"width: 100%",true) + getLineDiv());
			sbWebpage.append("<input value=\"Get Still Image\" type=\"button\" class=\"doob_button\" onClick=\"window.location.href='" + R_GROOVY_FULL_VERSION + "';\"><br><br>");
		}
		else
			sbWebpage.append(getWideButton("Get Still Image","javascript:window.open('" + R_JPG + "?0.75','" + R_JPG + "qc','toolbar=no,directories=no,status=no,menubar=no,scrollbars=no,resizable=yes,width=" + (mWidth + 40) + ",height=" + (mHeight + 80) + "');","width: 100%",true) + getLineDiv());
		// off state link
		sbWebpage.append(getWideButton("Switch Off","javascript:sendSimpleRequest('" + R_REMOTE_OFF + "');","width: 100%",true) + getLineDiv());
		// java link
		sbWebpage.append(getWideButton("Install Java*","http://www.java.com/en/download/","width: 100%",true) + "<br>*To view and listen to live stream" + getLineDiv());
		sbWebpage.append("</div>");
		sbWebpage.append("</span></td>");
		// container footer
		sbWebpage.append("</tr>");
		sbWebpage.append("</table>");
		sbWebpage.append("</td></tr></table><br>");
		// camera remote controls (standard/donate only, except groovy which is full only)
		sbWebpage.append("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\"><tr><td>");
		// The form tag opens only under this condition and closes further down under the identical
		// one, so the two must stay in step to keep the markup balanced. The table between them is
		// written in every case.
		if((Settings.isLiveStreamProduct(mContext) || Settings.isBabyCamProduct(mContext)) || (Settings.isGroovyCamProduct(mContext) && !Settings.isDemoProduct(mContext)))
			sbWebpage.append("<form name=\"remoteControl\" action=\"" + getRedirectLocation(curFolder,"") + "\" method=\"POST\">");
		// container header
		sbWebpage.append("<table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td>");
			sbWebpage.append("<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"2\" cellpadding=\"3\">");
			// header - remote control controls
			sbWebpage.append("<tr style=\"" + getGradientStyle(mHeaderColor) + "\">");
			// The header spans 2 columns for the groovy variant, which shows two buttons, and 4
			// otherwise, matching the four cells below.
			if (Settings.isGroovyCamProduct(mContext))
				sbWebpage.append("<td colspan=\"2\"><span class=\"doob_small_text_bold\">Camera Remote Control</span></td>");
			else
				sbWebpage.append("<td colspan=\"4\"><span class=\"doob_small_text_bold\">Camera Remote Control</span></td>");
			sbWebpage.append("</tr>");
			// controls
			sbWebpage.append("<tr>");
			// groovy version doesn't support video :(
				if (!Settings.isGroovyCamProduct(mContext)) {
					// recLength starts DISABLED, and the photoOrVideo select calls
					// disableRecLength on change.
					sbWebpage.append("<td><select name=\"photoOrVideo\" onChange=\"disableRecLength();\"><option value=\"PHOTO\">Photo</option><option value=\"VIDEO\">Video</option></select><span class=\"doob_tiny_text\">*</span></td>");
					sbWebpage.append("<td><select name=\"recLength\" DISABLED><option value=\"10\">10 secs</option><option value=\"30\">30 secs</option><option value=\"60\">60 secs</option><option value=\"120\">120 secs</option><option value=\"180\">180 secs</option><option value=\"240\">240 secs</option><option value=\"300\">300 secs</option><option value=\"600\">600 secs</option></select></td>");																																																																						
					// Capture calls setRemoteControl with the A1 prefix, then submits the
					// remoteControl form as a POST that handlePostRequest receives.
					sbWebpage.append("<td>" + getButton("Capture!","javascript:setRemoteControl('" + Q_REMOTE_CONTROL + "');javascript:document.remoteControl.submit();","",true) + "</td>");
					// View Captures links to the folder from Settings.getFolderPath with view=24
					// appended.
					sbWebpage.append("<td>" + getButton("View Captures",Settings.getFolderPath(mContext) + "?" + "view" + "=" + "24","",true) + "</td>");
				} else {
					// In the demo groovy variant Capture goes to the full-version page. Otherwise
					// it calls setRemoteControlJustPhoto with A1 before submitting.
					if (Settings.isDemoProduct(mContext)) {
						sbWebpage.append("<td>" + getButton("Capture!",R_GROOVY_FULL_VERSION,"",true) + "</td>");	
					} else {
						sbWebpage.append("<td>" + getButton("Capture!","javascript:setRemoteControlJustPhoto('" + Q_REMOTE_CONTROL + "');javascript:document.remoteControl.submit();","",true) + "</td>");
					}
					sbWebpage.append("<td>" + getButton("View Captures",Settings.getFolderPath(mContext) + "?" + "view" + "=" + "24","",true) + "</td>");
				}
			sbWebpage.append("</tr>");
			sbWebpage.append("<tr>");
			if (!Settings.isGroovyCamProduct(mContext)) {
				sbWebpage.append("<td colspan=\"4\"><span class=\"doob_tiny_text\">*Capturing a video will pause the live stream for the duration.</span></td>");
			}
			sbWebpage.append("</tr>");
			sbWebpage.append("</table>");
		// container footer
			sbWebpage.append("</td></tr></table><br>");
		// Must stay identical to the condition that opened the form.
		if((Settings.isLiveStreamProduct(mContext) || Settings.isBabyCamProduct(mContext)) || (Settings.isGroovyCamProduct(mContext) && !Settings.isDemoProduct(mContext)))
		sbWebpage.append("</form>");
	// The next cell of the outer layout holds the extras from getExtras for the distribution
	// channel.
	sbWebpage.append("</td><td style=\"vertical-align:top;\">");
	// extras
	sbWebpage.append(getExtras(mContext.getResources().getInteger(R.integer._disChannel), "http://www.facebook.com/pages/SECuRET-For-Android/000000000000000"));
	sbWebpage.append("<tr><td>");
	sbWebpage.append("</table>");
	// full webpage
	return "<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" width=\"100%\"><tr><td style=\"vertical-align:top;\">" + sbWebpage.toString() + "</td></tr></table><br>";
	}
	
	// resize
	Bitmap scaleImage(Bitmap map,int wid,int hgt)
	{
		// Each scale factor is the target size over the source size, e.g. 640 by 480 to 320 by 240
		// gives 0.5 on both axes. The two factors can differ, so the aspect ratio is not kept. sM
		// is overwritten on each call, and filtering is off.
		float sX = (float)(wid)/(float)(map.getWidth());
		float sY = (float)(hgt)/(float)(map.getHeight());
		if(sM==null) sM = new Matrix();
		sM.setScale(sX, sY);
		return Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), sM, false); // creates a new bitmap on every call
	}
	
	// get custom or supplied title
	@Override
	protected String getHTMLTitle()
	{
		// Uses the same precedence as getCookieID. The not-logged-in handler passes this title to
		// the login handler.
		return (Settings.isGroovyCamProduct(mContext) == true ? S_TITLE_GROOVY : (Settings.isBabyCamProduct(mContext) == true ? S_TITLE_BABY : S_TITLE_SECURET)); 
	}
	
	// get custom or supplied script after default
	@Override
	protected String getHTMLScriptExtra()
	{
		// Adds the script whose path both GET handlers serve.
		return "<script src=\"" + R_SECURET_JS + "\" type=\"text/javascript\" language=\"javascript\"></script>\r\n";
	}
	
	// get custom or supplied help content
	@Override
	protected String getHTMLBodyHelp()
	{
		// Static help panel, hidden by display:none. Its close link has id closeHelp.
		return "<div id=\"helpDiv\" class=\"footer row\" style=\"display:none;z-index: 5000;background-image: url(/x99_fentetor_res/x99_fentetor_background.png); background-repeat: repeat; background-position:top;\"><table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%%\">" +
            "<tr><td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\"><a href=\"#\" id=\"closeHelp\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_close.png\" alt=\"img\" title=\"\"></a></td></tr>" +
            "<tr><td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\"><span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/10/securet-livestream-securet-spycam.html\" target=\"_blank\">SECuRET LiveStream & SECuRET SpyCam Working Together</a></span></span></td></tr>" +
            "<tr><td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\"><span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/06/camera-shutter-sound-in-securet.html\" target=\"_blank\">Camera Shutter Sound In SECuRET</a></span></span></td></tr>" +
            "<tr><td align=\"right\" style=\"vertical-align:middle; padding-left:8px; padding-top:10px; padding-bottom:10px; padding-right:16px;\"><span class=\"doob_small_text_bold_white\"><span class=\"doob_link\"><a href=\"http://blog.example/2011/07/port-forwarding.html\" target=\"_blank\">Port Forwarding</a></span></span></td></tr>" +		
			"</table></div>\r\n";
	}
	
	// get custom or supplied header
	@Override
	protected String getHTMLBodyHeader(boolean isLoggedIn)
	{
		// The logout link appears only when logged in and the base server requires a password. It
		// calls deleteCookie with the current variant's cookie name.
		String logout = "&nbsp;";
		if(isLoggedIn && mRequirePassword)
			logout = "<span class=\"doob_small_text\"><span class=\"doob_link\"><a href='javascript:deleteCookie(\"" + getCookieID(mContext) + "\")'>" + gS(R.string.logout,true,false) + "</a></span></span>";
		String upgrade = "";
		// Non-demo builds on any channel other than the trial channel get a cross-sell cell for
		// the baby or default variant and none for groovy. Demo or trial builds get the upgrade
		// links instead.
		if(Settings.isDemoProduct(mContext) == false && mContext.getResources().getInteger(R.integer._disChannel) != mContext.getResources().getInteger(R.integer._disTrial))
		{
			if(Settings.isBabyCamProduct(mContext))
				upgrade = "<td width=\"100%%\" align=\"right\" style=\"padding-right:14px;\">" + getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel), "doob_link_upgrade","Recieve this feed on another Android device using BabyCam Receiver","BabyCamReceiver","babycam-receiver","","",false) + "</td>";
			else if(!Settings.isGroovyCamProduct(mContext))
				upgrade = "<td width=\"100%%\" align=\"right\" style=\"padding-right:14px;\">" + getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel), "doob_link_upgrade","Recieve this feed on another Android device using SECuRET SpyCam","SECuRETSpyCamBETA","securet-spycam-demo","","",false) + "</td>";
		}
		else
		{
			// build download URL's
			upgrade = "<td width=\"100%%\" align=\"right\" style=\"padding-right:14px;\">" + getUpgradeChoice(mContext.getResources().getInteger(R.integer._disChannel),"doob_link_upgrade","Upgrade to full colour and hi-res with no time limits",gS(R.string._appLink,true,false),gS(R.string._slideMeLink,true,false),gS(R.string._appWorldLink,true,false),gS(R.string._barnesAndNobleLink,true,false), false) + "</td>";
        }
		// Header row: the title image linking to /, the upgrade cell (possibly empty), the logout
		// cell and the help icon with id openHelp, followed by a shadow strip image.
		return "<table bgcolor=\"" + getBackground(mContext) + "\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%%\"><tr><td style=\"padding-left:8px; padding-top:6px; padding-bottom:6px;\"><a href=\"/\"><img style=\"vertical-align:middle;border-style: none\" src=\"" + getTitle(mContext) + "\" alt=\"img\"></a></td>" + upgrade + "<td align=\"right\" style=\"padding-right:14px;\">" + logout + "</td>" +
				"<td align=\"right\" style=\"padding-right:16px;\"><a href=\"#\" id=\"openHelp\"><img style=\"vertical-align:middle;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_help.png\" alt=\"img\" title=\"" + gS(R.string.help,true,false) + "\"></a></td></tr></table>" +
				"<img width=\"100%%\" height=\"12\" style=\"vertical-align:top;border-style: none\" src=\"/x99_fentetor_res/x99_fentetor_shadow.png\" alt=\"img\">\r\n";
	}
	
	// get custom or supplied footer
	@Override
	protected String getHTMLBodyFooter()
	{
		// Empty, so this class adds no footer markup.
		return "";
	}
	
		// send image parameters
		public void svrSetData(boolean resImg)
		{
            // resImg picks the source. true publishes the bp_timeline reference as it is. false
            // publishes a new ARGB_8888 copy of btest, so later changes to btest leave the
            // published frame alone.
            if(resImg)
                bmpPixels = jcamData.bp_timeline;
            else
			    bmpPixels = jcamData.jcamSource.drawot.btest.copy(Bitmap.Config.ARGB_8888, false);
			// newFrame is written after bmpPixels, so, by volatile ordering, a reader that sees
			// true also sees the new bitmap.
			newFrame = true;
		}
		// return image parameters 
		public synchronized Bitmap svrGetData()
		{
	        // Only when newFrame is set is bmpPixels taken into bMap and the flag cleared.
	        // Otherwise the previous frame is returned again, so several requests between frames
	        // get the same bitmap.
	        if (newFrame)
	        {
	        	bMap = bmpPixels;
	            newFrame = false;
	        }
			return bMap;
		}
		
		// drop all threads
		public void svrNotifyThrs()
		{
			// Interrupts each thread in vectThrs in index order. The exception handler wraps the
			// whole loop, so an exception skips any remaining threads without a report.
			try
			{
				for (int i=0; i<vectThrs.size(); i++)
				{
					vectThrs.elementAt(i).interrupt();
				}
			}
			catch(Exception e){}
		}
}
