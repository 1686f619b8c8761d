// Stand-in for the controlP5 library's Textarea: only the members that Terminal calls.
package controlP5;

import processing.core.PApplet;

public class Textarea {

  PApplet p;
  String text;
  int x, y, w, h;
  int color, background = 255;
  boolean scrollbar;
  float scroll;

  Textarea (PApplet p, String text, int x, int y, int w, int h) {
    this.p = p;
    this.text = text;
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  public void setColor (int c) {
    color = c;
  }

  public void setColorBackground (int c) {
    background = c;
  }

  public void showScrollbar () {
    scrollbar = true;
  }

  // 0 shows the first lines, 1 the last lines that fit.
  public void scroll (float f) {
    scroll = f;
  }

  public String text () {
    return text;
  }

  public void setText (String s) {
    text = s;
  }

  void draw () {
    String[] lines = PApplet.split(text.replace("\r", "").replace("\t", "    "), '\n');
    float lead = p.textAscent() + p.textDescent() + 2;
    int fit = (int) (h / lead);
    int first = Math.round(scroll * Math.max(0, lines.length - fit));
    p.noStroke();
    p.fill(background);
    p.rect(x, y, w, h);
    p.fill(color);
    for (int i = 0; i < fit && first + i < lines.length; i++) {
      p.text(lines[first + i], x + 4, y + (i + 1) * lead);
    }
    if (scrollbar) {
      p.fill(220);
      p.rect(x + w, y, 10, h);
      p.fill(120);
      p.rect(x + w, y + h * first / lines.length, 10, h * fit / Math.max(fit, lines.length));
    }
  }
}
