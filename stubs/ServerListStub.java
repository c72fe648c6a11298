/*
 * Stand-in for the maker's XMPP server-list server (https://backup.example, port 443,
 * /payment/xmppbackup.jsp): answers "xmppaddress=" and the entries "domain;port;sslport;area;..."
 * of a file (stubs/xmppservers.txt), with no trailing newline. Its key and self-signed certificate
 * for backup.example are made with keytool into target/stubs-tls.p12 when missing; the tests' JVM
 * trusts that file (surefire's javax.net.ssl.trustStore).
 * Run by itself: java stubs/ServerListStub.java [list file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerListStub {

	public static final int PORT = 443;
	public static final String KEYSTORE = "target/stubs-tls.p12";
	public static final String KEYSTORE_PASSWORD = "stubpass";

	private final String listFile;
	private HttpsServer server;

	public ServerListStub(String listFile) {
		this.listFile = listFile;
	}

	public ServerListStub start() throws Exception {
		File keystore = new File(KEYSTORE);
		if (!keystore.isFile()) {
			keystore.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", KEYSTORE, "-storepass", KEYSTORE_PASSWORD, "-alias", "backup", "-keyalg", "RSA",
					"-dname", "CN=backup.example", "-ext", "SAN=dns:backup.example", "-validity", "3650").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool could not make " + KEYSTORE);
			}
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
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

	public static void main(String[] args) throws Exception {
		new ServerListStub(args.length > 0 ? args[0] : "stubs/xmppservers.txt").start();
		System.out.println("server-list stand-in on port " + PORT);
	}
}
