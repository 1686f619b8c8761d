/*
 * Runs a serial terminal. Lines typed into the text field arrive at input(), which either handles
 * a local command (list, open, close, load, save) or sends the line to the open port, then logs
 * the exchange in the text area. Replies arrive line by line in serialEvent(). A reply starting
 * with "save" is written to the file named by the last save command instead of being shown. Both
 * handlers rebuild the log from term's current text, so they are synchronized on the applet.
 */
import controlP5.ControlP5;
import controlP5.Textarea;
import controlP5.Textfield;

import processing.core.PApplet;
import processing.serial.Serial;

public class Terminal extends PApplet {

  Serial port = null;
  ControlP5 controlP5;
  Textarea term;
  Textfield input;
  String LIST_PORTS = "list ports";
  String OPEN_PORT = "open port";
  String CLOSE_PORT = "close port";
  String LOAD_FILE = "load";
  String SAVE_FILE = "save";
  int BAUD = 115200;
  String fileName = "pic_output.txt";

  int width = 640;
  int height = 480;
  int TXTFLD = 40;
  int SCROLL = 10;

  public void setup () {
    size(width, height);

    controlP5 = new ControlP5(this);

    term = controlP5.addTextarea("term", "",
      0,
      0,
      width - SCROLL,
      height - TXTFLD
    );
    term.setColor(0);
    term.setColorBackground(255);
    term.showScrollbar();
    term.scroll(1.0f);

    input = controlP5.addTextfield("input", 0, height-TXTFLD, width, TXTFLD);
    input.setFocus(true);
  }

  public void draw () {
    // Focus is restored every frame so that typing always goes to the field.
    input.setFocus(true);
  }

  /**
   * controlP5 calls this because its name matches the "input" field. Each branch appends its
   * result to s, which replaces the log at the end.
   */
  public synchronized void input (String cmd) {
    String s = term.text();
    s += ">> " + cmd + "\r\n";

    if (isList(cmd)) {
      String[] ports = Serial.list();
      for (int i = 0; i < ports.length; i++) {
        s += "\t [" + i + "] " + ports[i] + "\r\n";
      }
    }

    else if (isOpen(cmd)) {
      if (port != null) {
        port.stop();
        port = null;
        s += "\t closed previous port.\r\n";
      }
      // Skips the prefix and its space, so "open port 2" gives p = 2. An index outside the port
      // list opens nothing.
      int p = parseInt(cmd.substring(OPEN_PORT.length() + 1));
      String[] ports = Serial.list();

      if (p >= 0 && p < ports.length) {
        port = new Serial(this, ports[p], BAUD);
        // buffer incoming data until a newline arrives
        port.bufferUntil(10);
        s += "\t " + ports[p] + " opened.\r\n";
      }
    }

    else if (isClose(cmd)) {
      if (port != null) {
        port.stop();
        port = null;
        s += "\t closed port.\r\n";
      }
    }

    else if (isLoad(cmd)) {
      String[] strs = loadStrings(cmd.substring(LOAD_FILE.length() + 1));
      if (strs != null) {
        String f = "";
        for (int i = 0; i < strs.length; i++) {
          f += trim(strs[i]) + " ";
        }
        // The file's lines are trimmed and joined with single spaces, so the device gets the whole
        // file as one "load" line.
        cmd = "load " + f + "\r\n";
        s += portWrite(cmd);
      }
      else {
        s += "\t could not open file; is it in the Terminal/data folder?.\r\n";
      }
    }

    else if (isSave(cmd)) {
      String[] f = splitTokens(cmd);
      if (f.length == 3) {
        // Only the name is kept here. The file is written later, when the device answers with a
        // line starting "save".
        fileName = f[2];
        s += portWrite(f[0] + " " + f[1] + "\r\n");
      }
      else {
        s += "\t invalid usage: save [data] [file name].\r\n";
      }
    }

    else {
      s += portWrite(cmd + "\r\n");
    }

    term.setText(s);
  }

  public boolean isList (String s) {
    return LIST_PORTS.equals(s);
  }

  public boolean isOpen (String s) {
    int max = OPEN_PORT.length();
    // Text must follow the prefix, so a bare "open port" is not matched and is sent to the port as
    // is.
    if (max >= s.length()) return false;
    return OPEN_PORT.equals(s.substring(0, max));
  }

  public boolean isClose (String s) {
    return CLOSE_PORT.equals(s);
  }

  public boolean isLoad (String s) {
    int max = LOAD_FILE.length();
    if (max >= s.length()) return false;
    return LOAD_FILE.equals(s.substring(0, max));
  }

  public boolean isSave (String s) {
    int max = SAVE_FILE.length();
    if (max >= s.length() + 1) return false;
    return SAVE_FILE.equals(s.substring(0, max));
  }

  public void saveSignal (String s) {
    String d = term.text();

    String[] dat = splitTokens(s);
    int width = parseInt(dat[1]);
    // The tokens are "save", a row width, then values. For "save 3 a b c d e f g", width is 3 and
    // lines = 7 / 3 = 2, so g is not written.
    int lines = (dat.length - 2) / width;

    String[] strs = new String[lines];

    int r = 2;
    for (int i = 0; i < strs.length; i++) {
      strs[i] = "";
      for (int c = 0; c < width; c++) {
        strs[i] += dat[r] + " ";
        r++;
      }
    }

    saveStrings(fileName, strs);
    d += "\t saved signal to file: " + fileName + ".\r\n";
    term.setText(d);
  }

  public String portWrite (String s) {
    String str = "";
    // Returns an empty string on success, so callers can always append the result.
    if (port != null) {
      port.write(s);
    }
    else {
      str = "\t no port is open, cannot send cmd.\r\n";
    }
    return str;
  }

  public synchronized void serialEvent (Serial port) {
    String s = term.text();
    String incoming = port.readString();

    if (isSave(incoming)) {
      saveSignal(incoming);
    }
    else {
      s += "<< " + incoming;
      term.setText(s);
    }
  }

  static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#F0F0F0", "Terminal" });
  }
}
