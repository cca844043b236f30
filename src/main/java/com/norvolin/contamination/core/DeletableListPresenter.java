/*
 * List presenter that also handles a delete click at a position.
 */
package com.norvolin.contamination.core;

public interface DeletableListPresenter<T> extends ListPresenter<T> {
    void onDeleteButtonClicked(int pos);
}
