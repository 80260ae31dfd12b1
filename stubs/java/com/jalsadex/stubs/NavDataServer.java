/*
 * Stand-in for the navigation data server navdata.example, which can't be had here. An HTTPS
 * server that serves getfile.php/android/nav.db, a database built from the plain SQL file
 * stubs/navdata/nav.sql, and getfile.php/android/nav-update.txt, that database's effective date.
 *
 * The app's URLs have no port, so it connects to navdata.example:443, which only root may bind.
 * Instead the JVM's https proxy is pointed at a small tunnel here that takes the app's CONNECT
 * for navdata.example:443 (and refuses any other) to the server on a free port; this works as
 * root and non-root and lets several JVMs run at once. The server's certificate is the
 * self-signed one that pom.xml makes with keytool in target/navdata/navdata.p12, the JVM's trust
 * store in tests and the start.
 *
 * Use: start() once per JVM (again returns the running one); install(context) puts the database
 * in the app's database path as if it had been downloaded.
 */
package com.jalsadex.stubs;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NavDataServer {
    public static final String HOST = "navdata.example";
    static final File SQL = new File("stubs/navdata/nav.sql");
    static final File DB = new File("target/navdata/nav.db");
    static final File KEYSTORE = new File("target/navdata/navdata.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    private static NavDataServer running;

    private final HttpsServer server;
    private final ServerSocket tunnel;
    private final String effective;

    /** Builds the database, starts the server and its tunnel, and points the JVM's https proxy at the tunnel. */
    public static synchronized NavDataServer start() throws Exception {
        if (running == null) {
            running = new NavDataServer();
        }
        return running;
    }

    /** Copies the served database to the app's database file "navdatabase". */
    public static void install(Context context) throws Exception {
        start();
        File target = context.getDatabasePath("navdatabase");
        target.getParentFile().mkdirs();
        Files.copy(DB.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private NavDataServer() throws Exception {
        effective = build();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/getfile.php/android/", this::serve);
        server.start();
        tunnel = new ServerSocket(0, 0, loopback);
        daemon(() -> {
            while (true) {
                Socket client = tunnel.accept();
                daemon(() -> connect(client));
            }
        });
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", Integer.toString(tunnel.getLocalPort()));
    }

    /** Builds nav.db from nav.sql (through a temporary file) and returns its effective date. */
    private static String build() throws IOException {
        DB.getParentFile().mkdirs();
        File temp = new File(DB.getPath() + ".tmp");
        temp.delete();
        String sql = new String(Files.readAllBytes(SQL.toPath()), StandardCharsets.UTF_8)
                .replaceAll("--[^\n]*", "");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(temp, null);
        String effective;
        try {
            for (String statement : sql.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            try (Cursor c = db.rawQuery("SELECT effective FROM metadata", null)) {
                c.moveToFirst();
                effective = c.getString(0);
            }
        } finally {
            db.close();
        }
        Files.move(temp.toPath(), DB.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return effective;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/getfile.php/android/nav.db")) {
            body = Files.readAllBytes(DB.toPath());
        } else if (path.equals("/getfile.php/android/nav-update.txt")) {
            body = (effective + "\n").getBytes(StandardCharsets.US_ASCII);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Answers one proxy CONNECT: to HOST:443 it joins the client to the server, any other is refused. */
    private void connect(Socket client) throws IOException {
        try (client) {
            InputStream in = client.getInputStream();
            String request = line(in);
            while (!line(in).isEmpty()) {
                // the rest of the request's header
            }
            OutputStream out = client.getOutputStream();
            if (!request.startsWith("CONNECT " + HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket upstream = new Socket(server.getAddress().getAddress(), server.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                daemon(() -> {
                    upstream.getInputStream().transferTo(out);
                    client.shutdownOutput();
                });
                in.transferTo(upstream.getOutputStream());
            }
        }
    }

    /** One header line without its CR LF, read byte by byte so nothing after it is taken. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    interface Job {
        void run() throws IOException;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (IOException e) {
                // the peer went away
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
