// Stand-in for the controlP5 library's Textfield: only the members that Terminal calls.
package controlP5;

import processing.core.PApplet;
import processing.event.KeyEvent;

public class Textfield extends Textarea {

  String name;
  boolean focus;

  Textfield (PApplet p, String name, int x, int y, int w, int h) {
    super(p, "", x, y, w, h);
    this.name = name;
  }

  public void setFocus (boolean f) {
    focus = f;
  }

  // Enter hands the typed text to the sketch's method of the field's name, then empties the field.
  void keyEvent (KeyEvent e) {
    char k = e.getKey();
    if (!focus || e.getAction() != KeyEvent.PRESS) return;
    if (k == PApplet.ENTER || k == PApplet.RETURN) {
      String s = text;
      text = "";
      try {
        p.getClass().getMethod(name, String.class).invoke(p, s);
      }
      catch (Exception ex) {
        throw new RuntimeException(ex);
      }
    }
    else if (k == PApplet.BACKSPACE) {
      if (text.length() > 0) text = text.substring(0, text.length() - 1);
    }
    else if (k != PApplet.CODED && !Character.isISOControl(k)) {
      text += k;
    }
  }

  void draw () {
    p.stroke(120);
    p.fill(255);
    p.rect(x, y, w - 1, h - 1);
    p.fill(0);
    p.text(text + (focus ? "_" : ""), x + 4, y + (h + p.textAscent()) / 2);
  }
}
