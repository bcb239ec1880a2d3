/*
 * 后台替身 (stand-in for the app's backend behind NetworkDataSource / DataSource, for this host):
 * a small HTTP server on 127.0.0.1 serving the five calls from the plain data files in backend/data
 * ({base} in them becomes its own base URL), each question bank RSA-encrypted on the fly for
 * RSAUtils, plus the share logo, the website page and the update APK. JDK classes only, so it runs
 * on the plain JVM and inside Robolectric tests.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

public class BackendServer {
    private static final String TAG = "BackendServer";
    private static final String JSON = "application/json; charset=utf-8";
    // 题库文件中每道题的选项数组
    private static final Pattern OPTION = Pattern.compile("\"option\"\\s*:\\s*(\\[[^\\]]*\\])");
    // 题库下载地址: /download/question/<custom_name>.txt
    private static final Pattern BANK = Pattern.compile("/download/question/([a-z]+)\\.txt");
    private final HttpServer server;
    private final Path dataDir;

    private BackendServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * 在 127.0.0.1 上启动，port 为 0 时用临时端口。数据目录取系统属性 backend.data，
     * 否则为工作目录下的 stubs/src/backend/data。
     */
    public static BackendServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            BackendServer backend = new BackendServer(server,
                    Paths.get(System.getProperty("backend.data", "stubs/src/backend/data")).toAbsolutePath());
            server.createContext("/", backend::handle);
            server.start();
            System.out.println(TAG + ": started at " + backend.baseUrl() + " with data " + backend.dataDir);
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        System.out.println(TAG + ": stopped");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = JSON;
        int code = 200;
        byte[] body;
        try {
            Matcher bank = BANK.matcher(path);
            if (bank.matches() && Files.exists(dataDir.resolve("bank_" + bank.group(1) + ".json"))) {
                body = encryptBank(bank.group(1));
                type = "text/plain; charset=utf-8";
            } else {
                switch (path) {
                    case "/api/v1/App/Version": body = reply("version.json"); break;
                    case "/api/v1/App/Startup": body = reply("startup.json"); break;
                    case "/api/v1/Question/GetQuestion": body = reply("question_list.json"); break;
                    case "/api/v1/App/GetAdvert": body = reply("advert.json"); break;
                    case "/share_logo.png":
                        body = Files.readAllBytes(dataDir.resolve("share_logo.png"));
                        type = "image/png";
                        break;
                    case "/download/app-release.apk":
                        body = apk();
                        type = "application/vnd.android.package-archive";
                        break;
                    case "/":
                        body = text("website.html").getBytes(StandardCharsets.UTF_8);
                        type = "text/html; charset=utf-8";
                        break;
                    default:
                        code = 404;
                        body = "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            body = ("{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
        System.out.println(TAG + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + code
                + " (" + body.length + " bytes)");
    }

    /** 数据文件文本，{base} 换成本服务的地址 */
    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private byte[] reply(String name) throws IOException {
        return ("{\"code\":200,\"msg\":\"ok\",\"data\":" + text(name).trim() + "}").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 题库下发格式: 每道题的 option 变为内含 JSON 数组的字符串，整体 UTF-8 后用公钥按 117 字节分段
     * RSA/ECB/PKCS1Padding 加密（每段得 128 字节），拼接后转成不换行的 Base64 文本。
     */
    private byte[] encryptBank(String name) throws Exception {
        Matcher m = OPTION.matcher(text("bank_" + name + ".json"));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String array = m.group(1).replace("\\", "\\\\").replace("\"", "\\\"")
                    .replace("\r", "\\r").replace("\n", "\\n");
            m.appendReplacement(sb, Matcher.quoteReplacement("\"option\":\"" + array + "\""));
        }
        m.appendTail(sb);
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);

        byte[] key = Base64.getDecoder().decode(text("rsa_public_key.txt").trim());
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 117) {
            out.write(cipher.doFinal(data, i, Math.min(117, data.length - i)));
        }
        return Base64.getEncoder().encode(out.toByteArray());
    }

    /** 更新安装包: 现场生成的小 zip */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\r\nCreated-By: BackendServer\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("assets/version.json"));
            zip.write(text("version.json").getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.baseUrl());
    }
}
