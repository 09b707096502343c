/*
 * Runs a small HTTP server on Android. The constructor binds the port, start runs an accept thread
 * that hands each connection to its own thread, and processExit closes the socket to end the loop.
 * serve reads one request, checks the login cookie against the password in shared preferences, and
 * passes the request to the subclass's hooks; it then sends an empty 200 if no reply was sent,
 * drains any posted body and closes the connection. Helpers build the framed HTML page, send
 * replies with Content-Length and Connection: close, serve the bundled images, save multipart
 * uploads and list or download files below the canonical document root. The random session value
 * and mRequirePassword are per-instance state shared by all connection threads.
 */
package com.fentetor.Web;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.text.TextUtils;

import com.fentetor.Fentetor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Web server base: a listening thread serving each connection with the subclass's hooks, the login
 * rule, the page frame, the shared images and the file management of the document root. A request
 * path names a file by its absolute path, which must lie inside the document root.
 */
public abstract class WebServer {

	// the web password in the settings (prefsName); empty means no login
	public static final String P_PASSWORD = "password";
	/**
	 * The login form submits here by GET; handleLoginRequest reads the password from this
	 * request's query.
	 */
	static final String R_LOGIN = "/x99_fentetor_login";
	/**
	 * Each shared image is served at this prefix plus a name from RES_NAMES plus ".png".
	 */
	static final String R_RES = "/x99_fentetor_res/x99_fentetor_";
	/**
	 * RES_NAMES and RES_IDS are parallel arrays matched by index, so a new image needs its name
	 * and drawable at the same position in both.
	 */
	static final String[] RES_NAMES = {"help", "close", "shadow", "background"};
	static final int[] RES_IDS = {R.drawable.fentetor_help, R.drawable.fentetor_close, R.drawable.fentetor_shadow, R.drawable.fentetor_background};
	/**
	 * Captures the quoted file name in a part header line; the name ends at the first double
	 * quote.
	 */
	static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/**
	 * Used for the preferences, resources, battery and Wi-Fi lookups.
	 */
	protected Context mContext;
	/**
	 * Name of the login cookie; isLoggedIn looks for it, so it must be the same name the subclass
	 * passes to handleLoginRequest.
	 */
	protected String mCookie;
	/**
	 * Recomputed by isLoggedIn on every request from whether a password is stored.
	 */
	protected boolean mRequirePassword;
	// listing options; only the plain listing is offered, the app turns them all off
	protected boolean mActionIcons, mPaginate, mModesEnabled, mSearchEnabled;
	/**
	 * CSS colour for the gradient header rows of messages and listings; it is concatenated into
	 * the style as text.
	 */
	protected String mHeaderColor;
	/**
	 * When false, sendHTML leaves out getHTMLBodyFooter.
	 */
	protected boolean mShowFooter = true;

	/**
	 * Name of the shared preferences that getPassword reads.
	 */
	private String mPrefsName;
	/**
	 * Canonical, so the prefix test in getFile compares resolved paths.
	 */
	private File mDocumentRoot;
	/**
	 * Closed by processExit, which also ends the accept loop.
	 */
	private ServerSocket mServerSocket;
	// login cookie value, new for each server
	private String mSession = Long.toHexString(new SecureRandom().nextLong());

	// binds the port now; plain HTTP only (useHTTPS is always false)
	public WebServer(Context context, String prefsName, String documentRoot, int port, boolean useHTTPS) throws IOException {
		mContext = context;
		mPrefsName = prefsName;
		// getCanonicalFile resolves "..", "." and symbolic links; it may throw IOException, which
		// the constructor passes on.
		mDocumentRoot = new File(documentRoot).getCanonicalFile();
		mServerSocket = new ServerSocket();
		// Reuse must be set before bind to take effect; it lets a new server rebind the port soon
		// after an earlier one closed.
		mServerSocket.setReuseAddress(true);
		// Binds the wildcard address, so every interface is served; a port that is in use makes
		// the constructor throw.
		mServerSocket.bind(new InetSocketAddress(port));
	}

	/**
	 * Uses one accept thread plus a new thread for each connection, with no limit on their number.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				// accept throws once the socket is closed; the exception is caught and this test
				// then ends the loop.
				while (!mServerSocket.isClosed()) {
					try {
						// Final so the inner Runnable can capture it.
						final Socket socket = mServerSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(socket);
							}
						}).start();
					} catch (IOException e) {
						// closed by processExit
					}
				}
			}
		}).start();
	}

	// stops listening and frees the port
	public void processExit() {
		// Only stops new connections; threads already serving a request run to their end.
		try {
			mServerSocket.close();
		} catch (IOException e) {
		}
	}

	// one request: path is the raw path, curFolder the decoded one, currentFolder the decoded query
	private void serve(Socket socket) {
		// Serves exactly one request per connection, matching the Connection: close header that
		// send adds.
		DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
		try {
			// Uses default HTTP parameters.
			conn.bind(socket, new BasicHttpParams());
			// Reads only the request line and headers; the body stays in the socket until a
			// handler or the end of serve reads it.
			HttpRequest request = conn.receiveRequestHeader();
			RequestLine requestLine = request.getRequestLine();
			String uri = requestLine.getUri();
			// Splits at the first '?'; for example "/sdcard/a?view=x" gives path "/sdcard/a" and
			// raw query "view=x".
			int q = uri.indexOf('?');
			String path = q < 0 ? uri : uri.substring(0, q);
			// The whole query is decoded as one string and later passed as currentFolder, so
			// "%2Fsdcard%2F" becomes "/sdcard/".
			String query = q < 0 ? null : decode(uri.substring(q + 1));
			// Gets the raw query so that each name and value is decoded on its own and an encoded
			// '&' or '=' does not split a pair.
			QueryManager queryManager = new QueryManager(q < 0 ? "" : uri.substring(q + 1));
			// Decoded request path with '+' kept, used as a file system path by getFile.
			String curFolder = decodePath(path);
			// kept on the way back to a folder
			String view = queryManager.getValue("view");
			// For example a view of "a b" gives "?view=a+b", appended to folder links by
			// getRedirectLocation.
			String currentFolderRedirectLocation = view.length() == 0 ? "" : "?view=" + URLEncoder.encode(view, "UTF-8");
			// Also sets mRequirePassword for this request.
			boolean isLoggedIn = isLoggedIn(request);
			boolean isPost = request instanceof HttpEntityEnclosingRequest;
			// Dispatch: a GET without login goes to the not-logged-in hook with the full URI as
			// redirectLocation, a POST without login gets the login form, a logged-in POST goes to
			// the post hook with the query or "", and a logged-in GET goes through
			// handleQueryRequest when it has a query and to the GET hook otherwise.
			if (!isLoggedIn && !isPost)
				handleNotLogegdInGetRequest(conn, path, query, uri, request, requestLine, false);
			else if (!isLoggedIn)
				sendHTMLContent(conn, getLoginForm(""), false);
			else if (isPost)
				handlePostRequest(conn, socket, request, path, query == null ? "" : query, curFolder, currentFolderRedirectLocation, true);
			else if (query != null)
				handleQueryRequest(conn, request, path, query, queryManager, curFolder, currentFolderRedirectLocation, true);
			else
				handleGetRequest(conn, path, null, queryManager, curFolder, currentFolderRedirectLocation, true, false);
			// every request gets an answer, also the remote commands that send none
			if (conn.getMetrics().getResponseCount() == 0)
				sendOKNoContent(conn);
			// read what is left of a posted body so that closing does not reset the connection
			if (isPost) {
				// A handler that read no body leaves the entity null; it is attached here so that
				// consume can read it to its end.
				if (((HttpEntityEnclosingRequest) request).getEntity() == null)
					conn.receiveRequestEntity((HttpEntityEnclosingRequest) request);
				EntityUtils.consume(((HttpEntityEnclosingRequest) request).getEntity());
			}
			// Flushes and closes the socket after the one request.
			conn.close();
		} catch (Exception e) {
			// dropped: a bad request, or one the handler refused
			try {
				// shutdown closes the socket without flushing, so the client gets no reply; a
				// malformed percent escape in decode, which throws IllegalArgumentException, ends
				// up here as well.
				conn.shutdown();
			} catch (IOException e1) {
			}
		}
	}

	private String getPassword() {
		// Mode 0 is private; the value is read on every call, so a changed password counts from
		// the next request.
		return mContext.getSharedPreferences(mPrefsName, 0).getString(P_PASSWORD, "");
	}

	// without a password everyone is logged in; with one the login cookie is needed
	private boolean isLoggedIn(HttpRequest request) {
		// An empty stored password turns the login off for this request.
		mRequirePassword = getPassword().length() > 0;
		if (!mRequirePassword)
			return true;
		// Each Cookie header is split on ';' and trimmed, and a piece must equal name=session
		// exactly; with mCookie "sid" and session "1a2b" only "sid=1a2b" matches. A cookie from an
		// earlier server instance fails because mSession is new for each instance.
		for (Header h : request.getHeaders("Cookie"))
			for (String c : h.getValue().split(";"))
				if (c.trim().equals(mCookie + "=" + mSession))
					return true;
		return false;
	}

	static String decode(String s) throws UnsupportedEncodingException {
		// Decodes %xx escapes as UTF-8 and turns '+' into a space.
		return URLDecoder.decode(s, "UTF-8");
	}

	// a path keeps its plus signs
	static String decodePath(String path) throws UnsupportedEncodingException {
		// Escaping '+' first keeps it literal: "/a+b%20c" decodes to "/a+b c".
		return decode(path.replace("+", "%2B"));
	}

	/**
	 * Encodes each segment between slashes and keeps the slashes themselves.
	 */
	static String encodePath(String path) {
		StringBuilder sb = new StringBuilder();
		// The limit of -1 keeps empty segments, so a leading or trailing slash survives: "/my
		// file+1/" splits into "", "my file+1" and "".
		String[] parts = path.split("/", -1);
		for (int i = 0; i < parts.length; i++)
			sb.append(i > 0 ? "/" : "").append(URLEncoder.encode(parts[i], StandardCharsets.UTF_8).replace("+", "%20"));
		return sb.toString();
	}

	// hooks
	protected abstract void handleNotLogegdInGetRequest(DefaultHttpServerConnection conn, String path, String currentFolder, String redirectLocation, HttpRequest request, RequestLine requestLine, boolean isLoggedIn) throws IOException, HttpException;

	/**
	 * currentFolder is the decoded query or null when the GET has none.
	 */
	protected abstract void handleGetRequest(DefaultHttpServerConnection conn, String path, String currentFolder, QueryManager queryManager, String curFolder, String currentFolderRedirectLocation, boolean isLoggedIn, boolean forceTreeView) throws IOException, HttpException;

	/**
	 * Called with the body still unread; serve drains whatever the handler leaves.
	 */
	protected abstract void handlePostRequest(DefaultHttpServerConnection conn, Socket socket, HttpRequest request, String path, String currentFolder, String curFolder, String currentFolderRedirectLocation, boolean isLoggedIn) throws IOException, HttpException;

	// a GET with a query: the query is the current folder of the GET handler
	protected void handleQueryRequest(DefaultHttpServerConnection conn, HttpRequest request, String path, String query, QueryManager queryManager, String curFolder, String currentFolderRedirectLocation, boolean authenticated) throws IOException, HttpException {
		// A subclass can override this to handle some queries itself before falling back to the
		// GET hook.
		handleGetRequest(conn, path, query, queryManager, curFolder, currentFolderRedirectLocation, authenticated, false);
	}

	/**
	 * HTML-escaped by sendHTML before it goes into the title tag.
	 */
	protected abstract String getHTMLTitle();

	protected abstract String getHTMLScriptExtra();

	/**
	 * This text is passed through String.format with no arguments, so a conversion that needs one,
	 * such as %s, throws and serve drops the connection.
	 */
	protected abstract String getHTMLBodyHelp();

	protected abstract String getHTMLBodyHeader(boolean isLoggedIn);

	protected abstract String getHTMLBodyFooter();

	// the shared page images; true when served
	protected boolean handleGetRequest(DefaultHttpServerConnection conn, String path, QueryManager queryManager) throws IOException, HttpException {
		// Example: "/x99_fentetor_res/x99_fentetor_close.png" matches index 1 and sends
		// R.drawable.fentetor_close, cached for a day.
		for (int i = 0; i < RES_NAMES.length; i++) {
			if (path.equals(R_RES + RES_NAMES[i] + ".png")) {
				sendResourceContent(conn, RES_IDS[i], "image/png", true);
				return true;
			}
		}
		return false;
	}

	// the login form's request: a right password sets the login cookie
	protected void handleLoginRequest(DefaultHttpServerConnection conn, HttpRequest request, RequestLine requestLine, String cookie, String title, boolean isLoggedIn) throws IOException, HttpException {
		// Without '?', indexOf gives -1 and the whole URI is parsed; "/x99_fentetor_login" has no
		// '=', so the password is "" and the bare form comes back.
		String uri = requestLine.getUri();
		String password = new QueryManager(uri.substring(uri.indexOf('?') + 1)).getValue("password");
		// An empty password never logs in; it shows the form with no message, while a wrong one
		// adds "Wrong password.".
		if (password.length() == 0 || !password.equals(getPassword())) {
			sendHTMLContent(conn, getLoginForm(password.length() == 0 ? "" : "Wrong password."), isLoggedIn);
			return;
		}
		HttpResponse response = response(HttpStatus.SC_OK, "OK");
		// path=/ sends the cookie with every request; with no expiry set it lasts only for the
		// browser session.
		response.addHeader("Set-Cookie", cookie + "=" + mSession + "; path=/");
		// The zero-second refresh sends the browser to "/", which now carries the cookie.
		send(conn, response, "text/html; charset=UTF-8", new StringEntity("<html><head><title>" + TextUtils.htmlEncode(title)
				+ "</title><meta http-equiv=\"refresh\" content=\"0;url=/\"></head><body></body></html>", "UTF-8"));
	}

	/**
	 * The password goes in the query as the field "password", which handleLoginRequest reads.
	 */
	protected String getLoginForm(String message) {
		return "<div style=\"padding:20px\"><form action=\"" + R_LOGIN + "\" method=\"GET\"><span class=\"doob_small_text_bold\">Password:</span> "
				+ "<input type=\"password\" name=\"password\"> <input type=\"submit\" class=\"doob_button\" value=\"Login\"><br>"
				+ "<span class=\"doob_small_text\">" + message + "</span></form></div>";
	}

	protected void sendHTMLContent(DefaultHttpServerConnection conn, String content, boolean isLoggedIn) throws IOException, HttpException {
		// Always replies with status 200.
		sendHTML(conn, HttpStatus.SC_OK, content, isLoggedIn);
	}

	private void sendHTML(DefaultHttpServerConnection conn, int status, String content, boolean isLoggedIn) throws IOException, HttpException {
		// Only the title is escaped; script, help, header, content and footer are inserted as they
		// are.
		String page = "<!DOCTYPE html>\r\n<html><head><meta charset=\"UTF-8\"><title>" + TextUtils.htmlEncode(getHTMLTitle()) + "</title>\r\n"
				+ getHTMLScript() + getHTMLScriptExtra() + "</head><body>\r\n"
				// help and header are format strings (their widths read 100%%)
				+ String.format(getHTMLBodyHelp() + getHTMLBodyHeader(isLoggedIn)) + content
				+ (mShowFooter ? getHTMLBodyFooter() : "") + "</body></html>";
		// Any status other than 200 gets the reason "Not Found"; the callers shown pass only 200
		// or 404.
		send(conn, response(status, status == HttpStatus.SC_OK ? "OK" : "Not Found"), "text/html; charset=UTF-8", new StringEntity(page, "UTF-8"));
	}

	// base script: the page style and the phone's status for the page script
	private String getHTMLScript() {
		// Defines the doob_ classes used by the form, buttons and listings, and sets doobBattery
		// and doobWiFi as strings for the page scripts.
		return "<style type=\"text/css\">body{margin:0;font-family:Arial,sans-serif;font-size:13px;background:#F0F0F0}"
				+ ".doob_tiny_text{font-size:10px}.doob_small_text{font-size:12px}.doob_small_text_bold{font-size:12px;font-weight:bold}"
				+ ".doob_small_text_bold_white{font-size:12px;font-weight:bold;color:#FFFFFF}.doob_link a,.doob_link_upgrade a{color:#FFFFFF}"
				+ ".doob_button{display:inline-block;box-sizing:border-box;padding:3px 8px;border:1px solid #666666;border-radius:4px;"
				+ "background:#EEEEEE;color:#000000;text-decoration:none;text-align:center}</style>\r\n"
				+ "<script type=\"text/javascript\">var doobBattery = \"" + getBatteryLevel() + "\"; var doobWiFi = \"" + getWiFiSignal() + "\";</script>\r\n";
	}

	private String getBatteryLevel() {
		// With a null receiver nothing is registered; the call only returns the last sticky
		// battery broadcast, or null if there is none.
		Intent battery = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null)
			return "-";
		// Multiplying before dividing keeps integer precision: level 45 of scale 50 gives
		// 100*45/50 = 90, shown as "90%".
		return 100 * battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%";
	}

	private String getWiFiSignal() {
		WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// calculateSignalLevel with 101 levels maps the RSSI to 0 to 100.
		return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 101) + "%";
	}

	protected void sendResourceContent(DefaultHttpServerConnection conn, int resId, String contentType, boolean cache) throws IOException, HttpException {
		// Reads the whole resource into memory so the entity has a known length and Content-Length
		// is sent.
		InputStream in = mContext.getResources().openRawResource(resId);
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end, which ends the loop.
			while ((n = in.read(buf)) > 0)
				data.write(buf, 0, n);
		} finally {
			// The resource stream is closed even when reading fails.
			in.close();
		}
		HttpResponse response = response(HttpStatus.SC_OK, "OK");
		// Bundled images are cached for 86400 seconds, one day; other callers can ask for
		// no-cache.
		response.addHeader("Cache-Control", cache ? "max-age=86400" : "no-cache");
		send(conn, response, contentType, new ByteArrayEntity(data.toByteArray()));
	}

	protected void sendMovedPermanently(DefaultHttpServerConnection conn, String location) throws IOException, HttpException {
		HttpResponse response = response(HttpStatus.SC_MOVED_PERMANENTLY, "Moved Permanently");
		response.addHeader("Location", location);
		// Sent without a body, so send adds Content-Length: 0.
		send(conn, response, null, null);
	}

	protected void sendOKNoContent(DefaultHttpServerConnection conn) throws IOException, HttpException {
		send(conn, response(HttpStatus.SC_OK, "OK"), null, null);
	}

	private static HttpResponse response(int status, String reason) {
		// Every response is HTTP/1.1 with the given status and reason.
		return new BasicHttpResponse(HttpVersion.HTTP_1_1, status, reason);
	}

	// entity null for none; a length of -1 streams until the connection closes
	private static void send(DefaultHttpServerConnection conn, HttpResponse response, String contentType, HttpEntity entity) throws IOException, HttpException {
		// Content-Type is only set when there is a body.
		if (entity != null) {
			response.addHeader("Content-Type", contentType);
			response.setEntity(entity);
		}
		// Entities of known length get Content-Length; one of length -1 gets none and the client
		// reads until the connection closes.
		if (entity == null || entity.getContentLength() >= 0)
			response.addHeader("Content-Length", "" + (entity == null ? 0 : entity.getContentLength()));
		// Matches serve, which closes after one request.
		response.addHeader("Connection", "close");
		conn.sendResponseHeader(response);
		// With no entity this sends nothing after the headers.
		conn.sendResponseEntity(response);
		conn.flush();
	}

	protected String getHTMLMessage(String title, String message, String redirectLocation, String currentFolderRedirectLocation, String backText) {
		// Title and message are inserted as given, so callers escape them, as the 404 in the file
		// listing does.
		return "<div style=\"padding:12px\"><table bgcolor=\"#000000\" border=\"0\" cellspacing=\"0\" cellpadding=\"1\"><tr><td><table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"0\" cellpadding=\"8\">"
				+ "<tr style=\"" + getGradientStyle(mHeaderColor) + "\"><td><span class=\"doob_small_text_bold\">" + title + "</span></td></tr>"
				+ "<tr><td><span class=\"doob_small_text\">" + message + "</span><br><br>"
				+ getButton(backText, getRedirectLocation(redirectLocation, currentFolderRedirectLocation), "", true) + "</td></tr></table></td></tr></table></div>";
	}

	// URL of a folder, with what is kept on the way back to it
	protected String getRedirectLocation(String curFolder, String currentFolderRedirectLocation) {
		// Example: "/sdcard/My Docs/" with "?view=x" gives "/sdcard/My%20Docs/?view=x".
		return encodePath(curFolder) + currentFolderRedirectLocation;
	}

	// the folder part of a path
	protected String extractCurDir(String curFolder) {
		// Keeps everything up to and including the last slash: "/sdcard/a/b.txt" gives
		// "/sdcard/a/", and a path without a slash gives "".
		return curFolder.substring(0, curFolder.lastIndexOf('/') + 1);
	}

	protected String gS(int id, boolean htmlEncode, boolean upperCase) {
		// The string is escaped before it is uppercased; toUpperCase uses the default locale.
		String s = mContext.getResources().getString(id);
		if (htmlEncode)
			s = TextUtils.htmlEncode(s);
		return upperCase ? s.toUpperCase() : s;
	}

	// link to the app's page in the store of the distribution channel; "" when it has none there
	protected String getUpgradeChoice(int disChannel, String cssClass, String text, String marketLink, String slideMeLink, String appWorldLink, String barnesAndNobleLink, boolean showStore) {
		Resources res = mContext.getResources();
		// The default is the Play store with marketLink; the Amazon channel also uses marketLink,
		// and the other channels use their own link.
		String url = "https://play.google.com/store/apps/details?id=com.fentetor.", link = marketLink;
		int store = R.string.android_market;
		// Channels are told apart by comparing with integer resources; a channel that matches none
		// keeps the Play store default.
		if (disChannel == res.getInteger(R.integer._disAmazon)) {
			url = "http://www.amazon.com/gp/mas/dl/android?p=com.fentetor.";
			store = R.string.amazon_appstore;
		} else if (disChannel == res.getInteger(R.integer._disSlideMe)) {
			url = "http://slideme.org/application/";
			link = slideMeLink;
			store = R.string.slideme;
		} else if (disChannel == res.getInteger(R.integer._disAppWorld)) {
			url = "http://appworld.blackberry.com/webstore/content/";
			link = appWorldLink;
			store = R.string.app_world;
		} else if (disChannel == res.getInteger(R.integer._disBarnesAndNoble)) {
			url = "http://www.barnesandnoble.com/s/";
			link = barnesAndNobleLink;
			store = R.string.barnes_and_noble;
		}
		if (link.length() == 0)
			return "";
		return "<span class=\"" + cssClass + "\"><a href=\"" + url + link + "\" target=\"_blank\">" + text
				+ (showStore ? " (" + gS(store, true, false) + ")" : "") + "</a></span>";
	}

	protected String getExtras(int disChannel, String facebookLink) {
		// "More Apps" is added only for the market channel, with a small spacer before it.
		String more = disChannel == mContext.getResources().getInteger(R.integer._disMarket)
				? getLineDiv() + getButton("More Apps", "https://play.google.com/store/search?q=pub:examplesoft", "", true) : "";
		return getButton("Find Us On Facebook", facebookLink, "", true) + more;
	}

	protected String getGradientStyle(String color) {
		// background-color comes first, so the plain colour shows wherever linear-gradient is not
		// supported; the gradient runs from white at the top to the colour.
		return "background-color: " + color + "; background-image: linear-gradient(#FFFFFF, " + color + ");";
	}

	protected String getButton(String label, String href, String style, boolean enabled) {
		// A disabled button is a grey span with no link; the caller's style follows the grey
		// colour, so a colour in it takes priority.
		if (!enabled)
			return "<span class=\"doob_button\" style=\"color:#999999;" + style + "\">" + label + "</span>";
		return "<a class=\"doob_button\" href=\"" + href + "\" style=\"" + style + "\">" + label + "</a>";
	}

	protected String getWideButton(String label, String href, String style, boolean enabled) {
		// display:block with the border-box sizing of doob_button fills the width of the
		// container.
		return getButton(label, href, "display:block;" + style, enabled);
	}

	protected String getLineDiv() {
		return "<div style=\"height:4px\"></div>";
	}

	// the file a request path names, null outside the document root
	private File getFile(String curFolder) throws IOException {
		// The canonical form resolves "..": with root "/sdcard", the path "/sdcard/../data"
		// becomes "/data" and gives null.
		File f = new File(curFolder).getCanonicalFile();
		// Path.startsWith compares whole name elements, so "/sdcard2" does not count as being
		// under "/sdcard".
		return f.toPath().startsWith(mDocumentRoot.toPath()) ? f : null;
	}

	// multipart upload into the posted folder; false when the request holds no upload
	protected boolean processFileUpload(String path, String currentFolder, HttpRequest request, DefaultHttpServerConnection conn) throws IOException, HttpException {
		Header type = request.getFirstHeader("Content-Type");
		// Nine is the length of "boundary=", which is skipped at 432.
		int b = type == null ? -1 : type.getValue().indexOf("boundary=");
		// Returns false when the request has no boundary or no body.
		if (b < 0 || !(request instanceof HttpEntityEnclosingRequest))
			return false;
		// The target folder must exist as a folder inside the document root; otherwise the
		// IOException makes serve drop the connection.
		File folder = getFile(decodePath(path));
		if (folder == null || !folder.isDirectory())
			throw new IOException("No folder " + path);
		// The boundary runs up to the next ';', with quotes removed and spaces trimmed:
		// 'multipart/form-data; boundary="abc"' gives the delimiter "\r\n--abc" as ISO-8859-1
		// bytes.
		byte[] delim = ("\r\n--" + type.getValue().substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
		// Attaches the body stream; serve later finds the entity set and drains what is left.
		conn.receiveRequestEntity((HttpEntityEnclosingRequest) request);
		// Buffered because the parser reads one byte at a time.
		InputStream in = new BufferedInputStream(((HttpEntityEnclosingRequest) request).getEntity().getContent());
		// the body starts with the delimiter without its line break
		if (!copyPart(in, Arrays.copyOfRange(delim, 2, delim.length), null))
			throw new IOException("Not a multipart body");
		boolean saved = false;
		while (true) {
			// After a delimiter, "--" ends the body; otherwise these two bytes are the line break
			// before the part headers.
			int c1 = in.read(), c2 = in.read();
			if (c1 == '-' && c2 == '-')
				return saved;	// closing delimiter
			// Parts without a filename, such as plain form fields, keep "" and their content is
			// skipped.
			String name = "";
			// Reads header lines until the blank line; at the end of the stream readLine returns
			// "", which also ends the loop.
			for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
				Matcher m = FILENAME.matcher(line);
				if (m.find())
					name = new File(m.group(1).replace('\\', '/')).getName();
			}
			// A file of the same name in the folder is overwritten.
			File file = name.length() == 0 ? null : new File(folder, name);
			OutputStream out = file == null ? null : new BufferedOutputStream(new FileOutputStream(file));
			boolean complete = false;
			try {
				// Writes the part's bytes up to the next delimiter; the delimiter itself is not
				// written.
				complete = copyPart(in, delim, out);
			} finally {
				if (out != null)
					out.close();
				// A part cut off by the end of the stream leaves no partial file behind.
				if (!complete && file != null)
					file.delete();
			}
			if (!complete)
				throw new IOException("Upload incomplete");
			// The result is true if at least one file part was saved.
			saved |= file != null;
		}
	}

	/**
	 * Returns the bytes up to the LF without CR or LF, decoded as UTF-8; at the end of the stream
	 * it returns what it has, possibly "".
	 */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0 && c != '\n'; c = in.read())
			if (c != '\r')
				line.write(c);
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}

	// copies up to the delimiter into out (null skips); false when the stream ends first
	static boolean copyPart(InputStream in, byte[] delim, OutputStream out) throws IOException {
		// buf holds only the bytes that may still be the start of the delimiter; when it is full,
		// the delimiter has been read completely.
		byte[] buf = new byte[delim.length];
		int n = 0;
		while (n < delim.length) {
			int c = in.read();
			if (c < 0)
				return false;
			buf[n++] = (byte) c;
			// drop the bytes that cannot start the delimiter
			int s = 0;
			// The loop always ends, because startsDelim is true for the empty range at s == n.
			while (!startsDelim(buf, s, n, delim))
				s++;
			if (s > 0) {
				if (out != null)
					out.write(buf, 0, s);
				// Moves the possible delimiter start to the front of buf.
				System.arraycopy(buf, s, buf, 0, n - s);
				n -= s;
			}
		}
		return true;
	}

	/**
	 * Checks that buf[from..to) equals the same number of leading bytes of delim; an empty range
	 * is true.
	 */
	private static boolean startsDelim(byte[] buf, int from, int to, byte[] delim) {
		for (int i = from; i < to; i++)
			if (buf[i] != delim[i - from])
				return false;
		return true;
	}

	/**
	 * Files of the document root: a folder is listed with links, a file downloaded, a folder with
	 * ?zip=1 downloaded as ZIP. Uploads go to the folder unless readOnly. What needs the PRO explorer
	 * links to proPage while that is not installed.
	 */
	protected void handleGetFileManagementRequest(DefaultHttpServerConnection conn, String path, String currentFolder, QueryManager queryManager, String curFolder, String currentFolderRedirectLocation,
			boolean isPROInstalled, String proPage, boolean readOnly, String backText, boolean showBack, boolean isLoggedIn, int disChannel, boolean forceTreeView) throws IOException, HttpException {
		// curFolder, the decoded request path, is taken as an absolute file system path.
		File f = getFile(curFolder);
		if (f == null || !f.exists()) {
			// Paths outside the root and missing files both get a 404 page with the path escaped
			// and a back button to "/".
			sendHTML(conn, HttpStatus.SC_NOT_FOUND, getHTMLMessage(gS(R.string.error, true, false), "Not found: " + TextUtils.htmlEncode(curFolder), "/", "", backText), isLoggedIn);
		} else if (f.isFile()) {
			// The MIME type is guessed from the file extension, with application/octet-stream when
			// unknown; the file's length becomes Content-Length.
			String type = URLConnection.guessContentTypeFromName(f.getName());
			send(conn, response(HttpStatus.SC_OK, "OK"), type == null ? "application/octet-stream" : type, new FileEntity(f));
		} else if (queryManager.getValue("zip").length() > 0) {
			HttpResponse response = response(HttpStatus.SC_OK, "OK");
			response.addHeader("Content-Disposition", "attachment; filename=\"" + f.getName() + ".zip\"");
			// Whether Content-Length is sent depends on the length this entity reports.
			send(conn, response, "application/zip", new StreamingZIPEntity(f.getPath()));
		} else {
			// Canonical paths end in a slash only at "/", so one is added before entry names are
			// appended.
			String dir = f.getPath().endsWith("/") ? f.getPath() : f.getPath() + "/";
			StringBuilder sb = new StringBuilder("<div style=\"padding:12px\"><table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"0\" cellpadding=\"4\">");
			sb.append("<tr style=\"" + getGradientStyle(mHeaderColor) + "\"><td colspan=\"2\"><span class=\"doob_small_text_bold\">" + TextUtils.htmlEncode(dir) + "</span></td></tr>");
			// The ".." link is left out at the document root; both sides are canonical, so equals
			// compares resolved paths.
			if (!f.equals(mDocumentRoot))
				sb.append("<tr><td colspan=\"2\"><a href=\"" + getRedirectLocation(f.getParent() + "/", currentFolderRedirectLocation) + "\">..</a></td></tr>");
			File[] files = f.listFiles();
			// File sorts by path name, which on Android is case-sensitive.
			Arrays.sort(files);
			for (File c : files) {
				// Folders get a trailing slash so their links lead to a listing.
				String name = c.getName() + (c.isDirectory() ? "/" : "");
				sb.append("<tr><td><a href=\"" + encodePath(dir + name) + "\">" + TextUtils.htmlEncode(name) + "</a></td><td align=\"right\"><span class=\"doob_tiny_text\">"
						+ (c.isDirectory() ? "" : (c.length() + 1023) / 1024 + " KB") + "</span></td></tr>");
			}
			sb.append("</table><br>" + getButton("Download As ZIP", encodePath(dir) + "?zip=1", "", true));
			if (!readOnly)
				sb.append("<br><br><form action=\"" + getRedirectLocation(dir, currentFolderRedirectLocation) + "\" method=\"POST\" enctype=\"multipart/form-data\">"
						+ "<input type=\"file\" name=\"file\"> <input type=\"submit\" class=\"doob_button\" value=\"Upload\"></form>");
			if (!isPROInstalled)
				sb.append("<br>" + getButton("Delete, Rename, New Folder, Batch Upload...", "/" + proPage, "", true));
			if (showBack)
				sb.append("<br><br>" + getButton(backText, "/", "", true));
			sendHTMLContent(conn, sb.append("</div>").toString(), isLoggedIn);
		}
	}

	// the values of a query string
	public static class QueryManager {
		/**
		 * Maps each decoded name to its decoded value.
		 */
		private HashMap<String, String> mValues = new HashMap<String, String>();

		public QueryManager(String query) throws UnsupportedEncodingException {
			// An empty query splits into one empty piece, which adds nothing.
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// A pair needs '=' after at least one character, so "a" and "=x" are skipped; a
				// repeated name keeps its last value. "view=a%2Fb&zip=1" gives view "a/b" and zip
				// "1".
				if (eq > 0)
					mValues.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		// "" when absent
		public String getValue(String name) {
			String v = mValues.get(name);
			// A missing name gives "", so callers test length() instead of checking for null.
			return v == null ? "" : v;
		}
	}
}
