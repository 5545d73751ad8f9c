/* Stand-in for the app's back end (API stand-in): the dictionaries (position tree, provinces and
 * cities, hope salaries, industries, education, work experience, company property and size,
 * welfare labels, app version and config), read from the class-path resource
 * "api/dictionaries.json" or, when run by hand, from the file stubs/api/dictionaries.json. */
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class Dictionaries {

    static final String RESOURCE = "api/dictionaries.json";
    static final String FILE = "stubs/api/dictionaries.json";

    private final JsonObject root;

    private Dictionaries(JsonObject root) {
        this.root = root;
        for (String key : root.keySet()) {
            if (root.get(key).isJsonArray()) {
                addEmptyChildren(root.getAsJsonArray(key));
            }
        }
    }

    public static Dictionaries load() throws IOException {
        InputStream in = Dictionaries.class.getClassLoader().getResourceAsStream(RESOURCE);
        if (in == null) {
            File f = new File(FILE);
            if (!f.isFile()) {
                throw new IOException("dictionaries not found: resource " + RESOURCE + " or file " + f.getAbsolutePath());
            }
            in = new FileInputStream(f);
        }
        Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
        try {
            return new Dictionaries(JsonParser.parseReader(reader).getAsJsonObject());
        } finally {
            reader.close();
        }
    }

    /** Leaves get "children": [] so that the app's pickers can walk every level. */
    private static void addEmptyChildren(JsonArray nodes) {
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            if (node.has("children")) {
                addEmptyChildren(node.getAsJsonArray("children"));
            } else {
                node.add("children", new JsonArray());
            }
        }
    }

    /** A copy of the list, e.g. list("areas"). */
    public JsonArray list(String name) {
        return root.getAsJsonArray(name).deepCopy();
    }

    /** {elements: list} as CascadeElementData. */
    public JsonObject elements(String name) {
        JsonObject o = new JsonObject();
        o.add("elements", list(name));
        return o;
    }

    public JsonObject object(String name) {
        return root.getAsJsonObject(name).deepCopy();
    }

    /** The node with this id anywhere in the list's tree, or null. */
    public JsonObject byId(String list, String id) {
        return id == null ? null : find(root.getAsJsonArray(list), "id", id);
    }

    /** The first node with this name anywhere in the list's tree, leaves before inner nodes. */
    public JsonObject byName(String list, String name) {
        return name == null ? null : find(root.getAsJsonArray(list), "name", name);
    }

    private static JsonObject find(JsonArray nodes, String key, String value) {
        JsonObject inner = null;
        for (JsonElement e : nodes) {
            JsonObject node = e.getAsJsonObject();
            JsonArray children = node.getAsJsonArray("children");
            JsonObject below = find(children, key, value);
            if (below != null) {
                return below;
            }
            if (inner == null && value.equals(node.get(key).getAsString())) {
                if (children.size() == 0) {
                    return node;
                }
                inner = node;
            }
        }
        return inner;
    }

    /** The name of the node with this id, or null. */
    public String name(String list, String id) {
        JsonObject node = byId(list, id);
        return node == null ? null : node.get("name").getAsString();
    }
}
