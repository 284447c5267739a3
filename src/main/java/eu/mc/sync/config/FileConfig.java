package eu.mc.sync.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

/** The {@code mc-sync.properties} settings; a key that is missing reads as its default. */
public final class FileConfig {

    /** The defaults, and the text of a newly created file. */
    private static final String DEFAULTS =
            "apiToken=\ndevMode=false\nupdateMode=notify\nliveConsole=true\n";

    private final Properties properties;

    private FileConfig(Properties properties) {
        this.properties = properties;
    }

    /** Writes the defaults first where the file is missing; on an I/O error the defaults stand. */
    public static FileConfig loadOrCreate(Path path, Consumer<String> onError) {
        Properties defaults = new Properties();
        // Lookups fall back to this defaults table, so the getters' trim() always finds a value
        // for the four keys it holds.
        Properties properties = new Properties(defaults);
        try {
            // A StringReader cannot fail, so the defaults are in place before any file I/O can
            // throw.
            defaults.load(new StringReader(DEFAULTS));
            if (Files.notExists(path)) {
                Files.createDirectories(path.getParent());
                Files.write(path, DEFAULTS.getBytes(StandardCharsets.UTF_8));
            }
            try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // A key given twice keeps its last value; the tests rely on this to override
                // earlier lines.
                properties.load(in);
            }
        } catch (IOException e) {
            onError.accept("Could not read or create " + path + ": " + e);
        }
        return new FileConfig(properties);
    }

    public String getApiToken() {
        return properties.getProperty("apiToken").trim();
    }

    public boolean isDevMode() {
        // Only "true", in any case, reads true; "yes" or "1" read false.
        return Boolean.parseBoolean(properties.getProperty("devMode").trim());
    }

    public String getUpdateMode() {
        return properties.getProperty("updateMode").trim();
    }

    public boolean isLiveConsoleEnabled() {
        return Boolean.parseBoolean(properties.getProperty("liveConsole").trim());
    }
}
