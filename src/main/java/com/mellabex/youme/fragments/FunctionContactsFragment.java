/*
 * Shows four pages in a ViewFlipper and keeps one child fragment attached for the page in view.
 * onCreateView builds an empty RelativeLayout container for each page, with a fixed id and a tag
 * "1" to "4". It then creates the child fragments where the fields are still null, adds each into
 * its container through loadFragment, and calls changeDisplay(0, null). Other fragments call
 * changeDisplay to switch pages (FunctionFragment asks for index 1). It forwards the data to the
 * activity, flips the page, detaches the share, share-release and function fragments, and
 * reattaches the one that matches the index. The static fragment fields are shared by every
 * instance of this class.
 */
package com.mellabex.youme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;

public class FunctionContactsFragment extends Fragment{
	/**
	 * Set in onCreateView, so changeDisplay must not run before the view has been built.
	 */
	private MainActivity mActivity;
	public static FunctionFragment functionFragment;
	private RelativeLayout functionLayout;
	private RelativeLayout shareLayout;
	private RelativeLayout shareReleaseLayout;
	private RelativeLayout positionLayout;

	/**
	 * Children are added in a fixed order, so changeDisplay's indexes map to 0 function, 1 share,
	 * 2 share release and 3 position.
	 */
	private ViewFlipper flipper;

	private ShareFragment shareFragment;

	public static ShareReleaseFragment shareReleaseFragment;

	public static PositionFragment positionFragment;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be MainActivity, because changeDisplay calls
		// setFragmentData on it.
		mActivity = (MainActivity) getActivity();
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.contacts_fragment_layout, container, false);
		registerForContextMenu(v);
		flipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper);

		// The add order below fixes each page's flipper index, and the id set in each add*View
		// method is the container that loadFragment later fills.
		flipper.setVisibility(android.view.View.VISIBLE);
		flipper.addView(addFunctionView("1"));
		flipper.addView(addShareView("2"));
		flipper.addView(addShareReleaseView("3"));
		flipper.addView(addPositionView("4"));
		// These fields are static, so a rebuilt view reuses the same instances. shareFragment is
		// per instance and is recreated along with this fragment. Where the manager already holds
		// a page under its tag (restored with a recreated activity), that page is taken instead.
		if(functionFragment==null){
			functionFragment= new FunctionFragment();
		}
		// functionLayout was assigned by addFunctionView above, so on this path the fragment is
		// loaded into the new container.
		if (functionLayout != null)
			functionFragment = loadFragment(functionFragment, R.id.function, "1");

		if(shareFragment==null){
			shareFragment=new ShareFragment();
		}
		if(shareLayout!=null){
			shareFragment = loadFragment(shareFragment, R.id.share, "2");
		}
		if(shareReleaseFragment==null){
			shareReleaseFragment=new ShareReleaseFragment();
		}
		if(shareReleaseLayout!=null){
			shareReleaseFragment = loadFragment(shareReleaseFragment, R.id.share_release, "3");
		}
		if(positionFragment==null){
			positionFragment=new PositionFragment();
		}
		if(positionLayout!=null){
			positionFragment = loadFragment(positionFragment, R.id.position, "4");
		}
		// A freshly inflated flipper already displays child 0, so this call leaves everything as
		// it is unless the displayed index differs.
		changeDisplay(0, null);

		return v;
	}
	@Override
	public void onResume() {
		super.onResume();

	}
	/**
	 * Stores the container in a field, so onCreateView can see that the page exists before loading
	 * its fragment into it.
	 */
	private View addFunctionView(String viewTag) {
		functionLayout = new RelativeLayout(getActivity());
		functionLayout.setId(R.id.function);
		functionLayout.setTag(viewTag);
		return functionLayout;
	}
	private View addShareView(String viewTag) {
		shareLayout = new RelativeLayout(getActivity());
		shareLayout.setId(R.id.share);
		shareLayout.setTag(viewTag);
		return shareLayout;
	}
	private View addShareReleaseView(String viewTag) {
		shareReleaseLayout = new RelativeLayout(getActivity());
		shareReleaseLayout.setId(R.id.share_release);
		shareReleaseLayout.setTag(viewTag);
		return shareReleaseLayout;
	}
	private View addPositionView(String viewTag) {
		positionLayout = new RelativeLayout(getActivity());
		positionLayout.setId(R.id.position);
		positionLayout.setTag(viewTag);
		return positionLayout;
	}
	/**
	 * Adds only when no fragment with this tag exists yet. Rebuilding the view therefore never
	 * adds a second copy under the same tag. Returns the fragment the manager holds under the tag,
	 * e.g. the one it restored when the activity was recreated.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Fragment> T loadFragment(T fragment, int id, String tag) {
		FragmentTransaction transaction;
		// The tags "1" to "4" passed in match the tags set on the page containers.
		if (getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null) {

			transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(id, fragment, tag);
			transaction.commit();
			return fragment;
		} else {
			return (T) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		}
	}
	/**
	 * Removes the fragment in its own transaction, and commit() only schedules it, so the removal
	 * takes effect later on the main thread.
	 */
	public <T extends Fragment> void delFragment(T fragment) {
		FragmentTransaction transaction;

		transaction = getActivity().getSupportFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commit();

	}
	public void changeDisplay(int viewIndex, Object data) {
		// Asking for the page already shown does nothing, and the data is not forwarded either.
		if (flipper.getDisplayedChild() != viewIndex) {
			// The data is turned into a string, so a null becomes the text "null". For example,
			// changeDisplay(1, null) passes "null".
			mActivity.setFragmentData(data+"");
			flipper.setDisplayedChild(viewIndex);
			// Detaching all three before the reattach below leaves only the requested page's
			// fragment attached among them.
			detachFragment(shareFragment);
			detachFragment(shareReleaseFragment);
			detachFragment(functionFragment);
			// Indexes outside 0 to 3 still flip the page and detach, but reattach nothing.
			if (viewIndex == 0) {
				reattachFragment(functionFragment);
			} else if (viewIndex == 1) {
				reattachFragment(shareFragment);
			} else if (viewIndex == 2) {
				reattachFragment(shareReleaseFragment);
			} else if (viewIndex == 3) {
				reattachFragment(positionFragment);
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private void detachFragment(Fragment fragment) {
		// Fragments that are already detached are skipped, so repeated switches don't queue
		// redundant detaches.
		if (!fragment.isDetached()) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.detach(fragment);
			ft.commit();
			try {
				// Blocks the calling thread for 100 ms after each detach commit, so three detaches
				// cost about 300 ms.
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}
	private void reattachFragment(Fragment fragment) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Attaches without checking the current state and commits asynchronously.
		ft.attach(fragment);
		ft.commit();
	}
}
