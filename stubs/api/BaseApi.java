/* Stand-in for the app's back end (API stand-in): the start-up paths. Dictionaries as the app's
 * Gson types read them (CascadeElementData {elements}, WorkExpEducData, PropertyAndRangeBean,
 * WelfareLableBean, ConfigItemDto, the app version and the package its link names, made at
 * start), the file service (ServiceInfo: buckets in this server's file store, a key pair made at
 * start) and new upload file names. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BaseApi {

    static final String BANNER_BUCKET = "banner";

    private final ApiServer server;
    private final Dictionaries dict;
    private final String publicKey;
    private final String privateKey;

    private BaseApi(ApiServer server) {
        this.server = server;
        this.dict = server.dictionaries;
        this.publicKey = "ucloud" + server.store.randomHex(16);
        this.privateKey = server.store.randomHex(20);
    }

    static void register(final ApiServer server) throws IOException {
        final BaseApi api = new BaseApi(server);
        api.makeBanners();
        api.makeAppPackage();

        // dictionaries as {elements}: path, list
        String[][] lists = {
                {"/job/getJobPosition", "positions"},
                {"/base/getProviceCity", "areas"},
                {"/base/getHopeSalary", "hopeSalaries"},
                {"/base/getJobIndustry", "industries"},
        };
        for (final String[] l : lists) {
            server.route(l[0], new ApiServer.Handler() {
                @Override
                public Object handle(Request req) {
                    return api.dict.elements(l[1]);
                }
            });
        }
        server.route("/base/getUserRegData", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject o = new JsonObject();
                o.add("workExp", api.dict.elements("workExp"));
                o.add("education", api.dict.elements("education"));
                return o;
            }
        });
        server.route("/base/getCompanyRegData", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                JsonObject o = new JsonObject();
                o.add("propertyList", api.dict.elements("companyProperties"));
                o.add("rangeList", api.dict.elements("companyRanges"));
                return o;
            }
        });
        server.route("/base/getWelfareData", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                return api.welfare(req.lng("companyId"));
            }
        });
        server.route("/base/getConfig", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                return api.config();
            }
        });
        server.route("/base/getAppVersion", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                return api.appVersion();
            }
        });
        server.route("/service/getServiceInfo", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) {
                return api.serviceInfo();
            }
        });
        server.route("/ufile/getFileName", new ApiServer.Handler() {
            @Override
            public Object handle(Request req) throws ApiException {
                Long type = req.lng("type");
                if (type == null || type < 0 || type > 3) {
                    throw new ApiException(ApiException.BAD_PARAM, "文件类型错误");
                }
                return server.store.newFileName(type.intValue());
            }
        });
    }

    /** The dictionary's welfare labels, then those the company uses that are not among them. */
    private JsonObject welfare(Long companyId) {
        JsonArray tags = dict.list("welfareLabels");
        Store.Company company = server.store.company(companyId);
        if (company != null && company.welfare != null) {
            Set<String> known = new LinkedHashSet<String>();
            for (JsonElement e : tags) {
                known.add(e.getAsJsonObject().get("name").getAsString());
            }
            for (String label : company.welfare.split(",")) {
                label = label.trim();
                if (!label.isEmpty() && known.add(label)) {
                    JsonObject tag = new JsonObject();
                    tag.addProperty("id", "c" + company.companyId + "_" + known.size());
                    tag.addProperty("name", label);
                    tag.add("children", new JsonArray());
                    tags.add(tag);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("tags", tags);
        return o;
    }

    /** ConfigItemDto: tutorial link, version name, banners (images in the file store). */
    private JsonObject config() {
        JsonObject conf = dict.object("config");
        JsonObject o = new JsonObject();
        o.add("tutorialUrl", conf.get("tutorialUrl"));
        o.add("version", dict.object("appVersion").get("versionName"));
        JsonArray banners = new JsonArray();
        int i = 1;
        for (JsonElement e : conf.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject banner = new JsonObject();
            banner.addProperty("bannerUrl", server.url() + FileStore.PREFIX + BANNER_BUCKET + "/banner" + (i++) + ".png");
            banner.add("linkUrl", b.get("linkUrl"));
            banner.add("winTitle", b.get("title"));
            banners.add(banner);
        }
        o.add("bannerList", banners);
        o.add("enableInvitation", conf.get("enableInvitation"));
        return o;
    }

    /** The banner images: one colour each, put in the file store at start. */
    private void makeBanners() throws IOException {
        int i = 1;
        for (JsonElement e : dict.object("config").getAsJsonArray("banners")) {
            String color = e.getAsJsonObject().get("color").getAsString();
            server.files.put(BANNER_BUCKET, "banner" + (i++) + ".png", FileStore.solidPng(750, 300, color), "image/png");
        }
    }

    /**
     * The package that appVersion's downloadUrl names, put in the file store at start: a zip (as
     * an apk is) holding a manifest entry with the version and a stored entry of 64 KiB whose
     * bytes are an MD5 chain over the version name, so that a download takes several reads.
     */
    private void makeAppPackage() throws IOException {
        JsonObject v = dict.object("appVersion");
        String key = v.get("downloadKey").getAsString();
        int slash = key.indexOf('/');
        String versionName = v.get("versionName").getAsString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(("Manifest-Version: 1.0\nPackage: com.fenvivia.android\nVersion-Code: "
                + v.get("versionCode").getAsString() + "\nVersion-Name: " + versionName + "\n").getBytes("UTF-8"));
        zip.closeEntry();
        byte[] body = new byte[64 * 1024];
        byte[] block = versionName.getBytes("UTF-8");
        for (int at = 0; at < body.length; at += 16) {
            try {
                block = MessageDigest.getInstance("MD5").digest(block);
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            System.arraycopy(block, 0, body, at, 16);
        }
        ZipEntry classes = new ZipEntry("classes.dex");
        classes.setMethod(ZipEntry.STORED);
        classes.setSize(body.length);
        CRC32 crc = new CRC32();
        crc.update(body);
        classes.setCrc(crc.getValue());
        zip.putNextEntry(classes);
        zip.write(body);
        zip.closeEntry();
        zip.close();
        server.files.put(key.substring(0, slash), key.substring(slash + 1), bytes.toByteArray(),
                "application/vnd.android.package-archive");
    }

    private JsonObject appVersion() {
        JsonObject v = dict.object("appVersion");
        JsonObject o = new JsonObject();
        o.add("versionCode", v.get("versionCode"));
        o.add("versionName", v.get("versionName"));
        o.addProperty("downloadUrl", server.url() + FileStore.PREFIX + v.get("downloadKey").getAsString());
        o.add("content", v.get("content"));
        return o;
    }

    /** ServiceInfo: buckets "<host:port>/api/file/<name>" with empty domains, and the key pair. */
    private JsonObject serviceInfo() {
        String files = server.hostAndRoot() + FileStore.PREFIX;
        JsonObject o = new JsonObject();
        o.addProperty("publicKey", publicKey);
        o.addProperty("privateKey", privateKey);
        o.addProperty("portraitBucket", files + "portrait");
        o.addProperty("portraitDomain", "");
        o.addProperty("licenseBucket", files + "license");
        o.addProperty("licenseDomain", "");
        o.addProperty("videoBucket", files + "video");
        o.addProperty("videoDomain", "");
        return o;
    }
}
