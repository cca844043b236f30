package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.HashSet;

import u.c_2;

/**
 * Base holding two int slots, a regex pattern and a shared map; a and b start at f, which is -1.
 */
public abstract class d_2 {
   public static int f = -1;
   protected int d;
   HashMap<String, androidx.constraintlayout.widget.a_2> e;
   int a;
   int b;
   String c;

   public d_2() {
      b = a = f;
      c = null;
   }

   public abstract void a(HashMap<String, c_2> values);

   @Override
   public abstract d_2 clone();

   /**
    * Copies fields into this object; the map e is shared by reference, not duplicated.
    */
   public d_2 c(d_2 source) {
      this.a = source.a;
      this.b = source.b;
      this.c = source.c;
      this.d = source.d;
      this.e = source.e;
      return this;
   }

   abstract void d(HashSet<String> names);

   abstract void e(Context context, AttributeSet attrs);

   // Matches the given name against the stored pattern, if both are set.
   boolean f(String name) {
      if (this.c != null && name != null) {
         // The whole name must match the regex, not just part of it.
         return name.matches(this.c);
      }
      return false;
   }

   public void h(HashMap<String, Integer> values) {
   }

   public void g(int value) {
      this.a = value;
   }

   public d_2 i(int value) {
      this.b = value;
      return this;
   }

   // The value converters accept either the boxed type or its string form.
   boolean j(Object value) {
      // A null value throws a NullPointerException; badly formed strings throw
      // NumberFormatException for numbers, and booleans parse as false.
      return value instanceof Boolean ? (Boolean)value : Boolean.parseBoolean(value.toString());
   }

   float k(Object value) {
      return value instanceof Float ? (Float)value : Float.parseFloat(value.toString());
   }

   int l(Object value) {
      return value instanceof Integer ? (Integer)value : Integer.parseInt(value.toString());
   }
}
