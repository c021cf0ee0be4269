/*
 * Tests the SendLogo applet end to end against a busybox httpd that serves stubs/www on port 80,
 * started before each test and stopped after it. Each test builds an applet through a stub that
 * supplies its parameters and a localhost base URL. It then presses buttons by calling their
 * listeners directly and reads the message label shown in the applet's dialog. Uploads are checked
 * by comparing the bytes stored under stubs/www/logo with the temporary file that was sent.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs the applet as its host would, against the device stand-in of stubs/ on port 80. */
public class SendLogoTest {

  static final File LOGO_DIR = new File("stubs/www/logo");

  Process device;

  @Before
  public void startDevice() throws Exception {
    LOGO_DIR.mkdirs();
    // Emptying the directory before each test lets fileOverMaxlenkbIsRefused expect zero entries,
    // and keeps the Files.copy calls in the remove test from throwing on targets that already
    // exist.
    for (File f : LOGO_DIR.listFiles()) f.delete();
    device = new ProcessBuilder("busybox", "httpd", "-f", "-p", "80", "-h", "stubs/www").inheritIO().start();
    // Polls until the server accepts a connection, for up to 51 attempts with 100 ms sleeps (about
    // 5 seconds), then rethrows the last connection error.
    for (int i = 0; ; i++) {
      try (Socket s = new Socket("localhost", 80)) {
        return;
      } catch (IOException e) {
        if (i == 50) throw e;
        Thread.sleep(100);
      }
    }
  }

  @After
  public void stopDevice() throws Exception {
    device.destroy();
    device.waitFor();
  }

  static SendLogo applet(Map<String, String> params) throws Exception {
    URL base = new URL("http://localhost/");
    SendLogo applet = new SendLogo();
    // Parameters missing from the map come back as null through Map.get, which is how the tests
    // leave LANG, IMGNAME and MAXLENKB unset.
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      public String getParameter(String name) { return params.get(name); }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    applet.init();
    applet.start();
    return applet;
  }

  static Button button(SendLogo applet, int index) {
    return (Button) applet.getComponent(index);
  }

  static void press(Button button) {
    for (ActionListener l : button.getActionListeners()) {
      // Listeners run synchronously on the test thread with the button's own action command, with
      // no event queue involved.
      l.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }
  }

  /** Picks the file in a dialog that does not block, presses Upload and waits for the result. */
  static String upload(SendLogo applet, File file) throws Exception {
    // Overriding show with an empty body keeps the dialog from blocking, and the directory and
    // file set below act as the user's choice.
    applet.loadsel = new FileDialog(new Frame()) {
      public void show() { }
    };
    applet.loadsel.setDirectory(file.getParent() + File.separator);
    applet.loadsel.setFile(file.getName());
    press(button(applet, 0));
    // Waits up to 100 × 100 ms (about 10 seconds) for the dialog to appear; result then asserts it
    // is visible, so a timeout fails there.
    for (int i = 0; i < 100 && !applet.filesendDialog.isVisible(); i++) Thread.sleep(100);
    return result(applet);
  }

  static String result(SendLogo applet) {
    assertTrue(applet.filesendDialog.isVisible());
    // The message is expected to be the dialog's first component, a Label.
    return ((Label) applet.filesendDialog.getComponent(0)).getText();
  }

  static File image(int size) throws IOException {
    byte[] bytes = new byte[size];
    // Seeding with the size makes the content repeatable, so image(3000) yields the same bytes on
    // every run.
    new Random(size).nextBytes(bytes);
    File file = File.createTempFile("logo", ".jpg");
    file.deleteOnExit();
    Files.write(file.toPath(), bytes);
    return file;
  }

  static void assertStored(File image, String name) throws IOException {
    assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(LOGO_DIR, name).toPath()));
  }

  @Test
  public void buttonLabelsFollowLangAndImgname() throws Exception {
    SendLogo english = applet(Map.of("LANG", "0"));
    assertEquals("Upload Logo", button(english, 0).getLabel());
    assertEquals("Remove Logo", button(english, 1).getLabel());
    // After a stop and a second start, the applet must still hold exactly two buttons, not a
    // duplicate pair.
    english.stop();
    english.start();
    assertEquals(2, english.getComponentCount());
    SendLogo italian = applet(Map.of("LANG", "1", "IMGNAME", "x.jpg"));
    assertEquals("Spedisci Logo", button(italian, 0).getLabel());
    assertEquals("Ripristina Logo", button(italian, 1).getLabel());
  }

  @Test
  public void uploadStoresTheMainLogo() throws Exception {
    File image = image(20000);
    SendLogo applet = applet(Map.of());
    assertEquals("Upload Succesfull", upload(applet, image));
    assertStored(image, "custom_logo.jpg");
    // The status label is expected to end with sent/total bytes, here 20000/20000.
    assertTrue(applet.imgwaitStatus.getText().endsWith(" 20000/20000"));
  }

  @Test
  public void uploadStoresAnExtraLogoUnderImgname() throws Exception {
    File image = image(3000);
    assertEquals("Upload Succesfull", upload(applet(Map.of("IMGNAME", "x.jpg")), image));
    assertStored(image, "x.jpg");
  }

  @Test
  public void removeDeletesTheMainLogoAndRestoreTheExtraOne() throws Exception {
    File image = image(3000);
    // Both logos are present beforehand, so removing the main one can be shown not to touch x.jpg.
    Files.copy(image.toPath(), new File(LOGO_DIR, "custom_logo.jpg").toPath());
    Files.copy(image.toPath(), new File(LOGO_DIR, "x.jpg").toPath());
    SendLogo main = applet(Map.of());
    press(button(main, 1));
    assertEquals("Remove Succesfull", result(main));
    assertFalse(new File(LOGO_DIR, "custom_logo.jpg").exists());
    assertStored(image, "x.jpg");
    SendLogo extra = applet(Map.of("IMGNAME", "x.jpg"));
    press(button(extra, 1));
    assertEquals("Remove Succesfull", result(extra));
    assertFalse(new File(LOGO_DIR, "x.jpg").exists());
  }

  @Test
  public void fileOverMaxlenkbIsRefused() throws Exception {
    // 1025 bytes is one byte over 1 × 1024, and nothing may reach the logo directory.
    assertEquals("Choosen file is too long", upload(applet(Map.of("MAXLENKB", "1")), image(1025)));
    assertEquals(0, LOGO_DIR.list().length);
  }

  @Test
  public void uploadReportsADeviceThatDoesNotAnswer() throws Exception {
    // The @After method calls stopDevice again later; destroying a process that has already ended
    // and waiting on it then return at once.
    stopDevice();
    File image = image(3000);
    assertEquals("Error in upload for " + image.getName(), upload(applet(Map.of()), image));
  }

  @Test
  public void closingADialogHidesIt() throws Exception {
    SendLogo applet = applet(Map.of());
    press(button(applet, 1));
    result(applet);
    Dialog dialog = applet.filesendDialog;
    // The closing event goes straight to the dialog's window listeners, just as press does for
    // buttons.
    for (WindowListener l : dialog.getWindowListeners()) {
      l.windowClosing(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    }
    assertFalse(dialog.isVisible());
  }
}
