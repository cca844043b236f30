/*
 * A RecyclerView that toggles a separate empty view: visible when the adapter reports zero items,
 * gone otherwise. setAdapter moves one observer from the old adapter to the new one, and it
 * rechecks after full changes, inserts and removals; range changes and moves leave the count as it
 * is and are not handled. Nothing is toggled until both an empty view and an adapter are set, and
 * either setter triggers an immediate check.
 */
package com.norvolin.contamination.core.views.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyRecyclerView extends RecyclerView {
   View emptyView;

   public EmptyRecyclerView(Context context) {
      super(context);
   }

   public EmptyRecyclerView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * One observer follows whichever adapter is current; setAdapter unregisters it from the
    * previous adapter, so that adapter's updates stop changing the empty view.
    */
   final AdapterDataObserver observer = new AdapterDataObserver() {
      @Override
      public void onChanged() {
         super.onChanged();
         checkIfEmpty();
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
         super.onItemRangeInserted(positionStart, itemCount);
         checkIfEmpty();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
         super.onItemRangeRemoved(positionStart, itemCount);
         checkIfEmpty();
      }
   };

   public void checkIfEmpty() {
      // Without both an empty view and an adapter the visibility is left untouched; otherwise an
      // adapter with 3 items hides the view and one with 0 shows it.
      if (emptyView != null && getAdapter() != null) {
         emptyView.setVisibility(getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
      }
   }

   @Override
   public void setAdapter(Adapter newAdapter) {
      final Adapter oldAdapter = getAdapter();
      if (oldAdapter != null) {
         oldAdapter.unregisterAdapterDataObserver(observer);
      }
      super.setAdapter(newAdapter);
      if (newAdapter != null) {
         newAdapter.registerAdapterDataObserver(observer);
      }
      // The new adapter's items decide the empty view at once, as setEmptyView does.
      checkIfEmpty();
   }

   public void setEmptyView(View emptyView) {
      this.emptyView = emptyView;
      checkIfEmpty();
   }
}
