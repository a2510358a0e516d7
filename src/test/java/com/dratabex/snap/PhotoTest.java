/*
 * Exercises the snapshot-photo paths: uploads through the SnapPhotoMultipartPost classes, photo
 * viewers, vehicle confirm on a space, the last-parking correction and the fallback when the
 * network is down. Tests write small JPEGs under PublicConstant.SnapImagePath with photo(), may
 * upload them and delete the local copy with upload() so only the server keeps them, and compare
 * bytes fetched back through download(). The @Before mounts external storage for every test, and
 * the @After puts back the default time zone that early() changes, so no test runs in another
 * test's zone. stay() polls the local DAO until the space's record matches a predicate.
 */
package com.dratabex.snap;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.dratabex.MainFragmentActivity;
import com.dratabex.ServerTest;
import com.dratabex.application.RFCAApplication;
import com.dratabex.charge.ChargeDetailsActivity;
import com.dratabex.charge.ChargePhotoGraphActivity;
import com.dratabex.charge.model.Charge;
import com.dratabex.gridview.PullToRefreshGridView;
import com.dratabex.set.model.SpacesInfo;
import com.dratabex.util.HelperUtil;
import com.dratabex.util.PreferencesUtils;
import com.dratabex.util.PublicConstant;
import com.norvedex.gd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import utiles.OkHttpURLResponse;

public class PhotoTest extends ServerTest {
	/** The entry photo of the seed's car on A05, named as the handset names it for upload. */
	private static final String PHOTO = "文三路停车场_20240104183000_浙B67890.jpg";
	/**
	 * Captured when the instance is created, before any test's early() call, so restoreZone can
	 * put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void vehicleConfirmRenewsTheStayForTheSameOrAnotherCar() throws Exception {
		// Vehicle confirm is offered only before nine in the morning, so the clock is moved first.
		early();
		MainFragmentActivity main = login();
		// With only the server's copy left, the confirm screen has to fetch the photo over HTTP.
		byte[] bytes = upload(PHOTO);
		SnapLItemShowPhotoActivity2 same = next(menu(main, "A05", "车辆确认"), SnapLItemShowPhotoActivity2.class);
		// The viewer sets the image as its background once the photo has loaded.
		waitFor("the photo", () -> same.findViewById(R.id.img_show).getBackground());
		click(same, R.id.success_btn_ok);
		next(same, MainFragmentActivity.class);
		String path = "/upload/2024/01/05/文三路停车场/20240105183000_浙B67890.jpg";
		// The renewed stay is the one whose photo path is the dated server path shown above, and
		// that file's bytes equal the upload's.
		Charge renewed = stay("A05", c -> path.equals(c.getPhotourl()));
		assertEquals("2024-01-05 18:30:00", renewed.getStarttime());
		assertArrayEquals(bytes, download(path));

		// Clears the A05 mark that the first confirm left, as on the next morning, so the menu
		// offers confirm again.
		PreferencesUtils.removeKey(app, "MorningA05"); // the next morning
		SnapLItemShowPhotoActivity2 other = next(menu(main, "A05", "车辆确认"), SnapLItemShowPhotoActivity2.class);
		waitFor("the photo", () -> other.findViewById(R.id.img_show).getBackground());
		// Answering no opens a new stay a day later with no plate, since the car is another one.
		click(other, R.id.success_btn_no);
		next(other, MainFragmentActivity.class);
		Charge another = stay("A05", c -> "2024-01-06 18:30:00".equals(c.getStarttime()));
		assertTrue(TextUtils.isEmpty(another.getPlates()));
	}

	@Test
	public void settlementShowsTheStoredPhoto() throws Exception {
		MainFragmentActivity main = login();
		byte[] bytes = upload(PHOTO);
		ChargeDetailsActivity details = next(menu(main, "A05", "结算"), ChargeDetailsActivity.class);
		click(details, R.id.btn_charge_details_photo);
		SnapLItemShowPhotoActivity viewer = next(details, SnapLItemShowPhotoActivity.class);
		waitFor("the photo", () -> viewer.findViewById(R.id.img_show).getBackground());
		// Opening the photo downloads it into the local image folder under the same name and with
		// the same bytes.
		assertArrayEquals(bytes, Files.readAllBytes(new File(PublicConstant.SnapImagePath + PHOTO).toPath()));
	}

	@Test
	public void shortStayCorrectionReopensThePreviousStay() throws Exception {
		login();
		photo("shot.jpg");
		// The extras give the shot, the space, the entry time and geo "1", as the camera screen
		// gets them for a geomagnetic space.
		Intent shot = new Intent(app, ChargePhotoGraphActivity.class).putExtra("FilePath", PublicConstant.SnapImagePath
				+ "shot.jpg").putExtra("spaces", "A09").putExtra("intime", "2024-01-06 10:05:00").putExtra("geo", "1");
		ChargePhotoGraphActivity camera = Robolectric.buildActivity(ChargePhotoGraphActivity.class, shot).setup().get();
		((TextView) camera.findViewById(R.id.photograph_plates_id)).setText("浙B24680");
		click(camera, R.id.btn_Photograph);
		// Sending a plate for a short stay opens the last-parking screen, where no reopens the
		// previous stay.
		SnapLItemShowPhotoActivityLastParking last = next(camera, SnapLItemShowPhotoActivityLastParking.class);
		click(last, R.id.success_btn_no);
		next(last, MainFragmentActivity.class);
		// The previous stay is seed record 9200, and after the correction its start reads 08:00
		// once converted.
		assertEquals("2024-01-06 08:00:00", HelperUtil.StrToDate(stay("A09", c -> "9200".equals(c.getId())).getStarttime()));
	}

	@Test
	public void aPhotoThatCannotBeSentLeavesTheEscapeRecord() throws Exception {
		login();
		photo("shot.jpg");
		// Inserts a local escape record for A09 with the plate, which must survive the failed
		// send.
		RFCAApplication.instance.getRfcaDao().executeSQL("insert into RF_Charge_T_Charge(Spaces,Plates,SpaceState) values(?,?,?)",
				new Object[] { "A09", "浙B24680", "逃费" });
		Intent shot = new Intent(app, PhotoGraphActivity.class).putExtra("FilePath", PublicConstant.SnapImagePath + "shot.jpg");
		PhotoGraphActivity camera = Robolectric.buildActivity(PhotoGraphActivity.class, shot).setup().get();
		((TextView) camera.findViewById(R.id.photograph_plates_id)).setText("浙B24680");
		((TextView) camera.findViewById(R.id.auto_photograph_spaces_id)).setText("A09");
		// With the server stopped, the send fails with a network toast and the local record stays
		// as it was.
		server.stop(); // the network is down
		click(camera, R.id.btn_Photograph);
		assertEquals("请检查网络或服务器故障", toast());
		assertEquals("浙B24680", RFCAApplication.instance.getRfcaDao().getStringValue(
				"select Plates from RF_Charge_T_Charge where SpaceState='逃费'"));
	}

	@Test
	public void uploadRepliesWithTheStoredPath() throws Exception {
		login();
		String name = "文三路停车场_20240105090000_浙C11111.jpg";
		photo(name);
		// A one-element array lets the listener lambda write the reply.
		String[] reply = new String[1];
		SnapPhotoMultipartPost post = new SnapPhotoMultipartPost(app);
		post.setFinishListener(data -> reply[0] = (String) data);
		post.execute(name);
		waitFor("the reply", () -> reply[0]);
		// The reply is "1," then the stored path; substring(2) drops the "1," to fetch the file.
		assertEquals("1,/upload/2024/01/05/文三路停车场/20240105090000_浙C11111.jpg", reply[0]);
		assertArrayEquals(Files.readAllBytes(new File(PublicConstant.SnapImagePath + name).toPath()),
				download(reply[0].substring(2)));
	}

	@Test
	public void uploadsReportProgressAndFailWhenTheFileIsGone() throws Exception {
		early();
		MainFragmentActivity main = login();
		List<Integer> progress = new ArrayList<>();
		photo("a.jpg");
		// The anonymous subclass records each progress value; reaching 100 means the whole file
		// was sent.
		new SnapPhotoMultipartPost3(app) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				progress.add(values[0]);
			}
		}.execute("a.jpg");
		waitFor("the whole file sent", () -> progress.contains(100));
		// A missing file gives "0,fail" from SnapPhotoMultipartPost and null from the other two
		// classes.
		assertEquals("0,fail", new SnapPhotoMultipartPost(app).execute("gone.jpg").get(10, SECONDS));
		assertNull(new SnapPhotoMultipartPost2(app).execute("gone.txt").get(10, SECONDS));
		assertNull(new SnapPhotoMultipartPost3(app).execute("gone.jpg").get(10, SECONDS));

		// the server never got the photo of A05
		SnapLItemShowPhotoActivity2 confirm = next(menu(main, "A05", "车辆确认"), SnapLItemShowPhotoActivity2.class);
		assertEquals("图片地址异常,请检查服务器故障", toast());
		next(confirm, MainFragmentActivity.class);
	}

	/** Taps the space on the charge grid and picks the item of the menu it shows; returns the main screen. */
	private static MainFragmentActivity menu(MainFragmentActivity main, String space, String item) throws Exception {
		// Reset so a dialog counts only if a tap below opened it.
		ShadowAlertDialog.reset();
		// the grid is rebuilt after each change (and filled after login): the space is tapped as the grid
		// shows it now, until its menu opens
		AlertDialog dialog = waitFor("the menu of " + space, () -> {
			if (ShadowAlertDialog.getLatestAlertDialog() == null) {
				// Taps again only while no dialog is open, because the grid may be rebuilt between
				// polls and the earlier cell is stale.
				tap(main, space);
			}
			return ShadowAlertDialog.getLatestAlertDialog();
		});
		// Clicks the item by its label's index in the dialog's list.
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(item));
		return main;
	}

	private static void tap(MainFragmentActivity main, String space) {
		// Looks in the pending grid first and then in the all-spaces grid; the first match is
		// clicked, and no match clicks nothing.
		for (int id : new int[] { R.id.charge_pend_listviw, R.id.charge_all_listviw }) {
			GridView grid = ((PullToRefreshGridView) main.findViewById(id)).getRefreshableView();
			for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				SpacesInfo info = (SpacesInfo) grid.getAdapter().getItem(i);
				if (info != null && space.equals(info.getSpaces())) {
					grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_bg).performClick();
					return;
				}
			}
		}
	}

	/** The handset's stay on the space once it is as expected (the charge tab reloads them after a change). */
	private static Charge stay(String space, Predicate<Charge> expected) throws Exception {
		return waitFor(space, () -> {
			Charge c = RFCAApplication.instance.getRfcaDao().queryChargeBySpaces(space);
			// Returns null until the record exists and passes the predicate, so the poll keeps
			// going through reloads.
			return c != null && expected.test(c) ? c : null;
		});
	}

	/** Puts the clock before nine in the morning, when vehicle confirm is offered. */
	private static void early() {
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Hours to add to UTC to reach 3 o'clock: at 10 UTC, (27-10)%24 is 17; at 2 UTC it is 1.
		int offset = (27 - hour) % 24; // to three o'clock
		// Offsets above 14 are taken as negative, so 17 becomes GMT-7, a valid zone; minutes are
		// unchanged.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 14 ? offset - 24 : offset)));
	}

	/** A small JPEG under the handset's image folder; returns its bytes. */
	private static byte[] photo(String name) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 30 bitmap compressed at quality 90 is all the upload and viewer paths need.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Files.write(new File(PublicConstant.SnapImagePath + name).toPath(), jpeg.toByteArray());
		return jpeg.toByteArray();
	}

	/** Uploads a photo as it is and leaves it only on the server; returns its bytes. */
	private byte[] upload(String name) throws Exception {
		byte[] bytes = photo(name);
		// Upload replies start with "1," on success; the local file is then deleted so later reads
		// must come from the server.
		assertEquals("1,", new SnapPhotoMultipartPost3(app).execute(name).get(10, SECONDS).substring(0, 2));
		new File(PublicConstant.SnapImagePath + name).delete();
		return bytes;
	}

	/** The file the server keeps under the path, fetched as the handset's viewers fetch it. */
	private static byte[] download(String path) throws Exception {
		URL url = new URL(OkHttpURLResponse.getServerAddress() + "/RFCAFileServer"
				+ URLEncoder.encode(path, "UTF-8").replace("%2F", "/"));
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read gives no more bytes.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
