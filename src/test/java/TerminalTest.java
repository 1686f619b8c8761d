/*
 * Integration tests run the Terminal sketch against a separate board process and check the text
 * the sketch appends to its text area and the lines the board receives. One sketch and one board
 * are started once, before any test, and are shared by every test. So the text area keeps growing
 * from test to test, and the helpers return only the part added after their own action. Tests that
 * need a port call open() themselves, because an earlier test may have left it closed.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import processing.core.PApplet;
import processing.event.KeyEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TerminalTest {

  static Terminal t = new Terminal();
  static File dir;
  static Process board;

  @BeforeClass
  public static void start () throws Exception {
    dir = Files.createTempDirectory("terminal").toFile();
    // The board must create /dev/ttyS99 before the sketch starts, so that the port appears when
    // the sketch lists ports.
    board = new ProcessBuilder("stubs/device").start();
    while (!new File("/dev/ttyS99").exists()) Thread.sleep(50);
    // Points the sketch path at the temp directory, so load reads from dir/data and save writes
    // into dir.
    PApplet.runSketch(new String[] { "--bgcolor=#F0F0F0", "--sketch-path=" + dir, "Terminal" }, t);
    while (t.input == null || t.frameCount < 2) Thread.sleep(50);
  }

  // Waits for the text area to change, and gives what was added to it.
  static String added (String old) throws InterruptedException {
    // Polls for at most 200 × 50 ms, about 10 s. If nothing changed by then, it returns an empty
    // string.
    for (int i = 0; i < 200 && t.term.text().equals(old); i++) Thread.sleep(50);
    return t.term.text().substring(old.length());
  }

  /**
   * Reads the added text straight after input returns, so it relies on input updating the text
   * area synchronously.
   */
  static String run (String cmd) {
    String old = t.term.text();
    t.input(cmd);
    return t.term.text().substring(old.length());
  }

  // The next line that the board got from the sketch.
  static String sent () throws IOException {
    String s = "";
    // The update step appends each byte after it is read, so the starting 0 is never added and the
    // '\n' ends up in the result.
    for (int c = 0; c != '\n' && c >= 0; s += (char) c) c = board.getInputStream().read();
    return s;
  }

  static String reply (String line) throws Exception {
    String old = t.term.text();
    board.getOutputStream().write(line.getBytes());
    board.getOutputStream().flush();
    return added(old);
  }

  static void open () {
    // For example, "[3] /dev/ttyS99" in the port list gives group "3", so the command sent is
    // "open port 3".
    Matcher m = Pattern.compile("\\[(\\d+)\\] /dev/ttyS99").matcher(run("list ports"));
    assertTrue(m.find());
    assertTrue(run("open port " + m.group(1)).endsWith("\t /dev/ttyS99 opened.\r\n"));
  }

  @Test
  public void typedCommandRuns () throws Exception {
    String old = t.term.text();
    for (char c : "list ports\n".toCharArray()) {
      // The '\n' acts as Enter for the focused field. The events are handled on the sketch's
      // thread, which is why added polls instead of reading at once.
      t.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, c, c));
    }
    assertEquals(">> list ports\r\n", added(old).substring(0, 15));
  }

  @Test
  public void portSendsReceivesAndCloses () throws Exception {
    open();
    run("hello");
    assertEquals("hello\r\n", sent());
    assertEquals("<< hi\n", reply("hi\n"));
    assertEquals(">> close port\r\n\t closed port.\r\n", run("close port"));
    assertEquals(">> hello\r\n\t no port is open, cannot send cmd.\r\n", run("hello"));
    open();
    // A port was open just before this line, yet sending still fails afterward, so a failed open
    // leaves no port open.
    run("open port 99");
    assertEquals(">> hello\r\n\t no port is open, cannot send cmd.\r\n", run("hello"));
  }

  @Test
  public void loadSendsFileAsOneLine () throws Exception {
    new File(dir, "data").mkdir();
    Files.write(new File(dir, "data/cmds.txt").toPath(), " a\nb \nc\n".getBytes());
    open();
    run("load cmds.txt");
    assertEquals("load a b c \r\n", sent());
    assertTrue(run("load none.txt").contains("could not open file"));
  }

  @Test
  public void saveWritesReplyToFile () throws Exception {
    open();
    run("save sig out.txt");
    assertEquals("save sig\r\n", sent());
    // The reply makes the sketch write 1–6 as two rows of three, and the leftover 7 is not
    // written.
    assertEquals("\t saved signal to file: out.txt.\r\n", reply("save 3 1 2 3 4 5 6 7\n"));
    assertEquals(Arrays.asList("1 2 3 ", "4 5 6 "), Files.readAllLines(new File(dir, "out.txt").toPath()));
    assertTrue(run("save x").contains("invalid usage"));
  }

  @Test
  public void bareKeywordsAreSentAsCommands () throws Exception {
    open();
    run("open port");
    run("load");
    // Without arguments, these keywords are not handled locally and are forwarded unchanged, in
    // this order.
    assertEquals("open port\r\nload\r\n", sent() + sent());
  }
}
