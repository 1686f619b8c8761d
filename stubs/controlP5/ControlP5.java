// Stand-in for the controlP5 library: only the members that Terminal calls.
package controlP5;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.event.KeyEvent;

public class ControlP5 {

  PApplet papplet;
  ArrayList<Textarea> areas = new ArrayList<Textarea>();
  ArrayList<Textfield> fields = new ArrayList<Textfield>();

  public ControlP5 (PApplet papplet) {
    this.papplet = papplet;
    papplet.registerMethod("draw", this);
    papplet.registerMethod("keyEvent", this);
  }

  public Textarea addTextarea (String name, String text, int x, int y, int w, int h) {
    Textarea t = new Textarea(papplet, text, x, y, w, h);
    areas.add(t);
    return t;
  }

  public Textfield addTextfield (String name, int x, int y, int w, int h) {
    Textfield t = new Textfield(papplet, name, x, y, w, h);
    fields.add(t);
    return t;
  }

  public void draw () {
    for (Textarea t : areas) t.draw();
    for (Textfield t : fields) t.draw();
  }

  public void keyEvent (KeyEvent e) {
    for (Textfield t : fields) t.keyEvent(e);
  }
}
