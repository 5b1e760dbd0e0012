/*
 * Serves four unrelated roles, and the two Object fields change meaning with the method called, so
 * each instance should back only one role. getBackend treats context as an Android Context and
 * backends as a lazily built map from backend name to factory class name, read from the
 * TransportBackendDiscovery service metadata, and then creates the class by reflection.
 * get(Context, XmlResourceParser) treats backends as a SparseArray and fills it with parsed
 * constraint collections. get() builds a ContextTransportRuntime from a ContextHolder and a
 * DataProvider, and onApplyWindowInsets reads a BottomSheetPadding and a PaddingData to pad and
 * offset a bottom sheet view.
 */
package app.backends;

import appcontext.ContextHolder;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import constraints.Constraint;
import constraints.ConstraintAttributes;
import constraints.ConstraintCollection;

import factories.DataProvider;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import providers.InstanceProvider;

import runtime.ContextTransportRuntime;
import runtime.TransportRuntimeConfig;

import sheet.BottomSheetPadding;

import views.PaddingData;
import views.ViewUtils;

public final class BackendRegistry implements OnApplyWindowInsetsListener, InstanceProvider {
   /**
    * Holds one of four things, depending on the role: the backend-name map (null until the first
    * getBackend call), a SparseArray of constraint sets, a DataProvider or a PaddingData. Each
    * method casts it and fails with ClassCastException if another role's object is stored.
    */
   public Object backends;
   /**
    * Holds a Context for getBackend, a ContextHolder for get() or a BottomSheetPadding for the
    * insets listener; the XML parser method ignores it.
    */
   public Object context;

   public BackendRegistry(Object context, Object backends) {
      this.context = context;
      this.backends = backends;
   }

   /**
    * Leaves both fields null, so they must be set before any method that casts them is called.
    */
   public BackendRegistry() {
   }

   /**
    * Returns a new factory for the backend name, or null when the name is not listed or its class
    * cannot be created. The name map is built on the first call and kept in backends, so later
    * metadata changes are not seen. Each successful call creates a fresh instance rather than
    * reusing one.
    */
   public CctBackendFactory getBackend(String name) {
      if (this.backends == null) {
         Context context = (Context)this.context;
         // Backend names are read once from the discovery service's metadata.
         Bundle metadata;
         try {
            PackageManager pm = context.getPackageManager();
            // A missing PackageManager, missing service info or NameNotFoundException all end with
            // metadata set to null, which is handled below the same way.
            if (pm == null) {
               Log.w("BackendRegistry", "Context has no PackageManager.");
               metadata = null;
            } else {
               ComponentName componentName = new ComponentName(context, TransportBackendDiscovery.class);
               // Flag 128 is PackageManager.GET_META_DATA; without it the returned metaData would
               // not be filled in.
               ServiceInfo info = pm.getServiceInfo(componentName, 128);
               if (info != null) {
                  metadata = info.metaData;
               } else {
                  Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                  metadata = null;
               }
            }
         } catch (PackageManager.NameNotFoundException e) {
            Log.w("BackendRegistry", "Application info not found.");
            metadata = null;
         }

         Map backends;
         // The empty map is cached too, so a failed lookup is not retried and every later name
         // resolves to null.
         if (metadata == null) {
            Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
            backends = Collections.EMPTY_MAP;
         } else {
            HashMap<Object, Object> found = new HashMap<Object, Object>();

            for(String key : metadata.keySet()) {
               Object rawBackend = metadata.get(key);
               if (rawBackend instanceof String && key.startsWith("backend:")) {
                  // The value is a comma-separated list of backend names that all map to the class
                  // named in the key. Splitting with limit -1 keeps empty trailing pieces, which
                  // the isEmpty check then drops; for example key "backend:a.B" with value " cct,
                  // ,x," yields cct→a.B and x→a.B. A name listed under two keys keeps whichever
                  // key is visited last.
                  for(String backendName : ((String)rawBackend).split(",", -1)) {
                     backendName = backendName.trim();
                     if (!backendName.isEmpty()) {
                        // substring(8) removes the 8-character "backend:" prefix, leaving the
                        // class name.
                        found.put(backendName, key.substring(8));
                     }
                  }
               }
            }

            backends = found;
         }

         this.backends = backends;
      }

      String className = (String)((Map)this.backends).get(name);
      return className == null ? null : this.createInstance(className);
   }

   /**
    * Loads the class by name, checks that it extends CctBackendFactory and calls its no-argument
    * constructor. Failures of the listed reflection kinds are logged and turn into null. A class
    * outside CctBackendFactory makes asSubclass throw ClassCastException, which is not caught here
    * and reaches the caller.
    */
   private CctBackendFactory createInstance(String backendClassName) {
      try {
         Class<? extends CctBackendFactory> cls = Class.forName(backendClassName).asSubclass(CctBackendFactory.class);
         // getDeclaredConstructor also finds a non-public constructor, but calling newInstance on
         // one the caller cannot access fails with IllegalAccessException.
         Constructor<? extends CctBackendFactory> ctor = cls.getDeclaredConstructor();
         return ctor.newInstance();
      } catch (ClassNotFoundException e) {
         StringBuilder message = new StringBuilder();
         message.append("Class ");
         message.append(backendClassName);
         message.append(" is not found.");
         Log.w("BackendRegistry", message.toString(), e);
      } catch (IllegalAccessException e) {
         StringBuilder message = new StringBuilder();
         message.append("Could not instantiate ");
         message.append(backendClassName);
         message.append(".");
         Log.w("BackendRegistry", message.toString(), e);
      } catch (InstantiationException e) {
         StringBuilder message = new StringBuilder();
         message.append("Could not instantiate ");
         message.append(backendClassName);
         message.append(".");
         Log.w("BackendRegistry", message.toString(), e);
      } catch (NoSuchMethodException e) {
         StringBuilder message = new StringBuilder();
         message.append("Could not instantiate ");
         message.append(backendClassName);
         Log.w("BackendRegistry", message.toString(), e);
      } catch (InvocationTargetException e) {
         StringBuilder message = new StringBuilder();
         message.append("Could not instantiate ");
         message.append(backendClassName);
         Log.w("BackendRegistry", message.toString(), e);
      }

      // Reached only after one of the catches has logged the failure.
      return null;
   }

   // Parses one ConstraintSet element and stores it in the SparseArray under its id.
   public void get(Context context, XmlResourceParser parser) {
      // The AttributeSet wraps the same parser, so readConstraint and the load calls below read
      // the attributes of whichever tag the parser sits on at that moment.
      AttributeSet set = Xml.asAttributeSet(parser);
      ConstraintCollection constraintSet = new ConstraintCollection();
      // The parser must start on the ConstraintSet start tag. Its attributes are scanned for id;
      // without one, nothing is parsed or stored and the parser is not advanced.
      int count = parser.getAttributeCount();

      for(int i = 0; i < count; ++i) {
         if ("id".equals(parser.getAttributeName(i))) {
            String idString = parser.getAttributeValue(i);
            int id;
            // A resource reference such as "@+id/name" is resolved by taking the text after the
            // first '/' and looking it up as an id in this package.
            if (idString.contains("/")) {
               String idName = idString.substring(idString.indexOf(47) + 1);
               id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
            } else {
               id = -1;
            }

            // Other strings fall back to parsing everything after the first character as an
            // integer, so "@42" gives 42. A one-character value logs an error and keeps id at -1,
            // and non-numeric text makes parseInt throw NumberFormatException.
            if (id == -1) {
               if (idString.length() > 1) {
                  id = Integer.parseInt(idString.substring(1));
               } else {
                  Log.e("ConstraintLayoutStates", "error in parsing id");
               }
            }

            try {
               Constraint c = null;

               // Walks pull-parser events from the current one until END_DOCUMENT (1) or the
               // ConstraintSet end tag. 0 is START_DOCUMENT, 2 is START_TAG and 3 is END_TAG;
               // other events, such as text, are ignored.
               parsing:
               for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                  String tagName;
                  switch (eventType) {
                     case 0:
                        parser.getName();
                        break;
                     default:
                        break;
                     case 2:
                        // Each tag name maps to an internal code; any unlisted tag keeps -1,
                        // matches no case below and is skipped.
                        int tagType = -1;
                        switch (parser.getName()) {
                           case "Barrier":
                              tagType = 2;
                              break;
                           case "Constraint":
                              tagType = 0;
                              break;
                           case "CustomAttribute":
                              tagType = 7;
                              break;
                           case "Guideline":
                              tagType = 1;
                              break;
                           case "Layout":
                              tagType = 5;
                              break;
                           case "Motion":
                              tagType = 6;
                              break;
                           case "PropertySet":
                              tagType = 3;
                              break;
                           case "Transform":
                              tagType = 4;
                        }

                        switch (tagType) {
                           case 0:
                              // Each Constraint, Guideline or Barrier start tag begins a new
                              // constraint, replacing any one not yet closed.
                              c = ConstraintCollection.readConstraint(context, set);
                              break;
                           case 1:
                              c = ConstraintCollection.readConstraint(context, set);
                              // Guideline and Barrier reuse the Constraint reader and only mark
                              // the layout afterwards.
                              c.layout.isGuideline = true;
                              break;
                           case 2:
                              c = ConstraintCollection.readConstraint(context, set);
                              c.layout.helperType = 1;
                              break;
                           case 3:
                              // Child tags need an open constraint. The RuntimeException carrying
                              // the XML line number is not one of the caught types, so it leaves
                              // this method and nothing is stored.
                              if (c == null) {
                                 throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                              }

                              c.propertySet.load(context, set);
                              break;
                           case 4:
                              if (c == null) {
                                 throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                              }

                              c.transform.load(context, set);
                              break;
                           case 5:
                              if (c == null) {
                                 throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                              }

                              c.layout.load(context, set);
                              break;
                           case 6:
                              if (c == null) {
                                 throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                              }

                              c.motion.load(context, set);
                              break;
                           case 7:
                              if (c == null) {
                                 throw new RuntimeException("XML parser error must be within a Constraint " + parser.getLineNumber());
                              }

                              // CustomAttribute gets the parser itself and adds its result to the
                              // current constraint's customAttributes.
                              ConstraintAttributes.parse(context, parser, c.customAttributes);
                        }
                        break;
                     case 3:
                        tagName = parser.getName();
                        // Breaking here leaves the parser on the ConstraintSet end tag for the
                        // caller.
                        if ("ConstraintSet".equals(tagName)) {
                           break parsing;
                        }

                        // A Constraint end tag, matched in any letter case, files the current
                        // constraint under its viewId and clears it; a repeated viewId overwrites
                        // the earlier entry.
                        if (tagName.equalsIgnoreCase("Constraint")) {
                           constraintSet.constraints.put(c.viewId, c);
                           c = null;
                        }
                        break;
                  }
               }
            } catch (XmlPullParserException e) {
               // After a parse or read error, the stack trace is printed and the partly filled
               // collection is still stored below.
               e.printStackTrace();
            } catch (IOException e) {
               e.printStackTrace();
            }

            ((SparseArray)this.backends).put(id, constraintSet);
            // Only the first id attribute is acted on; the return ends the attribute scan.
            return;
         }
      }

   }

   /**
    * Builds a new ContextTransportRuntime on every call, reading the context from the
    * ContextHolder and asking the DataProvider for a config each time.
    */
   @Override
   public Object get() {
      Context context = (Context)((ContextHolder)this.context).context;
      TransportRuntimeConfig config = (TransportRuntimeConfig)((DataProvider)this.backends).get();
      return new ContextTransportRuntime(context, config);
   }

   /**
    * Pads and offsets the sheet view from the window insets. It starts each time from the padding
    * saved in PaddingData, so repeated calls do not add the insets twice.
    */
   @Override
   public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
      BottomSheetPadding sheetPadding = (BottomSheetPadding)this.context;
      PaddingData initialPadding = (PaddingData)this.backends;
      int initialStartPadding = initialPadding.start;
      int initialEndPadding = initialPadding.end;
      int initialBottomPadding = initialPadding.bottom;
      WindowInsetsCompat impl = insets;
      // The two inset sets are read with masks 519 and 32. Only the top, left and right of the
      // first and the bottom of the second are used.
      Insets systemBarInsets = impl.getInsets(519);
      Insets gestureInsets = impl.getInsets(32);
      BottomSheetBehavior b = (BottomSheetBehavior)sheetPadding.behavior;
      int topInset = systemBarInsets.top;
      int rightInset = systemBarInsets.right;
      int leftInset = systemBarInsets.left;
      // The top inset is stored in b.w on every call, whether or not any flag below is set.
      b.w = topInset;
      boolean isRtl = ViewUtils.isRtl(v);
      int paddingBottom = v.getPaddingBottom();
      int paddingLeft = v.getPaddingLeft();
      int paddingRight = v.getPaddingRight();
      boolean updateBottomPadding = b.o;
      // With b.o set, bottom padding is the saved bottom plus the system window bottom inset,
      // which is also kept in b.v: a saved 16 and an inset of 48 give 64.
      if (updateBottomPadding) {
         b.v = insets.getSystemWindowInsetBottom();
         paddingBottom = initialBottomPadding + b.v;
      }

      boolean updateLeftPadding = b.p;
      if (updateLeftPadding) {
         // Saved padding is relative, so in right-to-left layout the left side takes the saved end
         // padding. With start 8, end 12 and a left inset of 24, this gives 32 in LTR and 36 in
         // RTL.
         paddingLeft = (isRtl ? initialEndPadding : initialStartPadding) + leftInset;
      }

      boolean updateRightPadding = b.q;
      if (updateRightPadding) {
         paddingRight = (isRtl ? initialStartPadding : initialEndPadding) + rightInset;
      }

      // The layout params must be MarginLayoutParams, or this cast throws.
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
      // setLayoutParams runs only if a margin actually changed, so unchanged insets don't trigger
      // another layout request.
      boolean changed = false;
      boolean updateMarginLeft = b.s;
      if (updateMarginLeft && marginLayoutParams.leftMargin != leftInset) {
         marginLayoutParams.leftMargin = leftInset;
         changed = true;
      }

      boolean updateMarginRight = b.t;
      if (updateMarginRight && marginLayoutParams.rightMargin != rightInset) {
         marginLayoutParams.rightMargin = rightInset;
         changed = true;
      }

      boolean updateMarginTop = b.u;
      if (updateMarginTop && marginLayoutParams.topMargin != topInset) {
         marginLayoutParams.topMargin = topInset;
         changed = true;
      }

      if (changed) {
         v.setLayoutParams(marginLayoutParams);
      }

      // Top padding keeps its current value; only left, right and bottom are recomputed.
      v.setPadding(paddingLeft, v.getPaddingTop(), paddingRight, paddingBottom);
      boolean updateGestureInset = sheetPadding.updateGestureInset;
      if (updateGestureInset) {
         // b.m takes the gesture bottom inset only when updateGestureInset is set.
         b.m = gestureInsets.bottom;
      }

      // b.I() runs whenever either bottom-related value may have changed.
      if (updateBottomPadding || updateGestureInset) {
         b.I();
      }

      // The insets are passed on as received rather than consumed.
      return insets;
   }
}
