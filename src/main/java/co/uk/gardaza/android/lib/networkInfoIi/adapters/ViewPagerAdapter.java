/*
 * Serves a pager from views held in memory: addView appends a view and its title at the same index
 * and refreshes the pager, instantiateItem attaches the stored view to the container, and
 * destroyItem only detaches it, so the same view object returns with its page.
 */
package co.uk.gardaza.android.lib.networkInfoIi.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One page per added view, in the order added; each page's title is the one given with it.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private final ArrayList<View> mViews = new ArrayList<View>();
	private final ArrayList<String> mTitles = new ArrayList<String>();

	public void addView(View view, String title) {
		mViews.add(view);
		mTitles.add(title);
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View v = mViews.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the view itself, so an identity check is enough.
		return view == object;
	}
}
