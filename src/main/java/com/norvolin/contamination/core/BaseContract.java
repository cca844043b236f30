/*
 * Marker presenter type and a view that creates its own presenter.
 */
package com.norvolin.contamination.core;

public class BaseContract {
    public interface Presenter {

    }

    public interface View<T extends Presenter> {
        T createPresenter();
    }
}
