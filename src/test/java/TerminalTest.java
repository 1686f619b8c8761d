import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.event.KeyEvent;

import static org.junit.Assert.assertEquals;

public class TerminalTest {

  static Terminal t = new Terminal();
  static File dir;

  @BeforeClass
  public static void start () throws Exception {
    dir = Files.createTempDirectory("terminal").toFile();
    PApplet.runSketch(new String[] { "--bgcolor=#F0F0F0", "--sketch-path=" + dir, "Terminal" }, t);
    while (t.input == null || t.frameCount < 2) Thread.sleep(50);
  }

  // Waits for the text area to change, and gives what was added to it.
  static String added (String old) throws InterruptedException {
    for (int i = 0; i < 200 && t.term.text().equals(old); i++) Thread.sleep(50);
    return t.term.text().substring(old.length());
  }

  @Test
  public void typedCommandRuns () throws Exception {
    String old = t.term.text();
    for (char c : "list ports\n".toCharArray()) {
      t.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, c, c));
    }
    assertEquals(">> list ports\r\n", added(old).substring(0, 15));
  }
}
