/*
 * Supplies the pager's pages: position 0 builds a new AllDocumentFragment and position 1 a new
 * PdfListFragment on each call. Any other position returns null, so only a pageCount of at most 2
 * yields a fragment for every page.
 */
package com.ixvevo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class SignPagerAdapter extends FragmentStatePagerAdapter {

	int pageCount;

	public SignPagerAdapter(FragmentManager fm, int pageCount) {
		super(fm);
		this.pageCount = pageCount;
	}

	@Override
	public int getCount() {

		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		switch (position) {
		case 0:

			fragment = new AllDocumentFragment();
			break;

		case 1:
			fragment = new PdfListFragment();
			break;

		}
		return fragment;
	}

}
