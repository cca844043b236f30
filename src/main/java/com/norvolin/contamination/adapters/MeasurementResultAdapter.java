package com.norvolin.contamination.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolin.contamination.R;
import com.norvolin.contamination.databinding.CardMeasurementResultBinding;
import com.norvolin.contamination.models.MeasurementResultView;

import java.util.List;

/**
 * One card per measured (sub-)target; keeps the caller's list, so rows added to it show after
 * notifyDataSetChanged.
 */
public class MeasurementResultAdapter extends RecyclerView.Adapter<MeasurementResultAdapter.ViewHolder> {

	private final Context context;
	private final List<MeasurementResultView> items;

	public MeasurementResultAdapter(Context context, List<MeasurementResultView> items) {
		this.context = context;
		this.items = items;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final CardMeasurementResultBinding binding;

		ViewHolder(CardMeasurementResultBinding binding) {
			super(binding.getRoot());
			this.binding = binding;
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ViewHolder(CardMeasurementResultBinding.inflate(LayoutInflater.from(context), parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		MeasurementResultView item = items.get(position);
		holder.binding.targetName.setText(item.getName());
		holder.binding.alphaValue.setText(item.getAlpha());
		holder.binding.alphaCps.setText(item.getAlphaCps());
		holder.binding.betaValue.setText(item.getBeta());
		holder.binding.betaCps.setText(item.getBetaCps());
		boolean exceeded = item.isThresholdExceeded();
		holder.binding.measurementStatusIcon.setText(exceeded ? "{fa-times-circle}" : "{fa-check-circle}");
		holder.binding.measurementStatusIcon.setTextColor(ContextCompat.getColor(context,
				exceeded ? R.color.norvolin_common_error : R.color.norvolin_common_ok));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
