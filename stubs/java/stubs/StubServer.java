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
	/** JVM-wide slot for the running servers: each Robolectric sandbox loads this class anew. */
	private static final String RUNNING = "stubs.server.running";
	private static HttpServer http;
	private static HttpsServer https;

	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(RUNNING) != null)
				return;
			ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubs");
					t.setDaemon(true);
					return t;
				}
			});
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
				for (String p : new String[] { "/oauth/", "/account/", "/statuses/" }) handle(p, new SinaBlog());
				for (String p : new String[] { "/cgi-bin/", "/api/t/" }) handle(p, new QQBlog());
				http.setExecutor(executor);
				https.setExecutor(executor);
				// a thread started by a daemon thread is a daemon: so are the servers' dispatchers
				Thread starter = new Thread(new Runnable() {
					public void run() {
						http.start();
						https.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (Exception e) {
				if (http != null)
					http.stop(0);
				executor.shutdownNow();
				throw new IllegalStateException("stand-in server does not start", e);
			}
			System.getProperties().put(RUNNING, new Object[] { http, https, executor });
		}
	}

	/** Stops both servers (a later start() binds them again). */
	public static void stop() {
		synchronized (System.getProperties()) {
			Object[] running = (Object[]) System.getProperties().remove(RUNNING);
			if (running != null) {
				((HttpServer) running[0]).stop(0);
				((HttpServer) running[1]).stop(0);
				((ExecutorService) running[2]).shutdownNow();
			}
		}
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
