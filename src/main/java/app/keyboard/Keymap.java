/*
 * Parses a layout of name/number lines into an insertion-ordered map, from a class-path resource
 * it closes afterwards or from a caller's stream it leaves open. Values go through Integer.decode,
 * so "27", "0x1B" and "033" all give 27. A repeated name keeps its last value. A line that is not
 * exactly two tokens, or whose value fails to parse, aborts with KeymapException.
 */
package app.keyboard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A keyboard layout file: one "name value" pair per line, where the value is a number; blank lines
 * and lines starting with '#' are skipped.
 */
public class Keymap {
    public final Map<String, Integer> keys = new LinkedHashMap<>();
    public int count;

    /** Loads the layout from a class-path resource. */
    public Keymap(String path) throws KeymapException, IOException {
        // A class with no class loader ends in KeymapException, the same as a missing resource.
        InputStream in = Keymap.class.getClassLoader() == null ? null : Keymap.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new KeymapException("no keymap " + path);
        }
        try {
            read(in);
        } finally {
            in.close();
        }
    }

    public Keymap(InputStream in) throws KeymapException, IOException {
        read(in);
    }

    private void read(InputStream in) throws KeymapException, IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Trailing text such as "A 1 # note" gives four tokens and is rejected.
            String[] parts = line.split("\\s+");
            if (parts.length != 2) {
                throw new KeymapException("bad keymap line: " + line);
            }
            try {
                keys.put(parts[0], Integer.decode(parts[1]));
            } catch (NumberFormatException e) {
                throw new KeymapException("bad keymap value: " + line);
            }
        }
        count = keys.size();
    }
}
