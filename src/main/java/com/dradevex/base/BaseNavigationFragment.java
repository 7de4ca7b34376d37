/*
 * Keeps a stack of child fragments in one frame, adding each one on the back stack and popping
 * them off again. While the instance state is saved, pushes are queued in mAddingFragments and
 * pops are counted in mStackPopCount. onResume clears the saved flag, replays the counted pops
 * first and then the queued pushes, and empties both. Each push runs 20 ms later as a post on the
 * root view, so getSize read right after pushFragment does not yet include it.
 */
package com.dradevex.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNavigationFragment extends BaseFragment {
	/**
	 * Holds the root view from BaseFragment.onCreateView; BaseFragment's own mView field is
	 * separate from this one.
	 */
	View mView;
	boolean mIsInSaveState = false;
	List<Fragment> mAddingFragments = new ArrayList<>();
	int mStackPopCount = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// From here until onResume, push and pop calls are deferred rather than run.
		mIsInSaveState = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsInSaveState = false;
		if (mStackPopCount > 0) {
			for (int i = 0; i < mStackPopCount; i++) {
				popFragment();
			}
			mStackPopCount = 0;
		}
		if (mAddingFragments.size() > 0) {
			for (Fragment addingFragment : mAddingFragments) {
				pushFragment(addingFragment);
			}
			mAddingFragments.clear();
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_navigation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		return mView;
	}

	public void pushFragment(Fragment f) {
		if (!mIsInSaveState) {
			replaceFragment(f, true);
		} else {
			mAddingFragments.add(f);
		}
	}

	public void replaceFragment(final Fragment f, final boolean isAddBackStack) {
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				getChildFragmentManager().executePendingTransactions();
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				if (isAddBackStack) {
					// The entry is named after this class plus the current entry count, e.g. the
					// simple name followed by 2 when two entries exist.
					ft.addToBackStack(getClass().getSimpleName() + getSize());
				}
				ft.add(R.id.frame_fragment, f);
				ft.commit();

				getChildFragmentManager().executePendingTransactions();
			}
		}, 20);
	}

	public int getSize() {
		return getChildFragmentManager().getBackStackEntryCount();
	}

	public void popToRoot() {
		// With 4 entries this calls popFragment three times (i = 4, 3, 2), skipping the onResume
		// call on the fragment below.
		for (int i = getSize(); i > 1; i--) {
			popFragment(true);
		}
	}

	public boolean popFragment() {
		return popFragment(false);
	}

	public boolean popFragment(boolean isSkipOnPreviousFragment) {
		if (!mIsInSaveState) {
			Log.d("popFragment", "pop fragment, current stack count: " + getSize() + ", fragments size: " + getChildFragmentManager().getFragments().size());
			// The root entry is never popped, and false is returned.
			if (getSize() > 1) {
				getChildFragmentManager().popBackStack();

				if (!isSkipOnPreviousFragment) {
					Fragment prevFrag = getPreviousFragment();
					// onResume is invoked directly on the fragment beneath the popped one.
					if(prevFrag != null)
						prevFrag.onResume();
				}
				InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

				return true;
			}

			return false;
		} else {
			// A deferred pop always returns true, whatever the stack size.
			mStackPopCount++;
		}

		return true;
	}

	public boolean isTopFragment(Fragment f) {
		return getTopFragment() == f;
	}

	public Fragment getTopFragment() {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		// With no back-stack entries this reads index -1 and throws.
		return fragments.get(getSize() - 1);
	}

	public Fragment getPreviousFragment(){
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (getSize() - 2 >= 0) {
			return fragments.get(getSize() - 2);
		} else {
			return null;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The hint is passed to the top child, and any exception is ignored.
		try {
			if (isVisible()) {
				int count = getSize();
				List<Fragment> fragments = getChildFragmentManager().getFragments();
				if (fragments != null && count > 0) {
					Fragment frag = fragments.get(count - 1);
					frag.setUserVisibleHint(isVisibleToUser);
				}
			}
		} catch (Exception e) {

		}
	}
}
