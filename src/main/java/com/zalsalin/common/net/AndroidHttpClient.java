/*
 * Builds Apache DefaultHttpClient instances that send the given user agent with every request, and
 * gzips request bodies into byte-array entities. close shuts the connection manager down, so call
 * it only once the client is done.
 */
package com.zalsalin.common.net;

import android.content.ContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * An Apache HttpClient that sends a given user agent; close() releases its connections.
 */
@SuppressWarnings("deprecation")
public class AndroidHttpClient extends DefaultHttpClient {

	public static AndroidHttpClient newInstance(String userAgent) {
		AndroidHttpClient client = new AndroidHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
		return client;
	}

	public void close() {
		getConnectionManager().shutdown();
	}

	/**
	 * The data gzip-compressed, in an entity marked Content-Encoding: gzip.
	 */
	public static AbstractHttpEntity getCompressedEntity(byte[] data, ContentResolver resolver) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream zipper = new GZIPOutputStream(out);
		zipper.write(data);
		// Closing the gzip stream writes its final block and trailer; reading the bytes out before
		// this would give truncated data.
		zipper.close();
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentEncoding("gzip");
		return entity;
	}
}
