/*
 * Runs the app's activities under Robolectric as a phone's task would. The task list holds one
 * ActivityController per activity, with the top last, and the stopped set marks those already
 * paused and stopped. start, close and follow keep the two in step: start opens what the app asks
 * for, and follow closes what finished and turns the screen when the top activity asks. settle
 * drives the main looper in 20 ms steps and calls follow until the app, the server and Glide have
 * been quiet for 400 ms of real time. tap, type and back each end with a settle. windows and
 * reachable list the window roots through WindowManagerGlobal, for lookup by id name, for screen()
 * text dumps and for draw.
 */
package app.sample;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.ShopServer;

/**
 * The host's part of a phone, for the app under Robolectric: it starts the activities the app
 * starts and finishes those it finishes, delivers Back, turns the screen when asked, lets time and
 * the network run, finds views by their id names in every window, and prints or draws the screen.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ShopServer server;
    /**
     * The back stack: the last element is the activity on top.
     */
    private final LinkedList<ActivityController<? extends Activity>> task = new LinkedList<>();
    /**
     * Controllers already paused and stopped. start and close use it to avoid pausing twice, and
     * follow uses it to know which activity to restart.
     */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    /**
     * The last toast screen() printed, so each toast is printed only once.
     */
    private String lastToast;
    /** What the app last handed to another app (a chooser, a viewer, the dialler ...). */
    public Intent handedOff;
    /**
     * The quiet time settle waits for is 400 ms of wall-clock time, not looper time.
     */
    private static final long QUIET_NANOS = 400_000_000L;

    public Phone(ShopServer server) {
        this.server = server;
        // As on a phone: a spinner tells its listener once of a new selection (Robolectric's own
        // setSelection also calls it at once), the public Documents folder lies in the external
        // storage (Robolectric keeps the two in separate temp folders), and the FileProvider knows
        // this phone's folders (its static cache would keep an earlier test's temp folders).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Taps the app's icon: starts the launcher activity the manifest names. */
    public Activity launch() {
        // The intent names the launcher activity declared in the manifest. Three seconds cover the
        // start-up chain before the top activity is returned.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(intent);
        settle(Duration.ofSeconds(3));
        return top();
    }

    /** Closes every activity, as when the app is swiped away. */
    public void finishAll() {
        while (!task.isEmpty()) {
            // Removing from the end closes activities from the top down.
            close(task.removeLast());
        }
        settle();
    }

    public Activity top() {
        return task.isEmpty() ? null : task.getLast().get();
    }

    private void start(Intent intent) {
        // FLAG_ACTIVITY_CLEAR_TASK closes the whole task first. Otherwise the current top is
        // paused and stopped, unless that was already done.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!task.isEmpty()) {
                close(task.removeLast());
            }
        } else if (!task.isEmpty() && !stopped.contains(task.getLast())) {
            task.getLast().pause().stop();
            stopped.add(task.getLast());
        }
        try {
            // The intent must name a component. follow only passes intents for the app's own
            // package, and the launch intent names one.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the new activity through create, start and resume, so it becomes the
            // resumed top.
            task.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends an activity from whatever state it is in, as the system does. */
    private void close(ActivityController<? extends Activity> controller) {
        // An activity that is already destroyed is skipped, so closing it twice does nothing.
        if (!controller.get().isDestroyed()) {
            // remove returns true when the controller was already stopped, and then the pause and
            // stop are not repeated.
            if (!stopped.remove(controller)) {
                controller.pause().stop();
            }
            controller.destroy();
        }
    }

    /** Starts what the app started, closes what it finished, and turns the screen as asked. */
    private boolean follow() {
        boolean changed = false;
        Intent next;
        // getNextStartedActivity takes each intent off the queue, so every intent is handled once.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                start(next);
            } else {
                System.out.println("  (hands off to another app: " + next + ")");
                handedOff = next;
            }
            changed = true;
        }
        // The explicit iterator allows removal while looping.
        for (Iterator<ActivityController<? extends Activity>> it = task.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                // Whether it was on top is taken before removal. Only then does the activity below
                // need restarting, and only if it had been stopped.
                boolean wasTop = controller == task.getLast();
                it.remove();
                close(controller);
                if (wasTop && !task.isEmpty() && stopped.remove(task.getLast())) {
                    task.getLast().restart().resume();
                }
                changed = true;
            }
        }
        Activity top = top();
        if (top != null) {
            // Only the fixed landscape and portrait requests count. Unspecified or free sensor
            // requests never turn the screen.
            int asked = top.getRequestedOrientation();
            boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean wantsLand = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            boolean wantsPortrait = asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    || asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            // For example, a portrait screen with a top activity asking for SENSOR_LANDSCAPE gets
            // a rotate().
            if ((wantsLand && !land) || (wantsPortrait && land)) {
                rotate();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Lets the app run for at least the given time, then until the network and the app have been
     * quiet for a while: a request is busy from the moment the app sends it (the stand-in counts it
     * from the app's connection through its proxy) until its answer comes back to the main looper.
     */
    public void settle(Duration atLeast) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // clock counts looper milliseconds, while quietSince measures wall time. Both limits must
        // be met before the loop ends.
        long clock = 0;
        long quietSince = System.nanoTime();
        while (clock < atLeast.toMillis() || System.nanoTime() - quietSince < QUIET_NANOS) {
            // Pending work is checked before idling, so any message that runs in this step counts
            // as activity.
            boolean arrived = !main.isIdle();
            main.idleFor(Duration.ofMillis(20));
            clock += 20;
            // || stops at the first true, so follow runs only in steps where nothing was queued
            // and is reached again on the next step. Requests still open on the server, or Glide
            // decoding, also keep the loop going.
            if (arrived || follow() || server.busy() > 0 || decoding()) {
                quietSince = System.nanoTime();
            }
            // The cap is 120 s of looper time (6000 steps). Past it the settle fails and prints
            // the screen.
            if (clock > 120_000) {
                throw new AssertionError("the app never settles:\n" + screen());
            }
            try {
                // The real sleep gives the server and the background threads wall time to work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the settle ends early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public void settle() {
        settle(Duration.ofMillis(300));
    }

    /** Whether a Glide thread runs: a picture from its disk cache is decoded without a request. */
    private static boolean decoding() {
        // The ten extra slots cover threads started between activeCount and enumerate. enumerate
        // returns how many slots it filled.
        Thread[] threads = new Thread[Thread.activeCount() + 10];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            // Only Glide threads that are running count. Those waiting in a pool do not.
            if (threads[i].getName().startsWith("glide-") && threads[i].getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    // ---- the screen ----

    /**
     * The window roots on the screen, the topmost last: the top activity's, then its dialogs and
     * popups (those of an activity below stay attached, but a phone hides them).
     */
    public List<View> windows() {
        List<View> roots = new ArrayList<>();
        List<Object> front = new ArrayList<>();
        if (top() != null) {
            // Only roots whose token is in front are kept, starting from the top activity's token.
            // This leaves out windows of activities further down.
            front.add(top().getWindow().getAttributes().token);
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && front.contains(params(root).token)) {
                roots.add(root);
                // A popup's layout token is its parent window's token, so adding this root's token
                // lets its popups, listed after it, be kept too.
                front.add(root.getWindowToken()); // its popups' token
            }
        }
        return roots;
    }

    private static WindowManager.LayoutParams params(View root) {
        return (WindowManager.LayoutParams) root.getLayoutParams();
    }

    /** The windows a user can touch: from the topmost one that keeps touches from those below. */
    private List<View> reachable() {
        List<View> roots = windows();
        int i = roots.size() - 1;
        // Windows with FLAG_NOT_TOUCH_MODAL pass touches outside them to the windows below. For
        // example, an activity with such a popup leaves i at 0 and both can be reached, while a
        // modal dialog at the top leaves only itself.
        while (i > 0 && (params(roots.get(i)).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0) {
            i--;
        }
        // With no windows, i is -1 and max gives an empty sublist.
        return roots.subList(Math.max(i, 0), roots.size());
    }

    /** The shown views with this id name, from the topmost window down. */
    public List<View> findAll(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        List<View> roots = reachable();
        // The topmost window is walked first, so find and tap(…, 0) get the view on top.
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), id, found);
        }
        return found;
    }

    static void collect(View view, int id, List<View> found) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    public View find(String idName) {
        List<View> found = findAll(idName);
        if (found.isEmpty()) {
            throw new AssertionError("no view '" + idName + "' on the screen:\n" + screen());
        }
        return found.get(0);
    }

    public void tap(String idName) {
        tap(idName, 0);
    }

    /** Taps the n-th shown view with this id (rows of a list share their ids). */
    public void tap(String idName, int n) {
        List<View> found = findAll(idName);
        if (found.size() <= n) {
            throw new AssertionError("no view '" + idName + "' #" + n + " on the screen:\n" + screen());
        }
        View view = found.get(n);
        View row = view; // in a row of a list (a drop-down's, a dialog's), the list takes the tap
        // The walk climbs to the view just under an AbsListView, or to the root if there is none.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        // performClick returns true when a listener took the tap. Otherwise a row of an
        // AbsListView is clicked as an item at its position, and anything else passes the tap to
        // its parent.
        if (view.performClick()) {
            // its own listener took the tap
        } else if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int at = list.getPositionForView(row);
            list.performItemClick(row, at, list.getItemIdAtPosition(at));
        } else if (view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        settle();
    }

    /** Taps a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE, _NEGATIVE ...). */
    public void tapDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only the appcompat and the platform AlertDialog are handled. Any other latest dialog
        // fails the cast.
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        settle();
    }

    /** Pulls a SwipeRefreshLayout down: it shows its spinner and calls its listener. */
    public void pullToRefresh(String idName) {
        pullToRefresh(find(idName));
    }

    public void pullToRefresh(View view) {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe =
                (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view;
        swipe.setRefreshing(true);
        // There is no drag gesture here, so the listener is read from the private mListener field
        // and called directly.
        org.robolectric.util.ReflectionHelpers.<androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener>getField(
                swipe, "mListener").onRefresh();
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** Back goes to the topmost window: a dialog or popup over the activity takes it first. */
    public void back() {
        pressBack();
        settle();
    }

    /** Back without waiting for the app or the network, as a finger quicker than the server. */
    public void pressBack() {
        List<View> roots = windows();
        View window = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        // If the topmost window is not the activity's own decor view, it is a dialog or popup and
        // gets the down and up key events. Otherwise the activity handles Back.
        if (window != null && window != top().getWindow().getDecorView()) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (top() != null) {
            top().onBackPressed();
        }
    }

    /** Turns the phone a quarter turn. */
    public void rotate() {
        boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // The "+" qualifier changes only the orientation of the current configuration, flipping
        // it.
        RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
        if (!task.isEmpty()) {
            // Only the orientation and the screen's size change: the activity keeps the rest of its
            // configuration (the language the app applied to it), as on a phone.
            Configuration now = app.getResources().getConfiguration();
            Configuration turned = new Configuration(
                    org.robolectric.util.ReflectionHelpers.<Configuration>getField(top(), "mCurrentConfig"));
            turned.orientation = now.orientation;
            turned.screenWidthDp = now.screenWidthDp;
            turned.screenHeightDp = now.screenHeightDp;
            turned.smallestScreenWidthDp = now.smallestScreenWidthDp;
            // Only the top activity receives the change. Those below keep their configuration.
            task.getLast().configurationChange(turned);
        }
    }

    /** The texts on the screen, window by window, with the id names of the views. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        // The first line names the top activity, then each reachable window's texts follow.
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        for (View root : reachable()) {
            describe(root, out);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            out.append("  toast: ").append(toast).append('\n');
            lastToast = toast;
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // The top 8 bits give the package of the id: 0x7f for the app and 0x01 for the framework.
        // For example 0x7f0a0123 >>> 24 is 0x7f, so it prints the bare entry name. Other ids print
        // no name.
        int pkg = view.getId() >>> 24; // the app's ids, and the framework's as android:<name>
        String name = view.getId() > 0 && (pkg == 0x7f || pkg == 0x01)
                ? (pkg == 0x01 ? "android:" : "") + app.getResources().getResourceEntryName(view.getId()) : null;
        // Text views with text print their text on one line. Otherwise clickable views with a name
        // print just the name, so buttons without text still show up.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(name == null ? "" : "[" + name + "] ")
                    .append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        } else if (name != null && view.isClickable()) {
            out.append("  [").append(name).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the topmost window into a PNG file (under @GraphicsMode(NATIVE)). */
    public void draw(File png) throws IOException {
        List<View> roots = windows();
        if (roots.isEmpty()) {
            return;
        }
        // The bitmap takes the size of the bottom root, with at least 1×1 so createBitmap never
        // gets zero. Each window is then drawn at its on-screen position, from the bottom up.
        View root = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : roots) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        // Creates the folder so the file can be written into a new directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
