/*
 * Entry point for the MIDlet lifecycle: on construction it stores a static self-reference, creates
 * the single MainCanvas and calls its static init.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftRG09 extends MIDlet {
  static GloftRG09 s_this;
  
  static MainCanvas current;
  
  public GloftRG09() {
    s_this = this;
    current = new MainCanvas();
    MainCanvas.init();
  }
  
  public void startApp() {
    Display.getDisplay(this).setCurrent(current);
    MainCanvas.paused = false;
  }
  
  public void pauseApp() {
    notifyPaused();
  }
  
  public void destroyApp(boolean unconditional) {
    notifyDestroyed();
    // Statics are cleared so no reference to the destroyed instance stays reachable.
    s_this = null;
    current = null;
  }
}
