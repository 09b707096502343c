package com.fentetor.SECuRETSpyCamLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;

import com.fentetor.Web.StreamingZIPEntity;
import com.fentetor.Web.WebServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Web pages, snapshots, remote commands and file management through the server that camtest01
 * starts (jcam05's StreamingWebServer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamingWebServerTest {

	static final int PORT = 18610;

	ActivityController<camtest01> controller;
	camtest01 app;
	File captures;

	@Before
	public void setUp() throws Exception {
		System.setProperty("http.keepAlive", "false");
		controller = camtest01Test.start(PORT);
		app = controller.get();
		captures = new File(Settings.getFolderPath(app));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	HttpURLConnection open(String path, String cookie) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		return c;
	}

	HttpURLConnection post(String path, String type, byte[] body) throws IOException {
		HttpURLConnection c = open(path, null);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		c.getOutputStream().write(body);
		return c;
	}

	static byte[] body(HttpURLConnection c) throws IOException {
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return in.readAllBytes();
	}

	static String text(HttpURLConnection c) throws IOException {
		return new String(body(c), StandardCharsets.UTF_8);
	}

	String get(String path) throws IOException {
		return text(open(path, null));
	}

	static byte[] multipart(String disposition, String content) {
		return ("--XyZ\r\nContent-Disposition: form-data; " + disposition + "\r\nContent-Type: application/octet-stream\r\n\r\n"
				+ content + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.ISO_8859_1);
	}

	static final String MULTIPART = "multipart/form-data; boundary=XyZ";

	void frames(int colour) {
		camtest01Test.feed(app, camtest01Test.frame(app, colour, -1));
		camtest01Test.feed(app, camtest01Test.frame(app, colour, -1));
	}

	@Test
	public void indexPageScriptImagesAppletsAndUpsellPages() throws Exception {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
		String index = get("/");
		assertTrue(index.contains("<title>ExampleCo SECuRET LiveStream</title>"));
		assertTrue(index.contains("var doobBattery = \"50%\""));
		assertTrue(index.contains("<script src=\"/x99_fentetor_res/x99_fentetor_securet_js.js\""));
		assertTrue(index.contains("archive=\"camsvr05.jar\""));
		assertFalse(index.contains("%%"));	// help and header are format strings
		assertTrue(index.contains("id=\"doob_batt_remaining\""));
		assertTrue(get("/x99_index.htm").contains("name=\"remoteControl\""));

		String script = get("/x99_fentetor_res/x99_fentetor_securet_js.js");
		assertTrue(script.contains("function setRemoteControl(id)") && script.contains("doobBattery"));
		for (String png : new String[] {"/x99_fentetor_res/x99_fentetor_help.png", "/x99_fentetor_res/x99_live_stream_title.png"}) {
			assertNotNull(png, BitmapFactory.decodeStream(open(png, null).getInputStream()));
		}
		HttpURLConnection jar = open("/camsvr05.jar", null);
		assertEquals("application/x-java-applet", jar.getContentType());
		assertTrue(body(jar).length > 0);
		assertTrue(get("/x99_camres.htm").contains("jpg?0.60000"));

		String upsell = get("/x99_wifi_file_explorer.html");
		assertTrue(upsell.contains("WiFi File Explorer PRO"));
		assertTrue(upsell.contains("href=\"/\""));	// back to the live stream
		assertFalse(upsell.contains("doob_batt_remaining"));
	}

	@Test
	public void passwordNeedsLoginAndTheCookieEndsWithLogout() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Settings.PREFS_NAME, 0).edit().putString(WebServer.P_PASSWORD, "s3cret").commit();
		assertTrue(get("/").contains("name=\"password\""));
		assertNotNull(BitmapFactory.decodeStream(open("/x99_fentetor_res/x99_fentetor_close.png", null).getInputStream()));
		assertTrue(text(post("/?A1PHOTO", "text/plain", new byte[0])).contains("name=\"password\""));
		assertTrue(get("/x99_fentetor_login?password=wrong").contains("Wrong password."));

		HttpURLConnection login = open("/x99_fentetor_login?password=s3cret", null);
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		assertTrue(cookie.startsWith("x99_fentetor_securet_cookie="));
		String index = text(open("/", "other=1; " + cookie));
		assertTrue(index.contains("deleteCookie(\"x99_fentetor_securet_cookie\")"));
		// logout deletes the cookie; without it, or with an old value, the login form is back
		assertTrue(text(open("/", "x99_fentetor_securet_cookie=")).contains("name=\"password\""));
		assertEquals(0, captures.list().length);
	}

	@Test
	public void snapshotsAreJpegsOfTheCurrentFrame() throws Exception {
		frames(Color.rgb(200, 30, 30));
		HttpURLConnection c = open("/jpg?0.75", null);
		assertEquals("image/jpeg", c.getContentType());
		Bitmap jpg = BitmapFactory.decodeStream(c.getInputStream());
		assertEquals(app.cWidth, jpg.getWidth());
		int centre = jpg.getPixel(jpg.getWidth() / 2, jpg.getHeight() / 2);
		assertTrue(Integer.toHexString(centre), Color.red(centre) > 150 && Color.green(centre) < 80);
		Bitmap small = BitmapFactory.decodeStream(open("/jpeg?160120", null).getInputStream());
		assertEquals(160, small.getWidth());
		assertEquals(120, small.getHeight());
		try {
			open("/jpeg?12", null).getResponseCode();
			fail("a bad size is answered");
		} catch (IOException expected) {
		}
	}

	@Test
	public void remoteCommandsReachTheApp() throws Exception {
		assertEquals(200, open("/x99_toggle_motion.xml?1", null).getResponseCode());
		assertFalse(app.motionDetection);
		open("/x99_screen_dim_toggle.xml", null).getResponseCode();
		assertTrue(app.screenDim);
		open("/x99_play_lullaby.xml", null).getResponseCode();
		assertTrue(app.lullaby.isPlaying());
		open("/x99_stop_lullaby.xml", null).getResponseCode();
		assertNull(app.lullaby);
		open("/x99_remote_off.xml", null).getResponseCode();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isFinishing());
	}

	@Test
	public void postedCaptureFormReachesProcessMessage() throws Exception {
		frames(Color.BLUE);
		// what setRemoteControl builds for a photo; the form's fields are the body
		HttpURLConnection c = post("/?A1PHOTO", "application/x-www-form-urlencoded", "photoOrVideo=PHOTO".getBytes());
		assertEquals(301, c.getResponseCode());
		assertEquals("/", c.getHeaderField("Location"));
		String[] saved = captures.list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].startsWith("photo_"));
		assertTrue(text(post("/?A1AUDIO%2010", "application/x-www-form-urlencoded", new byte[0])).contains("Unknown remote control AUDIO 10"));
	}

	@Test
	public void capturesFolderListsDownloadsZipsAndUploads() throws Exception {
		Files.write(new File(captures, "a.jpg").toPath(), new byte[] {1, 2, 3});
		new File(captures, "sub").mkdir();
		Files.write(new File(captures, "sub/b.txt").toPath(), "bee".getBytes());
		String folder = Settings.getFolderPath(app);

		String list = get(folder + "?view=24");
		assertTrue(list.contains("href=\"" + folder + "a.jpg\""));
		assertTrue(list.contains("href=\"" + folder + "sub/\""));
		assertTrue(list.contains("href=\"" + folder + "?zip=1\""));
		assertTrue(list.contains("action=\"" + folder + "?view=24\""));
		assertTrue(list.contains("href=\"/x99_wifi_file_explorer.html\""));
		assertArrayEquals(new byte[] {1, 2, 3}, body(open(folder + "a.jpg", null)));

		TreeMap<String, String> zipped = new TreeMap<String, String>();
		ZipInputStream zip = new ZipInputStream(open(folder + "?zip=1", null).getInputStream());
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
			zipped.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.ISO_8859_1));
		assertEquals("{a.jpg=\u0001\u0002\u0003, sub/b.txt=bee}", zipped.toString());
		// the entity's own piped stream ends where the archive ends
		byte[] piped = new StreamingZIPEntity(captures.getPath()).getContent().readAllBytes();
		assertNotNull(new ZipInputStream(new ByteArrayInputStream(piped)).getNextEntry());

		HttpURLConnection up = post(folder + "sub/?view=24", MULTIPART, multipart("name=\"file\"; filename=\"up load.txt\"", "uploaded"));
		assertEquals(301, up.getResponseCode());
		assertEquals(folder + "sub/?view=24", up.getHeaderField("Location"));
		assertEquals("uploaded", new String(Files.readAllBytes(new File(captures, "sub/up load.txt").toPath())));
		assertEquals("uploaded", get(folder + "sub/up%20load.txt"));
	}

	@Test
	public void queryAndPathParsing() throws Exception {
		// the query is decoded whole for the handlers, by name for the query manager
		assertTrue(get("/?rotation=%3Cb%3E").contains("name = \"rot\" value = \"&lt;b&gt;\""));
		assertTrue(get("/x99_index.htm?view=1&rotation=2").contains("value = \"2\""));
		Files.write(new File(captures, "x+y z.txt").toPath(), "plus".getBytes());
		assertTrue(get(Settings.getFolderPath(app)).contains("x%2By%20z.txt"));
		assertEquals("plus", get(Settings.getFolderPath(app) + "x+y%20z.txt"));
		// outside the document root nothing is served
		File outside = new File(Environment.getExternalStorageDirectory().getParentFile(), "outside.txt");
		Files.write(outside.toPath(), "out".getBytes());
		assertEquals(404, open(Settings.getFolderPath(app) + "../../outside.txt", null).getResponseCode());
	}

	@Test
	public void uploadParserEdges() throws Exception {
		String folder = Settings.getFolderPath(app);
		// content holding partial delimiters, and a file name with a Windows path
		String tricky = "a\r\n--XyQ\r\n-\r\n--Xy\r\nz";
		assertEquals(301, post(folder, MULTIPART, multipart("name=\"f\"; filename=\"C:\\dir\\t.bin\"", tricky)).getResponseCode());
		assertEquals(tricky, new String(Files.readAllBytes(new File(captures, "t.bin").toPath()), StandardCharsets.ISO_8859_1));
		// an empty file field and a body that is not multipart upload nothing
		assertEquals(200, post(folder, MULTIPART, multipart("name=\"f\"; filename=\"\"", "")).getResponseCode());
		assertEquals(200, post(folder, "application/x-www-form-urlencoded", "a=b".getBytes()).getResponseCode());
		// a cut body is an error and leaves no part file
		byte[] cut = multipart("name=\"f\"; filename=\"cut.bin\"", "data");
		String page = text(post(folder, MULTIPART, Arrays.copyOf(cut, cut.length - 10)));
		assertTrue(page.contains("The file could not be uploaded."));
		assertFalse(new File(captures, "cut.bin").exists());
		assertEquals(1, captures.list().length);
	}
}
