/*
 * Demo entry screen for the statistics agent. onCreate enables debug mode, records a creation
 * event and starts the uninstall observer. The first button sends an event with a parameter map
 * and opens AActivity, and the second sends the trimmed text field as feedback. The resume, pause
 * and stop overrides call the matching ZalsalinClickAgent method after the superclass and log how
 * many milliseconds that agent call took. The private helpers exercise further event variants, a
 * gzip round trip of form-encoded data, an HTTP POST on a background thread, and a log dump of
 * device, package, display, network and telephony details.
 */
package com.zalsalin.statistics.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.bean.FeedbackBean;
import com.zalsalin.uninstall.UninstallObserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity  implements View.OnClickListener {

	private Button btn1;
	private Button btn2;

	/**
	 * Source of the feedback text; it is read afresh on each click of the second button.
	 */
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		btn1 = findViewById(R.id.mainbtn1);
		btn1.setOnClickListener(this);
		btn2 = findViewById(R.id.mainbtn2);
		btn2.setOnClickListener(this);

		editText = findViewById(R.id.edittext);

		// Called before the first onEvent, so whatever debug behaviour the agent has already
		// applies to the creation event below.
		ZalsalinClickAgent.setDebugMode(true);
		ZalsalinClickAgent.onEvent(this, "tagOncreate");

		UninstallObserver.startWork(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainbtn1:
			
			// Attributes travel with the event as key/value pairs; here there is a single entry,
			// "keys" -> "value1".
			HashMap<String, String> map = new HashMap<String,String>();
			map.put("keys", "value1");
		
			ZalsalinClickAgent.onEvent(this, "tagMainBtn", map);
			
			// The event is recorded before AActivity is started, so it is sent from this screen's
			// context.
			Intent intent = new Intent(this, AActivity.class);
			startActivity(intent);
			break;
		case R.id.mainbtn2:
			// Surrounding whitespace is dropped, and an empty or all-blank field returns early
			// with no FeedbackBean built. For example, "  hi " is sent as "hi", while "   " sends
			// nothing.
			String str = editText.getEditableText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				return;
			}
			
			FeedbackBean bean = new FeedbackBean();
			bean.setContent(str);
			ZalsalinClickAgent.feedback(this, bean);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the agent call is timed, not super.onResume(), so the logged figure is the agent's
		// own cost in milliseconds on the UI thread. onPause and onStop time their calls the same
		// way.
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onResume(this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onresume = "+(end-start));
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onPause(this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onPause = "+(end-start));
	}

	@Override
	protected void onStop() {
		super.onStop();
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onStop(this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onStop = "+(end-start));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Pure delegation, so key handling is exactly that of Activity.
		return super.onKeyDown(keyCode, event);
	}

	private void testNetGzip() {
		// The HTTP call blocks, and Android does not allow network work on the main thread, so it
		// runs on a new thread.
		new Thread() {
			@Override
			public void run() {

				String ss = "sssssss\u4e2d\u56fd\u827e\u65af\u9edb\u62c9\u9759\u5b89\u5bfa\u7126\u70b9\u79d1\u6280ssss\u8def\u53ef\u89c1\u963f\u6563\u4e95\u5927\u5f00\u6740\u6212\u675c\u62c9\u514b\u7684ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss\u79d1\u6280has\u7ecf\u6d4e\u5708\u4e09\u7532\u80fa\u662fsssssssssssssssssssssssssssss";
				try {

					String path = "http://203.0.113.43:8080/logria/logserver/upload.do?";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("key1sss", "values111");
					// The long value contains non-ASCII characters and long runs of repeated
					// letters.
					params.put("key2sss", ss);
					// This is a blocking call. Any exception, from the network or elsewhere, is
					// caught below and only printed, after which the thread ends.
					String result = HttpClientUtility.getResponseStr(
							MainActivity.this, path, params, "POST");

					AppLogger.d("result = " + result);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/**
	 * Calls each event variant once: with a count, with a label, with a label and count, with
	 * explicit durations of 10, and as begin/end pairs. Each end call repeats its begin's tag, and
	 * the label too for the labelled pair.
	 */
	private void testEvent() {
		ZalsalinClickAgent.onEvent(this, "tagb", 10);
		ZalsalinClickAgent.onEvent(this, "tagc", "labelc");
		ZalsalinClickAgent.onEvent(this, "tagd", "labeld", 10);

		ZalsalinClickAgent.onEventDuration(this, "tage", 10L);
		ZalsalinClickAgent.onEventDuration(this, "tagf", "labelf", 10L);

		ZalsalinClickAgent.onEventBegin(this, "tagg");
		try {
			// The 100 ms sleep blocks the calling thread between begin and end. An interruption is
			// ignored, and the end event is still sent.
			Thread.sleep(100);
		} catch (Exception e) {

		}
		ZalsalinClickAgent.onEventEnd(this, "tagg");

		ZalsalinClickAgent.onEventBegin(this, "tagh", "labelh");
		try {
			Thread.sleep(100);
		} catch (Exception e) {

		}
		ZalsalinClickAgent.onEventEnd(this, "tagh", "labelh");
	}

	/**
	 * Form-encodes a long string as UTF-8 and gzips the encoded bytes. It then wraps them in an
	 * entity marked with gzip content encoding, inflates them again and logs the text, along with
	 * the source and compressed sizes.
	 */
	private void testGzip() {

		byte[] barr = null;
		String ss = "sssssss\u4e2d\u56fd\u827e\u65af\u9edb\u62c9\u9759\u5b89\u5bfa\u7126\u70b9\u79d1\u6280ssss\u8def\u53ef\u89c1\u963f\u6563\u4e95\u5927\u5f00\u6740\u6212\u675c\u62c9\u514b\u7684ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss\u79d1\u6280has\u7ecf\u6d4e\u5708\u4e09\u7532\u80fa\u662fsssssssssssssssssssssssssssss";
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("k", ss));

		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs, "UTF-8");

			barr = EntityUtils.toByteArray(entity);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This counts the raw string's bytes in the platform default charset, not the form-encoded
		// bytes that get compressed.
		AppLogger.i("src length = " + ss.getBytes().length);


		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		OutputStream zipper = null;
		try {
			zipper = new GZIPOutputStream(arr);
			zipper.write(barr);
			// close() finishes the deflater and writes the gzip trailer, so arr holds a complete
			// gzip stream only after this call.
			zipper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		AppLogger.i("gzip length = " + arr.toByteArray().length);

		ByteArrayEntity entity = new ByteArrayEntity(arr.toByteArray());
		entity.setContentEncoding("gzip");

		try {
			ByteArrayInputStream in = new ByteArrayInputStream(arr
					.toByteArray());
			GZIPInputStream gzipInputStream = new GZIPInputStream(in);

			// available() does not report the decompressed size, so read until end of stream
			ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = gzipInputStream.read(buffer)) != -1) {
				unzipped.write(buffer, 0, count);
			}
			gzipInputStream.close();

			// The inflated bytes are the form-encoded text, so this logs "k=" followed by the
			// percent-encoded value, not the original string.
			AppLogger.i(new String(unzipped.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Logs device and app details one per line: Wi-Fi MAC, time zone ID, language, package version
	 * data, screen size, access type, telephony values and Build fields. The context parameter
	 * supplies the package manager, window manager, and connectivity and telephony services, while
	 * the Wi-Fi manager comes from this activity itself.
	 */
	private void printHeader(Activity context) {

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifi.getConnectionInfo();

		AppLogger.i("mac = " + winfo.getMacAddress());

		// 时区
		TimeZone zone = Calendar.getInstance().getTimeZone();
		AppLogger.i(zone.getID());
		// 语言
		String str = Locale.getDefault().getLanguage();
		AppLogger.i("language = " + str);

		// These stay empty if the package lookup fails, so the log lines below still print.
		String ver = "";
		String versionCode = "";
		String packageName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
			packageName = pi.packageName;
			versionCode = "" + pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AppLogger.i("ver = " + ver);
		AppLogger.i("packageName = " + packageName);
		AppLogger.i("versionCode = " + versionCode);

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Printed as width*height in pixels, for example "1080*1920".
		AppLogger.i(dm.widthPixels + "*" + dm.heightPixels);

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Wi-Fi is logged as plain "wifi". Other types join the type name and extra info with an
		// underscore, so a mobile network with extra info "internet" gives "MOBILE_internet", and
		// a null extra info prints as "null". With no active network the value is "unknown".
		String access = "";
		if (activeNetworkInfo != null) {
			// 网络类型
			String strNetworkType = activeNetworkInfo.getTypeName();
			if ("wifi".equalsIgnoreCase(strNetworkType)) {
				access = "wifi";
			} else {
				access = activeNetworkInfo.getTypeName() + "_"
						+ activeNetworkInfo.getExtraInfo();
			}

		} else {
			access = "unknown";
		}
		AppLogger.i("access=" + access);

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		AppLogger.i("getDeviceId:" + tm.getDeviceId());
		AppLogger.i("getNetworkCountryIso:" + tm.getNetworkCountryIso());
		AppLogger.i("getNetworkOperator:" + tm.getNetworkOperator());
		AppLogger.i("getNetworkOperatorName:" + tm.getNetworkOperatorName());
		AppLogger.i("getNetworkType:" + tm.getNetworkType());
		AppLogger.i("getSimCountryIso:" + tm.getSimCountryIso());
		AppLogger.i("getSimOperator:" + tm.getSimOperator());
		AppLogger.i("getSimOperatorName:" + tm.getSimOperatorName());
		AppLogger.i("getSimSerialNumber:" + tm.getSimSerialNumber());
		AppLogger.i("getSimState:" + tm.getSimState());
		AppLogger.i("getSubscriberId:" + tm.getSubscriberId());

		AppLogger.i("os=Android");
		AppLogger.i("access_subtype=Android");

		AppLogger.i(android.os.Build.BOARD);
		AppLogger.i(android.os.Build.BRAND);
		AppLogger.i(android.os.Build.CPU_ABI);
		AppLogger.i(android.os.Build.DEVICE);
		AppLogger.i(android.os.Build.DISPLAY);
		AppLogger.i(android.os.Build.FINGERPRINT);
		AppLogger.i(android.os.Build.HOST);
		AppLogger.i(android.os.Build.ID);
		AppLogger.i(android.os.Build.MANUFACTURER);
		AppLogger.i(android.os.Build.MODEL);
		AppLogger.i(android.os.Build.PRODUCT);
		AppLogger.i(android.os.Build.TAGS);
		AppLogger.i(android.os.Build.TIME + "");
		AppLogger.i(android.os.Build.TYPE);
		AppLogger.i(android.os.Build.USER);
		AppLogger.i(android.os.Build.VERSION.CODENAME);
		AppLogger.i(android.os.Build.VERSION.INCREMENTAL);
		AppLogger.i(android.os.Build.VERSION.RELEASE);
		AppLogger.i(android.os.Build.VERSION.SDK);
		AppLogger.i(android.os.Build.VERSION.SDK_INT + "");

		AppLogger.i("1");

	}

}
