/*
 * Serves pager pages from a list of page fragments that subclasses fill. Each page's position is
 * the order in which addItem was called.
 */
package com.norvolin.contamination.views.adapters.page;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.norvolin.contamination.fragments.abstracts.AbstractPageFragment;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPageFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<AbstractPageFragment> pageFragmentsList;

    public AbstractPageFragmentPagerAdapter(FragmentManager fm) {

        super(fm);

        pageFragmentsList = new LinkedList<AbstractPageFragment>();

    }

    public void addItem(AbstractPageFragment fragment) {

        pageFragmentsList.add(fragment);

    }

    @Override
    public int getCount() {

        return pageFragmentsList.size();

    }

    /**
     * position must lie in 0 to getCount()-1, or the list throws.
     */
    @Override
    public Fragment getItem(int position) {

        return pageFragmentsList.get(position);

    }
}
