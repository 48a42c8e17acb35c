package stubs;

import java.io.IOException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** Stand-in for the app's news server (being written). */
public class NewsServer implements HttpHandler {
	public void handle(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	/** Images and the update package. */
	public static class Files implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			ex.sendResponseHeaders(404, -1);
			ex.close();
		}
	}
}
