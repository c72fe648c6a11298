/*
 * Stand-in for the maker's geo-IP server (updates.example and geoip.example, port 10000,
 * /geoip.php): answers the caller's address and its place, looked up in a table file
 * (stubs/geoip.csv: address,country_code,country_name,region_code,region_name,city,postal_code).
 * Run by itself: java stubs/GeoIpStub.java [table file]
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

public class GeoIpStub {

	public static final int PORT = 10000;
	private static final String[] FIELDS = { "country_code", "country_name", "region_code", "region_name", "city", "postal_code" };

	private final String tableFile;
	private HttpServer server;

	public GeoIpStub(String tableFile) {
		this.tableFile = tableFile;
	}

	public GeoIpStub start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(PORT), 0);
		server.createContext("/geoip.php", this::geoip);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	private void geoip(HttpExchange exchange) throws IOException {
		String address = exchange.getRemoteAddress().getAddress().getHostAddress();
		String[] place = new String[FIELDS.length + 1];
		for (String line : Files.readAllLines(Paths.get(tableFile), StandardCharsets.UTF_8)) {
			String[] row = line.split(",", -1);
			if (!line.startsWith("#") && row.length == place.length && row[0].trim().equals(address)) {
				place = row;
				break;
			}
		}
		StringBuilder sb = new StringBuilder("ipaddr:").append(address).append("</br>");
		for (int i = 0; i < FIELDS.length; i++) {
			sb.append(FIELDS[i]).append(':').append(place[i + 1] == null ? "" : place[i + 1].trim()).append("</br>");
		}
		byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new GeoIpStub(args.length > 0 ? args[0] : "stubs/geoip.csv").start();
		System.out.println("geo-IP stand-in on port " + PORT);
	}
}
