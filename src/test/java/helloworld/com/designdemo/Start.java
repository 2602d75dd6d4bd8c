package helloworld.com.designdemo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.AudioServer;

/**
 * The start, not a test: serves stubs/data with the stand-in server, launches MainActivity under
 * Robolectric, the host, with the app's HTTP pointed at that server, and prints each cell's album name.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void launch() throws Exception {
        AudioServer server = new AudioServer(new File("stubs/data"));
        server.pointAppAt();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : AppTest.gridNames(activity)) {
            System.out.println("album: " + name);
        }
        server.stop();
    }
}
