// Stand-in for support-v13's FragmentStatePagerAdapter (no version of support-v13 is served): a v4
// PagerAdapter that adds, shows and removes each page's android.app.Fragment through the FragmentManager,
// and takes back the pages that the FragmentManager restores when its activity is recreated.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentTransaction transaction;
	private Fragment primaryItem;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < fragments.size() && fragments.get(position) != null) {
			return fragments.get(position);
		}
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = getItem(position);
		setShown(fragment, false);
		while (fragments.size() <= position) {
			fragments.add(null);
		}
		fragments.set(position, fragment);
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	/**
	 * Unlike the support-v13 class, which saves a removed page's instance state and hands it back
	 * when that page is created again, this stub keeps nothing for a destroyed page, so getItem
	 * builds it afresh.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		if (position < fragments.size()) {
			fragments.set(position, null);
		}
		transaction.remove((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primaryItem) {
			if (primaryItem != null) {
				setShown(primaryItem, false);
			}
			if (fragment != null) {
				setShown(fragment, true);
			}
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		for (int i = 0; i < fragments.size(); i++) {
			if (fragments.get(i) != null) {
				fragmentManager.putFragment(state, "f" + i, fragments.get(i));
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		Bundle bundle = (Bundle) state;
		if (bundle == null) {
			return;
		}
		for (String key : bundle.keySet()) {
			int position = Integer.parseInt(key.substring(1));
			while (fragments.size() <= position) {
				fragments.add(null);
			}
			Fragment fragment = fragmentManager.getFragment(bundle, key);
			setShown(fragment, false);
			fragments.set(position, fragment);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	private static void setShown(Fragment fragment, boolean shown) {
		fragment.setMenuVisibility(shown);
		if (Build.VERSION.SDK_INT >= 15) {
			fragment.setUserVisibleHint(shown);
		}
	}
}
