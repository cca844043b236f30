/*
 * Presenter that receives the whole list of items to show.
 */
package com.norvolin.contamination.core;

import java.util.List;

public interface ListPresenter<T> extends BaseContract.Presenter {
    void setItems(List<T> data);
}
