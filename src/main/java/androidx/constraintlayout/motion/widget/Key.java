package androidx.constraintlayout.motion.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.HashSet;

import androidx.constraintlayout.motion.utils.ViewSpline;
import androidx.constraintlayout.widget.ConstraintAttribute;

/**
 * Base holding two int slots, a regex pattern and a shared map; the frame position and the target
 * id start at UNSET, which is -1.
 */
public abstract class Key {
   public static int UNSET = -1;
   protected int mType;
   HashMap<String, ConstraintAttribute> mCustomConstraints;
   int mFramePosition;
   int mTargetId;
   String mTargetString;

   public Key() {
      mTargetId = mFramePosition = UNSET;
      mTargetString = null;
   }

   public abstract void addValues(HashMap<String, ViewSpline> values);

   @Override
   public abstract Key clone();

   /**
    * Copies fields into this object; the custom constraints map is shared by reference, not
    * duplicated.
    */
   public Key copy(Key source) {
      this.mFramePosition = source.mFramePosition;
      this.mTargetId = source.mTargetId;
      this.mTargetString = source.mTargetString;
      this.mType = source.mType;
      this.mCustomConstraints = source.mCustomConstraints;
      return this;
   }

   abstract void getAttributeNames(HashSet<String> names);

   abstract void load(Context context, AttributeSet attrs);

   // Matches the given name against the stored pattern, if both are set.
   boolean matches(String name) {
      if (this.mTargetString != null && name != null) {
         // The whole name must match the regex, not just part of it.
         return name.matches(this.mTargetString);
      }
      return false;
   }

   public void setInterpolation(HashMap<String, Integer> values) {
   }

   public void setFramePosition(int value) {
      this.mFramePosition = value;
   }

   public Key setViewId(int value) {
      this.mTargetId = value;
      return this;
   }

   // The value converters accept either the boxed type or its string form.
   boolean toBoolean(Object value) {
      // A null value throws a NullPointerException; badly formed strings throw
      // NumberFormatException for numbers, and booleans parse as false.
      return value instanceof Boolean ? (Boolean)value : Boolean.parseBoolean(value.toString());
   }

   float toFloat(Object value) {
      return value instanceof Float ? (Float)value : Float.parseFloat(value.toString());
   }

   int toInt(Object value) {
      return value instanceof Integer ? (Integer)value : Integer.parseInt(value.toString());
   }
}
