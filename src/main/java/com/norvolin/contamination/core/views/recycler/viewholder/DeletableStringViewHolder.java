package com.norvolin.contamination.core.views.recycler.viewholder;

import android.view.View;

import com.norvolin.contamination.core.DeletableListPresenter;
import com.norvolin.contamination.databinding.CardDeletableStringBinding;

/**
 * Shows one string with a delete button; a tap on the button asks the presenter to delete the item
 * at this holder's position.
 */
public class DeletableStringViewHolder extends BaseViewHolder<String, DeletableListPresenter> {

    private final CardDeletableStringBinding binding;

    public DeletableStringViewHolder(View itemView, DeletableListPresenter presenter) {
        super(itemView, presenter);

        binding = CardDeletableStringBinding.bind(itemView);
        binding.deletableStringItemDeleteButton.setOnClickListener(v -> getPresenter().onDeleteButtonClicked(getAdapterPosition()));
    }

    @Override
    public void onBind(String item) {
        binding.deletableStringItem.setText(item);
    }
}
