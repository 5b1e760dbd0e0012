/*
 * Robolectric tests that feed the helper classes small, hand-built inputs and assert exact
 * results. The inputs are service metadata, XML strings, window insets, animator fractions and a
 * bitmap canvas. Each test makes its own objects on the application context, and XML is parsed
 * from string literals through a proxy parser rather than from compiled resources.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.anim.AnimationUpdater;
import app.backends.BackendRegistry;
import app.listeners.CanvasUtils;
import app.listeners.InsetsPaddingCallback;
import app.pool.ObjectPool;
import app.view.ViewSupplier;

import appcontext.ContextHolder;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvetro.app.MainActivity;
import com.ralvetro.app.R;

import constraints.Constraint;
import constraints.ConstraintCollection;

import factories.DataProvider;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xmlpull.v1.XmlPullParser;

import runtime.ContextTransportRuntime;
import runtime.TransportRuntimeConfig;

import sheet.BottomSheetPadding;

import views.PaddingData;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void backendIsBuiltFromTheDiscoveryServiceMetadata() throws Exception {
    // "cct" must resolve to CctBackendFactory through the discovery service's metadata; an unknown
    // name gives null.
    assertTrue(new BackendRegistry(context, null).getBackend("cct") instanceof CctBackendFactory);
    assertNull(new BackendRegistry(context, null).getBackend("other"));

    ComponentName discovery = new ComponentName(context, TransportBackendDiscovery.class);
    ServiceInfo info = context.getPackageManager().getServiceInfo(discovery, PackageManager.GET_META_DATA);
    // The added entry names a class that cannot be loaded, and the lookup must answer null rather
    // than throw.
    info.metaData.putString("backend:no.such.Factory", "gone, ");
    // The package manager only sees the changed metadata after addOrUpdateService.
    shadowOf(context.getPackageManager()).addOrUpdateService(info);
    assertNull("a class that isn't found", new BackendRegistry(context, null).getBackend("gone"));

    // With the service gone there is no metadata at all, so even "cct" gives null.
    shadowOf(context.getPackageManager()).removeService(discovery);
    assertNull("no metadata", new BackendRegistry(context, null).getBackend("cct"));
  }

  /** A parser over XML written here, standing at its first tag. */
  private static XmlResourceParser parser(String xml) throws Exception {
    XmlPullParser pull = Xml.newPullParser();
    // Namespace processing makes names come back without prefixes, which the "layout_width" key
    // checked later relies on.
    pull.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
    pull.setInput(new StringReader(xml));
    // Moves past the document start so the parser stands on the first tag.
    pull.next();
    // Every XmlResourceParser call is forwarded to the XmlPullParser method with the same name and
    // parameters. A method XmlPullParser lacks, such as close, makes getMethod throw.
    return (XmlResourceParser) Proxy.newProxyInstance(LibraryCallsTest.class.getClassLoader(),
        new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) ->
            XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(pull, args));
  }

  /**
   * The set's own id, @+id/swipe, is the key it is stored under in the SparseArray.
   */
  private static final String SET = "<ConstraintSet xmlns:android=\"http://schemas.android.com/apk/res/android\""
      + " xmlns:app=\"http://schemas.android.com/apk/res-auto\" android:id=\"@+id/swipe\">";

  @Test
  public void constraintSetIsParsedUnderItsId() throws Exception {
    SparseArray<Object> sets = new SparseArray<>();
    new BackendRegistry(null, sets).get(context, parser(SET
        + "<Constraint android:id=\"@+id/web\" android:layout_width=\"0dp\">"
        + "<PropertySet android:alpha=\"0.5\"/><Transform android:rotation=\"90\"/>"
        + "<Motion app:transitionEasing=\"linear\"/><Layout android:layout_height=\"8dp\"/>"
        + "<CustomAttribute app:attributeName=\"backgroundColor\" app:customColorValue=\"#ff0000\"/>"
        + "</Constraint><Constraint android:id=\"@42\"/></ConstraintSet>"));
    // The parsed set is read back from the array under R.id.swipe.
    ConstraintCollection set = (ConstraintCollection) sets.get(R.id.swipe);
    Constraint web = set.constraints.get(R.id.web);
    // layout_width comes from the Constraint tag and layout_height from its Layout child, and both
    // land in one map.
    assertEquals("0dp", web.layout.values.get("layout_width"));
    assertEquals("8dp", web.layout.values.get("layout_height"));
    assertEquals("0.5", web.propertySet.values.get("alpha"));
    assertEquals("90", web.transform.values.get("rotation"));
    assertEquals("linear", web.motion.values.get("transitionEasing"));
    assertEquals("#ff0000", web.customAttributes.get("backgroundColor"));
    // The compiled form "@42" gives id 42 directly.
    assertTrue(set.constraints.containsKey(42));

    // A PropertySet directly inside the set, with no Constraint around it, must fail with a
    // RuntimeException.
    assertThrows(RuntimeException.class, () -> new BackendRegistry(null, new SparseArray<>())
        .get(context, parser(SET + "<PropertySet android:alpha=\"1\"/></ConstraintSet>")));
  }

  @Test
  public void runtimeIsBuiltFromTheHeldContextAndConfig() {
    TransportRuntimeConfig config = new TransportRuntimeConfig();
    ContextTransportRuntime runtime = (ContextTransportRuntime)
        new BackendRegistry(new ContextHolder(context), (DataProvider) () -> config).get();
    assertSame(context, runtime.context);
    assertSame(config, runtime.config);
  }

  private static int[] padding(View v) {
    return new int[] {v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
  }

  @Test
  public void bottomSheetInsetsPadMarginAndUpdateTheBehavior() {
    BottomSheetBehavior behavior = new BottomSheetBehavior();
    behavior.o = behavior.p = behavior.q = behavior.s = behavior.t = behavior.u = true;
    // The padding origin is start 16, end 8 and bottom 4, and the insets are added to it.
    BackendRegistry listener = new BackendRegistry(new BottomSheetPadding(behavior, true), new PaddingData(16, 8, 4));
    // The system bars are left 24, top 10, right 6 and bottom 30; the mandatory gesture inset is
    // 20 at the bottom.
    WindowInsetsCompat insets = new WindowInsetsCompat.Builder()
        .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(24, 10, 6, 30))
        .setInsets(WindowInsetsCompat.Type.mandatorySystemGestures(), Insets.of(0, 0, 0, 20)).build();
    View sheet = new View(context);
    sheet.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
    // The top padding of 7 is set beforehand and must be left alone.
    sheet.setPadding(0, 7, 0, 0);

    // The listener hands back the same insets object it received.
    assertSame(insets, listener.onApplyWindowInsets(sheet, insets));
    // Left to right: left 16+24=40, top stays 7, right 8+6=14, bottom 4+30=34.
    assertEquals(java.util.Arrays.toString(new int[] {40, 7, 14, 34}), java.util.Arrays.toString(padding(sheet)));
    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) sheet.getLayoutParams();
    // The side and top bar insets also become the margins 24, 6 and 10.
    assertEquals(24, margins.leftMargin);
    assertEquals(6, margins.rightMargin);
    assertEquals(10, margins.topMargin);
    assertEquals(10, behavior.w);
    assertEquals(20, behavior.m);
    // peekHeight is expected to equal the bottom bar inset of 30.
    assertEquals(30, behavior.peekHeight);

    // Right to left, start and end padding swap sides; a second dispatch does not add up.
    sheet.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    sheet.measure(0, 0);
    listener.onApplyWindowInsets(sheet, insets);
    // The left side now takes end 8 plus 24, giving 32, and the right takes start 16 plus 6,
    // giving 22.
    assertEquals(java.util.Arrays.toString(new int[] {32, 7, 22, 34}), java.util.Arrays.toString(padding(sheet)));
  }

  @Test
  public void poolHandsBackTheLastReleasedAndRefusesWhatItCannotTake() {
    ObjectPool pool = new ObjectPool(2);
    s.c_2 a = new s.c_2();
    s.c_2 b = new s.c_2();
    pool.release(a);
    pool.release(b);
    // A third release into a pool of two is dropped.
    pool.release(new s.c_2());
    // The pool is last in, first out: b comes back, then a, then null once it is empty.
    assertSame(b, pool.acquire());
    assertSame(a, pool.acquire());
    assertNull(pool.acquire());

    // releaseUnique throws IllegalStateException for an object already held, and answers false
    // rather than throwing once the pool is full.
    assertTrue(pool.releaseUnique(a));
    assertThrows(IllegalStateException.class, () -> pool.releaseUnique(a));
    assertTrue(pool.releaseUnique(b));
    assertFalse("full", pool.releaseUnique(new Object()));
    // A capacity of 0 is rejected.
    assertThrows(IllegalArgumentException.class, () -> new ObjectPool(0));
  }

  @Test
  public void animationUpdaterRedrawsTheParentOrFadesTheView() {
    FrameLayout parent = new FrameLayout(context);
    View child = new View(context);
    parent.addView(child);
    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    // A null interpolator makes the animator linear, so the value at fraction 0.25 is exactly
    // 0.25.
    animator.setInterpolator(null);
    animator.setCurrentFraction(0.25f);

    f.H_2 holder = new f.H_2();
    holder.i = child;
    d.a_2 redraw = new d.a_2();
    redraw.f = holder;
    // Clears earlier invalidations so the check sees only this update.
    shadowOf(parent).clearWasInvalidated();
    new AnimationUpdater(redraw, null).onAnimationUpdate(animator);
    // The first updater must invalidate the child's parent.
    assertTrue(shadowOf(parent).wasInvalidated());

    z1.j_2 fade = new z1.j_2();
    fade.d = child;
    new AnimationUpdater(2, fade).onAnimationUpdate(animator);
    // The second updater sets the child's alpha to the animated value, 0.25.
    assertEquals(0.25f, child.getAlpha(), 1e-4f);
  }

  @Test
  public void viewSupplierInflatesTheMainLayoutUnattachedOrAsksTheOwner() {
    // setup() takes the activity through create, start and resume, so onCreate has already
    // inflated its own layout.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewGroup root = (ViewGroup) new ViewSupplier(0, activity).invoke();
    // A fresh inflation must come back without a parent.
    assertNull(root.getParent());
    assertTrue(root.findViewById(R.id.web) != null);
    // Kind 1 returns whatever the given supplier answers.
    assertEquals("supplied", new ViewSupplier(1, (androidx.lifecycle.U_2) () -> "supplied").invoke());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void clipOutRectKeepsDrawingOutOfTheRect() {
    Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    CanvasUtils.clipOutRect(canvas, new RectF(2, 2, 5, 5));
    canvas.drawColor(Color.RED);
    // (3,3) lies inside the clipped-out rect from 2 to 5 and stays transparent 0, while (8,8)
    // outside it turns red.
    assertEquals(0, bitmap.getPixel(3, 3));
    assertEquals(Color.RED, bitmap.getPixel(8, 8));
  }

  @Test
  public void requestCodeIsAtLeast65536() {
    for (int i = 0; i < 100; i++) {
      // Checked 100 times, and every answer must be 65536 or more.
      assertTrue((Integer) new InsetsPaddingCallback(0).invoke("request") >= 65536);
    }
    // A null argument must throw NullPointerException.
    assertThrows(NullPointerException.class, () -> new InsetsPaddingCallback(0).invoke(null));
  }
}
