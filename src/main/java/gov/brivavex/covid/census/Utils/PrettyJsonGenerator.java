/*
 * Gathers string key and value pairs and renders them as one indented JSON object. A repeated key
 * keeps the last value, and HashMap fixes no key order in the output.
 */
package gov.brivavex.covid.census.Utils;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class PrettyJsonGenerator {
    Map<String, String> map = new HashMap<>();

    public void addToMap(String key, String value) {
        map.put(key, value);
    }

    public String getPrettyJsonString() {
        return new GsonBuilder().setPrettyPrinting().create().toJson(map);
    }
}
