/*
 * Stand-in for the cloud broker server (not this project's code; the real broker commands
 * virtual machines). It answers the endpoints the client calls, each reply computed from the
 * request and one data file of users, VMs and apps (broker-data.properties).
 *
 * Start: java stubs/broker/BrokerServer.java <httpPort> <httpsPort> [dataFile]
 * (a port of 0 leaves that listener off; HTTPS uses a self-signed certificate made with keytool).
 */
package broker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BrokerServer {
    private final Properties data = new Properties();
    private final File iconDir;
    private final Set<String> appSessions = new HashSet<>();
    private final ScheduledExecutorService settler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "broker-settle");
        t.setDaemon(true);
        return t;
    });
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "broker");
        t.setDaemon(true);
        return t;
    });
    private ServerSocket http;
    private ServerSocket https;

    public BrokerServer(File dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        iconDir = new File(dataFile.getParentFile(), "icons");
    }

    public static void main(String[] args) throws Exception {
        File dataFile = new File(args.length > 2 ? args[2] : "stubs/broker/broker-data.properties");
        BrokerServer broker = new BrokerServer(dataFile);
        broker.start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("broker: http " + broker.httpPort() + ", https " + broker.httpsPort());
        // the listeners run on daemon threads; keep the process up until it is stopped
        Thread.currentThread().join();
    }

    /** Starts the listeners on loopback; a port of 0 for https leaves it off, for http picks one. */
    public void start(int httpPort, int httpsPort) throws Exception {
        http = listen(new ServerSocket(httpPort, 50, InetAddress.getLoopbackAddress()));
        if (httpsPort > 0) {
            https = listen(selfSigned().getServerSocketFactory().createServerSocket(httpsPort, 50, InetAddress.getLoopbackAddress()));
        }
    }

    private ServerSocket listen(ServerSocket server) {
        workers.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    public int httpPort() {
        return http.getLocalPort();
    }

    public int httpsPort() {
        return https == null ? 0 : https.getLocalPort();
    }

    public void stop() {
        try {
            http.close();
            if (https != null) https.close();
        } catch (IOException ignored) {
        }
        settler.shutdownNow();
    }

    public synchronized String get(String key) {
        return data.getProperty(key);
    }

    public synchronized void set(String key, String value) {
        data.setProperty(key, value);
    }

    private static SSLContext selfSigned() throws Exception {
        File dir = Files.createTempDirectory("broker-tls").toFile();
        File store = new File(dir, "broker.p12");
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "broker", "-keypass", "broker").inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "broker".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "broker".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** One HTTP/1.1 exchange per connection: request line, headers, body, then the answer. */
    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = line.length > 1 ? line[1] : "/";
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            Map<String, String> q = form(mark < 0 ? null : target.substring(mark + 1));
            if ("POST".equals(line[0])) {
                q.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            handle(path, q, out);
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static void send(OutputStream out, int status, Map<String, String> headers, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
        for (Map.Entry<String, String> h : headers.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private void handle(String path, Map<String, String> q, OutputStream ex) throws IOException {
        try {
            if (path.startsWith("/down/appicon/")) {
                icon(ex, path.substring("/down/appicon/".length()));
                return;
            }
            String xml;
            switch (path) {
                case "/Auth/ClientAuth.aspx": xml = clientAuth(q); break;
                case "/Auth/ClientInfo.aspx": xml = clientInfo(q); break;
                case "/Auth/changePwd.aspx": xml = changePwd(q); break;
                case "/dif2/vmService.aspx": xml = vmService(q); break;
                case "/LBWeb/webservice/AppServerInfoEx.aspx": xml = appServerInfo(q); break;
                default:
                    send(ex, 404, Map.of(), new byte[0]);
                    return;
            }
            send(ex, 200, Map.of("Content-Type", "text/xml; charset=utf-8"), xml.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, Map.of(), new byte[0]);
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The client encodes some values itself before Retrofit encodes them again. */
    private static String plain(String value) {
        return value == null ? "" : URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static String reply(String code, String desc, String more) {
        return "<Result><Code>" + code + "</Code><Desc>" + esc(desc) + "</Desc>" + more + "</Result>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private boolean knownUser(String id) {
        return id != null && get("user." + id + ".password") != null;
    }

    /** POST Auth/ClientAuth.aspx: Data = userId|password|version. */
    private String clientAuth(Map<String, String> q) {
        String[] d = q.getOrDefault("Data", "").split("\\|", -1);
        String id = d.length > 0 ? d[0] : "";
        String pw = d.length > 1 ? d[1] : "";
        if (!knownUser(id) || !pw.equals(get("user." + id + ".password"))) {
            return reply("E00", "The ID or password is wrong.", "");
        }
        String more = "<Data></Data><DomainName>" + esc(get("domain")) + "</DomainName><InstallPath>" + esc(get("installPath"))
                + "</InstallPath><ADType>0</ADType><Front></Front><UserId>" + esc(id) + "</UserId>";
        if ("true".equals(get("user." + id + ".mustChange"))) {
            return reply("R01", "The password must be changed.", more);
        }
        return reply("R00", "", more);
    }

    /** POST Auth/ClientInfo.aspx: the user's attributes, password rules and app groups. */
    private String clientInfo(Map<String, String> q) {
        String[] d = q.getOrDefault("Data", "").split("\\|", -1);
        String id = d.length > 0 ? d[0] : "";
        if (!knownUser(id) || d.length < 2 || !d[1].equals(get("user." + id + ".password"))) {
            return reply("E00", "The ID or password is wrong.", "");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<DomainName>").append(esc(get("domain"))).append("</DomainName>");
        sb.append("<User UserID=\"").append(esc(id)).append("\" UserName=\"").append(esc(get("user." + id + ".name")))
                .append("\" ADType=\"0\" UseHomeDrive=\"1\" HomeDirPath=\"\\\\files\\home\\").append(esc(id))
                .append("\" HomeDirLabel=\"Home\" SessionTime=\"30\"/>");
        sb.append("<ValueLimit passwordMin=\"6\" passwordMax=\"20\" passwordLimit=\"1\"/>");
        sb.append("<LogSequence Sequence=\"").append(Math.abs(id.hashCode() % 1000) + 1).append("\"/>");
        String groups = get("user." + id + ".groups");
        String[] gs = groups == null || groups.isEmpty() ? new String[0] : groups.split(",");
        sb.append("<Applications AppGroupNumber=\"").append(gs.length).append("\">");
        for (String g : gs) {
            sb.append("<AppGroup Name=\"").append(esc(get("group." + g + ".name"))).append("\" nSeq=\"").append(get("group." + g + ".seq")).append("\">");
            for (String app : get("group." + g + ".apps").split(",")) {
                sb.append("<AppInfo Code=\"").append(app).append("\" Name=\"").append(esc(get("app." + app + ".name")))
                        .append("\" AppGroupSeqn=\"").append(get("group." + g + ".seq")).append("\" Path=\"").append(esc(get("app." + app + ".path")))
                        .append("\" Parameter=\"\" WorkDir=\"\" IconPath=\"").append(esc(get("app." + app + ".icon"))).append("\"/>");
            }
            sb.append("</AppGroup>");
        }
        sb.append("</Applications>");
        return reply("R00", "", sb.toString());
    }

    /** GET Auth/changePwd.aspx: checks the current password and stores the new one. */
    private String changePwd(Map<String, String> q) {
        String id = plain(q.get("UserID"));
        if (!knownUser(id) || !plain(q.get("UserPwd")).equals(get("user." + id + ".password"))) {
            return reply("E03", "The current password is not correct.", "");
        }
        set("user." + id + ".password", plain(q.get("NewUserPwd")));
        set("user." + id + ".mustChange", "false");
        return reply("R00", "", "");
    }

    private String ownerOf(String vmId) {
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("user.") && key.endsWith(".vms")) {
                for (String vm : get(key).split(",")) {
                    if (vm.equals(vmId)) return key.substring(5, key.length() - 4);
                }
            }
        }
        return null;
    }

    /** GET dif2/vmService.aspx: CMD = GETUSERINFO, CHGVMSTATUS, GETVMSESSION or ASSIGNVM. */
    private String vmService(Map<String, String> q) {
        String cmd = q.getOrDefault("CMD", "");
        String id = plain(q.get("UserID"));
        String vmId = q.getOrDefault("id", "");
        switch (cmd) {
            case "GETUSERINFO": {
                if (!knownUser(id)) return reply("E00", "Unknown user.", "");
                StringBuilder sb = new StringBuilder();
                String vms = get("user." + id + ".vms");
                if (vms != null && !vms.isEmpty()) {
                    for (String vm : vms.split(",")) {
                        sb.append("<VMInfo VMID=\"").append(vm).append("\" VMName=\"").append(esc(get("vm." + vm + ".name")))
                                .append("\" HostId=\"host1\" VMOSName=\"").append(esc(get("vm." + vm + ".os")))
                                .append("\" AssignType=\"1\" VMStatus=\"").append(get("vm." + vm + ".status"))
                                .append("\" MemorySizeMB=\"").append(get("vm." + vm + ".memoryMB"))
                                .append("\" DiskSizeMB=\"").append(get("vm." + vm + ".diskMB")).append("\"/>");
                    }
                }
                return reply("R00", "", sb.toString());
            }
            case "CHGVMSTATUS": {
                if (get("vm." + vmId + ".name") == null) return reply("E10", "Unknown VM.", "");
                String target = q.getOrDefault("VMStatus", "");
                // "4" (restart) settles as running
                String settled = "4".equals(target) ? "0" : target;
                set("vm." + vmId + ".status", "4");
                settler.schedule(() -> set("vm." + vmId + ".status", settled),
                        Long.parseLong(get("settleMillis") == null ? "1500" : get("settleMillis")), TimeUnit.MILLISECONDS);
                return reply("R00", "", "<VM VMStatus=\"4\"/>");
            }
            case "GETVMSESSION": {
                if (!id.equals(ownerOf(vmId))) return reply("E10", "The VM is not assigned to this user.", "");
                return reply("R00", "", "<VM VMID=\"" + vmId + "\" VMGroupID=\"grp1\" VMName=\"" + esc(get("vm." + vmId + ".name"))
                        + "\" LastState=\"0\" LastClientIP=\"\" LastClientMAC=\"\"/>");
            }
            case "ASSIGNVM": {
                if (!id.equals(ownerOf(vmId))) return reply("E10", "The VM is not assigned to this user.", "");
                if (!"0".equals(get("vm." + vmId + ".status"))) return reply("E11", "The VM is not running.", "");
                return reply("R00", "", "<VM VMID=\"" + vmId + "\" HostName=\"host1\" VMGroupID=\"grp1\" VMIP=\"" + get("vm." + vmId + ".ip")
                        + "\" VMPort=\"" + get("vm." + vmId + ".port") + "\" TokenID=\"" + UUID.randomUUID().toString().replace("-", "")
                        + "\" AssignCode=\"1\" LastState=\"0\" LastClientIP=\"\" LastClientMAC=\"\"/>");
            }
            default:
                return reply("E99", "Unknown command.", "");
        }
    }

    /** GET LBWeb/webservice/AppServerInfoEx.aspx: Data = userId|appCode|*|logSequence. */
    private String appServerInfo(Map<String, String> q) {
        String[] d = q.getOrDefault("Data", "").split("\\|", -1);
        String id = d.length > 0 ? d[0] : "";
        if (!knownUser(id)) {
            return "<AppServerInfo><Result>R</Result><Desc>Unknown user.</Desc></AppServerInfo>";
        }
        String result;
        synchronized (appSessions) {
            result = appSessions.add(id) ? "N" : "O";
        }
        return "<AppServerInfo><Result>" + result + "</Result><Desc></Desc><IP>" + get("appServer.ip") + "</IP><Port>"
                + get("appServer.port") + "</Port><DetailSequence>1</DetailSequence></AppServerInfo>";
    }

    /** GET down/appicon/{file}: the icon bytes with their Last-Modified. */
    private void icon(OutputStream ex, String name) throws IOException {
        File file = new File(iconDir, URLDecoder.decode(name, StandardCharsets.UTF_8));
        if (!file.getCanonicalPath().startsWith(iconDir.getCanonicalPath() + File.separator) || !file.isFile()) {
            send(ex, 404, Map.of(), new byte[0]);
            return;
        }
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        send(ex, 200, Map.of("Last-Modified", fmt.format(new Date(file.lastModified())), "Content-Type", "image/png"),
                Files.readAllBytes(file.toPath()));
    }
}
