/*
 * One class, selected by kind and by which interface is called, backs three small callbacks. It
 * acts as a result callback that only unboxes or null-checks its value, as a function returning a
 * random int, and as an insets listener that pads a view from two inset masks.
 */
package app.listeners;

import android.view.View;

import checks.ArgChecksKt;

import functions.OneArgFunction;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import mapping.ValueMapper;

import random.RandomHolder;

import results.ActivityResultData;
import results.ResultCallback;

public final class InsetsPaddingCallback implements ResultCallback, OnApplyWindowInsetsListener, OneArgFunction, ValueMapper {
   public final int kind;

   public InsetsPaddingCallback(int kind) {
      this.kind = kind;
   }

   @Override
   public void apply(Object value) {
      int kind = this.kind;
      switch (kind) {
         case 0:
            ((Boolean)value).booleanValue();
            return;
         default:
            ActivityResultData result = (ActivityResultData)value;
            ArgChecksKt.checkNotNullParameter(result, "it");
            return;
      }

   }

   // Returns a random value in [65536, 2^31).
   @Override
   public Object invoke(Object it) {
      ArgChecksKt.checkNotNullParameter(it, "it");
      // nextInt with bound 2147418112 yields 0 to 2147418111, and adding 65536 tops out at
      // 2147483647, which is Integer.MAX_VALUE, so the sum never overflows.
      return 65536 + RandomHolder.INSTANCE.get().nextInt(2147418112);
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
      ArgChecksKt.checkNotNullParameter(v, "v");
      WindowInsetsCompat impl = insets;
      Insets barInsets = impl.getInsets(647);
      ArgChecksKt.checkNotNullValue(barInsets, "getInsets(...)");
      Insets imeInsets = impl.getInsets(8);
      ArgChecksKt.checkNotNullValue(imeInsets, "getInsets(...)");
      int left = barInsets.left;
      int top = barInsets.top;
      int right = barInsets.right;
      // Bottom padding is the larger of the two bottoms, not their sum: 48 from the first mask and
      // 900 from the second gives 900.
      int bottom = Math.max(barInsets.bottom, imeInsets.bottom);
      v.setPadding(left, top, right, bottom);
      // Returning CONSUMED stops these insets from reaching the view's children.
      return WindowInsetsCompat.CONSUMED;
   }
}
