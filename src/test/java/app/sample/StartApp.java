/*
 * Runs as a single Robolectric test that drives the app from the terminal. It starts ShopServer
 * with its state file and as a proxy, builds a Phone on it, and lays the saved storage over the
 * data folder of the application Robolectric already created. It then reads lines until quit or
 * end of input, and each line becomes one Phone call. After each call that is handled, the storage
 * is copied back and the screen is shown. A shutdown hook copies the storage once more if the
 * process ends without going through the loop.
 */
package app.sample;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stub.ShopServer;

/**
 * The start command's runner (README, `./start`), not a test: it starts the stand-in server, then
 * the app as a phone would, and lets a person use it from the terminal. After each command it
 * prints the texts on the screen and draws it into target/screen.png. The app's storage (its
 * preferences and databases) is kept in target/phone between starts, as a phone keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Printed once at start and again for any first word the switch does not know.
     */
    static final String HELP = "commands: tap <id> [n] | type <id> <text> | back | rotate | wait <ms> | screen"
            + " | restart | quit   (ids are the names printed in [brackets]; n picks the n-th of a list)";

    @Test
    public void run() throws Exception {
        ShopServer server = ShopServer.start().keepIn(new File("target/shop-server.json")).useAsProxy();
        Phone phone = new Phone(server);
        Path storage = Path.of("target/phone");
        Path data = phone.app.getDataDir().toPath();
        // Robolectric has already created the application on empty storage: put the phone's
        // storage in place, as it was when the process started, and tell the application.
        android.app.QueuedWork.waitToFinish();
        copy(storage, data);
        // The preferences read so far are forgotten, so that they are read again from the files.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        phone.app.onConfigurationChanged(phone.app.getResources().getConfiguration());
        // The app may end its own process (log out): its storage is kept all the same.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // Nothing is left to report an I/O failure to while the JVM shuts down, so it is
                // dropped.
                copy(data, storage);
            } catch (IOException ignored) {
            }
        }));
        phone.launch();
        show(phone);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            // Splits into at most three words, so the last keeps its inner spaces: "type search
            // red shoes" gives [type, search, "red shoes"]. An empty line gives [""].
            String[] words = line.trim().split("\\s+", 3);
            // With no activity on top, only restart and quit are accepted, and the storage is
            // neither copied nor shown.
            if (phone.top() == null && !words[0].equals("restart") && !words[0].equals("quit")) {
                System.out.println("  the app is closed (restart starts it again)");
                continue;
            }
            try {
                switch (words[0]) {
                    case "tap":
                        // Without n the first match, 0, is tapped. A non-numeric n throws
                        // NumberFormatException, which is caught below.
                        phone.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                        break;
                    case "type":
                        // "type <id>" with no text types the empty string.
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "rotate":
                        phone.rotate();
                        // Settles before the screen is printed, so the shown screen is the one
                        // after rotation.
                        phone.settle();
                        break;
                    case "wait":
                        // A missing or non-numeric ms throws a RuntimeException, whose message is
                        // printed.
                        phone.settle(Duration.ofMillis(Long.parseLong(words[1])));
                        break;
                    case "restart":
                        // The process and its data folder stay the same, so the restarted app sees
                        // the storage as the previous run left it.
                        phone.finishAll();
                        phone.launch();
                        break;
                    case "quit":
                        // Quits without showing the screen one last time.
                        copy(data, storage);
                        return;
                    case "screen":
                    // "screen" and a blank line do nothing but fall through to the copy and the
                    // show below.
                    case "":
                        break;
                    default:
                        System.out.println(HELP);
                        // Unknown words skip the copy and the show as well.
                        continue;
                }
            } catch (AssertionError | RuntimeException e) {
                System.out.println("  " + e.getMessage());
            }
            copy(data, storage);
            show(phone);
        }
        // End of input, for example a closed pipe, saves the storage just as quit does.
        copy(data, storage);
    }

    private static void show(Phone phone) throws IOException {
        System.out.print(phone.screen());
        phone.draw(new File("target/screen.png"));
    }

    /** Copies the preferences and databases of one storage folder into another. */
    private static void copy(Path from, Path to) throws IOException {
        // Only these two folders travel between runs. Anything else in the data folder starts
        // fresh on each start.
        for (String folder : new String[] {"shared_prefs", "databases"}) {
            Path source = from.resolve(folder);
            // On the first start target/phone has neither folder, so nothing is copied.
            if (!Files.isDirectory(source)) {
                continue;
            }
            Files.createDirectories(to.resolve(folder));
            try (Stream<Path> files = Files.list(source)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Same-named files are overwritten. Files that exist only in the target folder
                    // are left in place.
                    Files.copy(file, to.resolve(folder).resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
