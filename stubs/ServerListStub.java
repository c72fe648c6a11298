/*
 * Stand-in for the maker's XMPP server-list server (backup.example, port 80,
 * /payment/xmppbackup.jsp): answers "xmppaddress=" and the entries "domain;port;sslport;area;..."
 * of a file (stubs/xmppservers.txt), with no trailing newline.
 * Run by itself: java stubs/ServerListStub.java [list file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ServerListStub {

	public static final int PORT = 80;

	private final String listFile;
	private HttpServer server;

	public ServerListStub(String listFile) {
		this.listFile = listFile;
	}

	public ServerListStub start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(PORT), 0);
		server.createContext("/payment/xmppbackup.jsp", this::list);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void list(HttpExchange exchange) throws IOException {
		String entries = String.join(";", Files.readAllLines(Paths.get(listFile), StandardCharsets.UTF_8)).trim();
		byte[] bytes = ("xmppaddress=" + entries).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new ServerListStub(args.length > 0 ? args[0] : "stubs/xmppservers.txt").start();
		System.out.println("server-list stand-in on port " + PORT);
	}
}
