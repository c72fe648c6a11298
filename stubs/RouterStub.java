/*
 * Stand-in for the home VPN router, a device that is not rebuilt here. It answers what the app
 * asks of routerlogin.net: the SOAP login and reboot on port 5000 at /soap/server_sa/, and the
 * svpn SOAP API on port 13000, each reply gzip-compressed where the request accepts it.
 * Run by itself: java stubs/RouterStub.java [admin password]
 * (routerlogin.net must reach this machine, e.g. -Djdk.net.hosts.file=stubs/hosts for the app).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class RouterStub {

	public static final int SOAP_PORT = 5000;
	public static final int SVPN_PORT = 13000;

	/** The admin password that Authenticate checks. */
	public volatile String adminPassword;
	/** What the last set-router-process-status asked for. */
	public volatile String lastProcessName;
	public volatile String lastProcessStat;

	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private HttpServer soapServer;
	private HttpServer svpnServer;

	public RouterStub(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public RouterStub start() throws IOException {
		soapServer = HttpServer.create(new InetSocketAddress(SOAP_PORT), 0);
		soapServer.createContext("/soap/server_sa/", this::soap);
		soapServer.start();
		svpnServer = HttpServer.create(new InetSocketAddress(SVPN_PORT), 0);
		svpnServer.createContext("/", this::svpn);
		svpnServer.start();
		return this;
	}

	public void stop() {
		soapServer.stop(0);
		svpnServer.stop(0);
	}

	private void soap(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).trim();
		action = action.substring(action.indexOf('#') + 1);
		String code;
		if (action.equals("Authenticate")) {
			String password = unescape(tag(body, "NewPassword"));
			code = "401";
			if (adminPassword.equals(password)) {
				sessions.add(String.valueOf(tag(body, "SessionID")));
				code = "000";
			}
		} else if (action.equals("ConfigurationStarted")) {
			code = sessions.contains(tag(body, "NewSessionID")) ? "000" : "401";
		} else if (action.equals("Reboot")) {
			// Reboot only checks the session and answers 000: unlike the router, which restarts
			// and so drops its sessions, nothing restarts here, and the session stays in sessions,
			// so later calls with it still get 000.
			code = sessions.contains(tag(body, "SessionID")) ? "000" : "401";
		} else {
			code = "501";
		}
		answer(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soap-env:Envelope xmlns:soap-env=\"http://schemas.xmlsoap.org/soap/envelope/\">\n<soap-env:Body>\n<"
				+ action + "Response></" + action + "Response>\n<ResponseCode>" + code + "</ResponseCode>\n</soap-env:Body>\n</soap-env:Envelope>\n");
	}

	private void svpn(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<svpn:([\\w-]+)").matcher(body);
		String command = m.find() ? m.group(1) : "";
		String content = "<result>0</result>";
		if (command.equals("get-router-process-status")) {
			content += "<string>" + processes() + "</string>";
		} else if (command.equals("set-router-process-status")) {
			lastProcessName = tag(body, "process-name");
			lastProcessStat = tag(body, "stat");
		} else {
			content += "<command>" + command + "</command>";
		}
		answer(exchange, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:svpn=\"urn:svpn\"><SOAP-ENV:Body><svpn:"
				+ command + "-response>" + content + "</svpn:" + command + "-response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
	}

	/**
	 * This machine's processes from /proc as "name,cpu,memory,status,desc;...": cpu is the share of
	 * one core over the process's life and memory the share of RAM, both in percent.
	 */
	static String processes() throws IOException {
		double uptime = Double.parseDouble(read("/proc/uptime").split(" ")[0]);
		double memTotalKb = 0;
		for (String line : read("/proc/meminfo").split("\n")) {
			if (line.startsWith("MemTotal:")) {
				memTotalKb = Double.parseDouble(line.replaceAll("[^0-9]", ""));
			}
		}
		StringBuilder sb = new StringBuilder();
		File[] dirs = new File("/proc").listFiles();
		for (File dir : dirs) {
			if (!dir.getName().matches("\\d+")) {
				continue;
			}
			String stat;
			try {
				stat = read(dir + "/stat");
			} catch (IOException gone) {
				continue;
			}
			String name = stat.substring(stat.indexOf('(') + 1, stat.lastIndexOf(')'));
			String[] f = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
			// fields after the name: [0] state, [11] utime, [12] stime, [19] starttime (ticks), [21] rss (pages)
			double seconds = uptime - Long.parseLong(f[19]) / 100.0;
			double cpu = seconds > 0 ? (Long.parseLong(f[11]) + Long.parseLong(f[12])) / 100.0 / seconds * 100 : 0;
			double memory = memTotalKb > 0 ? Long.parseLong(f[21]) * 4.0 / memTotalKb * 100 : 0;
			sb.append(name.replaceAll("[,;&<]", "_")).append(',')
					.append(String.format("%.2f", cpu)).append(',')
					.append(String.format("%.2f", memory)).append(',')
					.append(status(f[0].charAt(0))).append(",pid ").append(dir.getName()).append(';');
		}
		return sb.toString();
	}

	static String status(char state) {
		switch (state) {
		case 'R':
			return "running";
		case 'S':
		case 'I':
			return "idle";
		case 'T':
			return "suspending";
		case 't':
			return "traced";
		case 'D':
			return "disk-sleep";
		case 'Z':
			return "zombie";
		default:
			return "dead";
		}
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
	}

	/** The text of the first element named name (its attributes aside), or null. */
	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	private static String unescape(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		if (String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
			ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(gzipped)) {
				gzip.write(bytes);
			}
			bytes = gzipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new RouterStub(args.length > 0 ? args[0] : "password").start();
		System.out.println("router stand-in on ports " + SOAP_PORT + " and " + SVPN_PORT);
	}
}
