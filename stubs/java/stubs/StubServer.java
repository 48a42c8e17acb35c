package stubs;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the servers the app calls (news server, images, microblogs, geocoding, network location): one
 * in-process server on 127.0.0.1, http on 80 and https on 443 (key from -Dstubs.keystore), the same handlers on
 * both, dispatched by path. The hosts file stubs/hosts points the app's host names here. Started once per JVM by
 * the tests that need it; its threads are daemons, so it stops with the JVM.
 */
public class StubServer {
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;

	public static synchronized void start() {
		if (http != null)
			return;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			// the stand-ins, one line each
			handle("/", new NewsServer());
			handle("/img/", new NewsServer.Files());
			handle("/apk/", new NewsServer.Files());
			handle("/maps/api/geocode/json", new Geocoder());
			handle("/loc/json", new NetworkLocation());
			executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubs");
					t.setDaemon(true);
					return t;
				}
			});
			http.setExecutor(executor);
			https.setExecutor(executor);
			http.start();
			https.start();
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in server does not start", e);
		}
	}

	/** Stops both servers (a later start() binds them again). */
	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (executor != null)
			executor.shutdownNow();
		http = null;
		https = null;
		executor = null;
	}

	private static void handle(String path, HttpHandler handler) {
		http.createContext(path, handler);
		https.createContext(path, handler);
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		InputStream in = new FileInputStream(System.getProperty("stubs.keystore"));
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
