/*
 * Holds a tag name from a map's "name" entry; a null map leaves it null, giving "#null" for
 * display.
 */
package app.model;

import java.util.HashMap;

public class HashTag {
    String name;

    public HashTag(HashMap map) {
        if (map != null) {
            this.name = (String) map.get("name");
        }
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return "#" + name;
    }
}
