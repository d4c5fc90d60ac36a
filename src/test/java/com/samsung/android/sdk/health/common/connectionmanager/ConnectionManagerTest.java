/*
 * Tests drive a ConnectionManager against an in-process HTTP server on loopback, covering GET,
 * JSON POST, form login, error statuses, downloads, uploads and HTTPS trust. setUp starts a server
 * whose one handler records each request into received and answers by path, then creates the
 * manager under the name "test" and points it at the server's OS-chosen port. tearDown destroys
 * that instance and stops the server. Each test places calls and then blocks in await until a
 * listener or condition reports completion. received keeps only the latest request, so each test
 * reads it right after the awaited call.
 */
package com.samsung.android.sdk.health.common.connectionmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The library's public calls against an HTTP server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
	private HttpServer server;
	private ConnectionManager manager;
	/** What the server received last: method, content type, body and query string. */
	private final AtomicReference<String[]> received = new AtomicReference<String[]>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the OS pick a free port; the manager learns it through getAddress in setUp.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = readAll(exchange.getRequestBody());
			// The body is decoded as ISO-8859-1 so each byte becomes exactly one char, which keeps
			// binary upload bodies comparable and makes the string length equal the byte count.
			received.set(new String[] { exchange.getRequestMethod(),
					exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.ISO_8859_1),
					exchange.getRequestURI().getRawQuery() });
			String path = exchange.getRequestURI().getPath();
			// The status is 400 while the JSON code is 422, so the test of error statuses can tell
			// which of the two reaches getHttpResCode.
			if (path.equals("/missing")) {
				reply(exchange, 400, "application/json;charset=utf-8", "{\"error\":{\"code\":422}}".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/gone")) {
				reply(exchange, 404, "application/json;charset=utf-8", "{\"error\":{\"code\":404}}".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/file")) {
				reply(exchange, 200, "application/octet-stream", fileBytes());
			} else if (path.equals("/chunked")) {
				// A response length of 0 makes the server send chunked data with no Content-Length
				// header, the case the chunked download test needs.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(fileBytes());
				// Closing the exchange ends the chunked stream, which is how the client sees the
				// end of the body.
				exchange.close();
			} else {
				// Echoing the path and the received body length lets tests check both the route
				// and how many bytes arrived.
				reply(exchange, 200, "application/json;charset=utf-8",
						("{\"path\":\"" + path + "\",\"length\":" + body.length + "}").getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		manager = ConnectionManagerFactory.createInstance("test");
		// The HTTPS test re-initializes with true, so false is the setting used for this plain
		// HTTP server.
		manager.initConnectionManager(false, null, null);
		manager.setAddressWithoutLookUp("127.0.0.1", server.getAddress().getPort());
	}

	@After
	public void tearDown() {
		// The same name given to createInstance in setUp.
		ConnectionManagerFactory.destoryInstance("test");
		server.stop(0);
	}

	@Test
	public void getAndJsonPostReachTheServerAndTheListenerGetsTheBody() {
		Listener get = new Listener();
		RequestParam param = new RequestParam();
		param.addParam("name", "Anna B");
		// placeRequest must return a nonzero value for an accepted request.
		assertNotEquals(0, manager.placeRequest(this, 1, MethodType.GET, "/users/self", param, get, "tag"));
		await(get);
		assertEquals("{\"path\":\"/users/self\",\"length\":0}", get.response);
		assertEquals("tag", get.tag);
		assertEquals("GET", received.get()[0]);
		// The space in the parameter value arrives form-encoded as '+'.
		assertEquals("name=Anna+B", received.get()[3]);

		Listener post = new Listener();
		// The JSON body has 14 characters, hence the expected "length":14 in the echo.
		manager.placeRequest(this, 2, MethodType.POST, "/activities/start", null, "{\"type\":\"RUN\"}", post, null);
		await(post);
		assertEquals("{\"path\":\"/activities/start\",\"length\":14}", post.response);
		assertEquals("POST", received.get()[0]);
		assertTrue(received.get()[1].startsWith("application/json"));
		assertEquals("{\"type\":\"RUN\"}", received.get()[2]);
	}

	@Test
	public void loginPostsItsParametersAsAForm() {
		Listener listener = new Listener();
		RequestParam param = new RequestParam();
		param.addParam("id", "anna");
		param.addParam("password", "p&ss");
		manager.login(this, 6, "/login", param, listener, null);
		await(listener);
		assertEquals("POST", received.get()[0]);
		assertTrue(received.get()[1].startsWith("application/x-www-form-urlencoded"));
		// The '&' in the password is sent as %26 so it cannot split the key-value pairs.
		assertEquals("id=anna&password=p%26ss", received.get()[2]);
	}

	@Test
	public void anErrorStatusReachesOnExceptionReceived() {
		Listener listener = new Listener();
		manager.placeRequest(this, 3, MethodType.POST, "/missing", null, "{}", listener, null);
		await(listener);
		assertEquals(null, listener.response);
		assertEquals(400, listener.exception.getHttpResCode());
	}

	@Test
	public void requestsAreStillAnsweredAfterManyNotFoundAnswers() {
		// 17 rounds over every MethodType, each answered 404; the GET afterwards checks that the
		// manager still gets answers after all these errors.
		for (int i = 0; i < 17; i++) {
			for (MethodType type : MethodType.values()) {
				Listener listener = new Listener();
				manager.placeRequest(this, 7, type, "/gone", null, "{}", listener, null);
				await(listener);
				assertEquals(type + " #" + i, 404, listener.exception.getHttpResCode());
			}
		}
		Listener get = new Listener();
		manager.placeRequest(this, 8, MethodType.GET, "/users/self", null, get, null);
		await(get);
		assertEquals("{\"path\":\"/users/self\",\"length\":0}", get.response);
	}

	@Test
	public void aNewHttpsInitTrustsTheCertificateAddedToTheAppTrustStore() throws Exception {
		// the build's key store: the key and certificate of the HTTPS stand-in, which names localhost as well
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The key store file and its password come from the build's javax.net.ssl.keyStore
		// setting.
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Only key managers are set; the server needs no trust managers of its own.
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", exchange -> reply(exchange, 200, "application/json;charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8)));
		https.start();
		try {
			// An empty temporary directory serves as the location of the app trust store.
			File dir = Files.createTempDirectory("trust").toFile();
			manager.getHttpClientManager().initAppTrustStore(dir.getPath(), "changeit");
			manager.initConnectionManager(true, null, null);
			manager.setAddressWithoutLookUp("localhost", https.getAddress().getPort());
			Listener untrusted = new Listener();
			manager.placeRequest(this, 10, MethodType.GET, "/users/self", null, untrusted, null);
			await(untrusted);
			assertEquals(null, untrusted.response);

			// The certificate is added under the alias it has in the key store, and the manager is
			// initialized again; the test then expects the server's "{}" body.
			manager.getHttpClientManager().addCustomCA("standin", keys.getCertificate("standin"), "changeit");
			manager.initConnectionManager(true, null, null);
			Listener trusted = new Listener();
			manager.placeRequest(this, 11, MethodType.GET, "/users/self", null, trusted, null);
			await(trusted);
			assertEquals("{}", trusted.response);
		} finally {
			https.stop(0);
		}
	}

	@Test
	public void downloadWritesTheServedBytesToTheStream() {
		assertDownloadsTheFile(4, "/file");
	}

	@Test
	public void downloadWithoutAContentLengthWritesAllTheServedBytes() {
		assertDownloadsTheFile(9, "/chunked");
	}

	/** Downloads the path into memory: it must end DONE with exactly the served file's bytes. */
	private void assertDownloadsTheFile(int id, String path) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final AtomicReference<IOnDownloadListener.Status> last = new AtomicReference<IOnDownloadListener.Status>();
		manager.download(id, new IOnDownloadListener() {
			@Override
			public void onDownload(long requestId, int privateId, Status state, long totalDownloaded, NetException error,
					Object tag, HashMap<String, String[]> headerValues) {
				// Only the terminal states are kept, so progress callbacks do not end the wait.
				if (state == Status.DONE || state == Status.STOPPED) {
					last.set(state);
				}
			}
		}, path, out, null);
		await(() -> last.get() != null);
		assertEquals(IOnDownloadListener.Status.DONE, last.get());
		assertArrayEquals(fileBytes(), out.toByteArray());
	}

	@Test
	public void uploadSendsTheFileAsMultipart() throws Exception {
		File file = File.createTempFile("upload", ".bin");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(fileBytes());
		fos.close();
		final AtomicReference<IOnUploadListener.Status> last = new AtomicReference<IOnUploadListener.Status>();
		final AtomicReference<Object> body = new AtomicReference<Object>();
		manager.upload(5, new IOnUploadListener() {
			@Override
			public void onUpload(long requestId, int privateId, Status state, long sizeUploaded, NetException exception,
					Object tag, Object jsonObject) {
				if (state == Status.DONE || state == Status.STOPPED) {
					body.set(jsonObject);
					last.set(state);
				}
			}
		}, "/profile/image", file.getPath(), null);
		await(() -> last.get() != null);
		assertEquals(IOnUploadListener.Status.DONE, last.get());
		assertTrue(received.get()[1].startsWith("multipart/form-data"));
		assertTrue(received.get()[2].contains("name=\"file\""));
		assertTrue(received.get()[2].contains(new String(fileBytes(), StandardCharsets.ISO_8859_1)));
		// The server echoes the byte length of the whole multipart body, which, with the
		// one-char-per-byte decoding, equals the recorded body's string length.
		assertTrue(String.valueOf(body.get()).contains("\"length\":" + received.get()[2].length()));
		file.delete();
	}

	private static byte[] fileBytes() {
		// 20000 bytes, more than readAll's 4096-byte buffer, so reading takes several passes; byte
		// i is the low 8 bits of i*31, e.g. i = 9 gives 279, stored as 23.
		byte[] bytes = new byte[20000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31);
		}
		return bytes;
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops when read returns -1 at end of stream (or 0), appending only the n bytes each read
		// filled.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// Passing the real length sends a Content-Length header, unlike the chunked path.
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private interface Condition {
		boolean met();
	}

	private static void await(Listener listener) {
		await(() -> listener.done);
	}

	/** Runs the main looper, where the tasks deliver their results, until the condition holds. */
	private static void await(Condition condition) {
		// Each wait is limited to 10 seconds from its start.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.met()) {
			// Fails the test with "timed out" once the deadline passes and the condition is still
			// false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs the tasks queued on Robolectric's main looper, letting pending callbacks
			// execute.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives the request threads time to work between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static class Listener implements IOnResponseListener {
		/**
		 * Volatile so the await loop sees the flag as soon as a callback sets it, even from
		 * another thread.
		 */
		volatile boolean done;
		Object response;
		Object tag;
		NetException exception;

		@Override
		public void onResponseReceived(long requestId, int privateId, Object response, Object tag) {
			this.response = response;
			this.tag = tag;
			done = true;
		}

		@Override
		public void onExceptionReceived(long requestId, int privateId, NetException exception, Object tag, Object requestParameters) {
			this.exception = exception;
			done = true;
		}

		@Override
		public void onRequestCancelled(long requestId, int privateId, Object requestParameters, Object tag) {
			// A cancellation also ends the wait, leaving response and exception null.
			done = true;
		}
	}
}
