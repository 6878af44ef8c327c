/*
 * Runs the app in Robolectric in a loop. Each pass first opens any activity the app started, then
 * sleeps and advances the main looper by 20 ms, so posted work and timers run. It then redraws the
 * top screen into the display bitmap. open() keeps a stack of activity controllers: it pictures
 * the screen being covered, pauses it, sets up the new one and only then stops the old one.
 * picture() draws an activity's window with its own showing dialogs centred on top, and saves a
 * PNG numbered by the screen's place in the stack.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host side of ./run (not a test: `mvn test` leaves it out). Starts an activity of the app in
 * Robolectric as the system would (-Dapp.activity, by default the launcher), follows every
 * activity the app starts, lets the main looper run for -Dapp.seconds, and writes a PNG of each
 * screen shown, with its open dialogs, to -Dapp.shots. It presses nothing and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
  /**
   * Screens in the order they were started; the top screen is the last one, and its index numbers
   * its picture.
   */
  private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
  private File shots;
  /** What the display shows of the top screen. */
  private Bitmap display;

  @Test
  public void run() throws Exception {
    server.PublisherServer.start();
    Application app = RuntimeEnvironment.getApplication();
    String name = System.getProperty("app.activity", "");
    // An empty app.activity means the launcher's intent from the package manager; otherwise the
    // named class in the app's package.
    Intent intent = name.isEmpty()
        ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
        : new Intent().setClassName(app, name);
    // app.seconds counts in whole seconds: the default 5 gives an end 5000 ms from now.
    long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("app.seconds", "5"));
    shots = new File(System.getProperty("app.shots", "shots"));
    shots.mkdirs();
    // The loop runs past the end for as long as started intents keep arriving, so no started
    // screen is skipped.
    while (intent != null || System.currentTimeMillis() < end) {
      if (intent != null) {
        open(intent);
      }
      // Real time passes for other threads, and idleFor moves the looper's clock 20 ms so the
      // tasks that fall due in it run.
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      // the display's part, which the host leaves out: draw the top screen's window
      if (!screens.isEmpty()) {
        // Drawing each pass runs the views' draw code as frames would; the result stays in display
        // and is never written to a file.
        screens.get(screens.size() - 1).get().getWindow().getDecorView().draw(new Canvas(display));
      }
      // Takes the next intent started anywhere in the app, or null when there is none.
      intent = shadowOf(app).getNextStartedActivity();
    }
    // open() pictures only the screens being covered, so the last screen is pictured here.
    if (!screens.isEmpty()) {
      picture(screens.get(screens.size() - 1));
    }
  }

  /** Starts the intent's activity over the current one, which is paused and pictured first. */
  @SuppressWarnings("unchecked")
  private void open(Intent intent) throws Exception {
    // Intents without a component or for another package, such as implicit ones, are logged and
    // not followed.
    if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
      System.out.println("run: not an activity of this app, left to the system: " + intent);
      return;
    }
    Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> previous = screens.isEmpty() ? null : screens.get(screens.size() - 1);
    if (previous != null) {
      picture(previous);
      previous.pause();
    }
    System.out.println("run: started " + type.getName());
    screens.add(Robolectric.buildActivity(type, intent).setup());
    // The display bitmap takes the new window's size once setup has laid it out.
    display = blank(screens.get(screens.size() - 1).get().getWindow().getDecorView());
    if (previous != null) {
      previous.stop();
    }
  }

  private void picture(ActivityController<? extends Activity> screen) throws Exception {
    Activity activity = screen.get();
    View decor = activity.getWindow().getDecorView();
    Bitmap bitmap = blank(decor);
    Canvas canvas = new Canvas(bitmap);
    decor.draw(canvas);
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      View top = dialog.getWindow().getDecorView();
      Context owner = dialog.getContext();
      // A dialog's context may wrap the activity, for example in a theme wrapper, so the chain is
      // unwrapped to find which screen owns the dialog.
      while (owner != activity && owner instanceof ContextWrapper) {
        owner = ((ContextWrapper) owner).getBaseContext();
      }
      if (dialog.isShowing() && owner == activity) {
        canvas.save();
        // Centres the dialog on the screen: an 800×480 bitmap and a 300×200 dialog window give a
        // shift of (250, 140).
        canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
        top.draw(canvas);
        canvas.restore();
      }
    }
    // Named by stack index and simple class name, such as 2 followed by the class name, so the
    // pictures sort in start order.
    File file = new File(shots, screens.indexOf(screen) + "-" + activity.getClass().getSimpleName() + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("run: pictured " + activity.getClass().getName() + " in " + file);
  }

  private static Bitmap blank(View decor) {
    // At least 1×1 is used, since createBitmap rejects a zero width or height, as for a window not
    // laid out yet.
    return Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
  }
}
