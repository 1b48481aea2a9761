/*
 * Hosts five settings screens in a ViewFlipper. onCreateView builds one RelativeLayout container
 * per screen, adds each child fragment into its container through the activity's fragment manager,
 * then asks for child 0. changeDisplay moves the flipper, detaches the four non-settings fragments
 * and attaches the one for the chosen index, so flipper order and the index-to-fragment mapping
 * must stay in step. settingsFragment is static, so one instance is shared by every instance of
 * this class.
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

public class SettingContactsFragment extends Fragment {
	/**
	 * Static, so it outlives this fragment; onCreateView reuses it when set, while the other four
	 * are created per instance.
	 */
	public static SettingsFragment settingsFragment ;  
	private PersonalDataFragment personalDataFragment ;
	private AboutYoumeFragment aboutYoumeFragment ;
	private AccountSettingsFragment accountSettingsFragment ;
	private AlertSettingsFragment alertSettingsFragment ;
	
	private RelativeLayout contactlistLayout ; 
	private RelativeLayout toAddContactLayout ; 
	private RelativeLayout aboutYoumeLayout ;  
	private RelativeLayout accountSettingsLayout ;  
	private RelativeLayout alertSettingsLayout ; 
	
	private ViewFlipper flipper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (RelativeLayout) inflater.inflate(R.layout.contacts_fragment_layout, container, false);
		registerForContextMenu(v);
		
		//初始化控件
		flipper = (ViewFlipper) v.findViewById(R.id.ViewFlipper);
		flipper.setVisibility(View.VISIBLE);
		// Child order sets the indexes changeDisplay uses: 0 settings, 1 personal data, 2 about, 3
		// account, 4 alerts. Tags "1"–"5", prefixed "s", double as fragment manager tags.
		flipper.addView(addFirstView("1"));
		flipper.addView(addSecondView("2"));
		flipper.addView(addThreeView("3"));
		flipper.addView(addAccountSettingsView("4"));
		flipper.addView(addAlertSettingsView("5"));
		
		// Each add*View call above assigned its container field, so these null checks pass and
		// every fragment is loaded.
		if(settingsFragment == null)
			settingsFragment = new SettingsFragment();
		if(contactlistLayout != null)
			loadFragment(settingsFragment, R.id.first,"1");

		if(personalDataFragment == null)
			personalDataFragment = new PersonalDataFragment();
		if(toAddContactLayout != null)	
			loadFragment(personalDataFragment ,R.id.second,"2");
		
		if(aboutYoumeFragment == null)
			aboutYoumeFragment = new AboutYoumeFragment();
		if(aboutYoumeLayout != null)
			loadFragment(aboutYoumeFragment, R.id.three,"3");
		
		if(accountSettingsFragment == null)
			accountSettingsFragment = new AccountSettingsFragment();
		if(accountSettingsLayout != null)
			loadFragment(accountSettingsFragment, R.id.account_settings,"4");
		
		if(alertSettingsFragment == null)
			alertSettingsFragment = new AlertSettingsFragment();
		if(alertSettingsLayout != null)	
			loadFragment(alertSettingsFragment, R.id.alert_settings,"5");

		
		// A newly built flipper already shows child 0, so this call changes nothing and no detach
		// or attach runs.
		changeDisplay(0);
		return v;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	
	/**
	 * Each container gets the layout id that loadFragment later uses as the transaction's target
	 * view, plus its numeric tag.
	 */
	private View addFirstView(String tag) {
		contactlistLayout = new RelativeLayout(getActivity());
		contactlistLayout.setId(R.id.first);  
		contactlistLayout.setTag(tag);
		return contactlistLayout;
	}
	
	private View addSecondView(String tag) {
		toAddContactLayout = new RelativeLayout(getActivity());
		toAddContactLayout.setId(R.id.second);
		toAddContactLayout.setTag(tag);
		return toAddContactLayout;
	}
	private View addThreeView(String tag) {
		aboutYoumeLayout = new RelativeLayout(getActivity());
		aboutYoumeLayout.setId(R.id.three);
		aboutYoumeLayout.setTag(tag);
		return aboutYoumeLayout;
	}
	
	private View addAccountSettingsView(String tag) {
		accountSettingsLayout = new RelativeLayout(getActivity());
		accountSettingsLayout.setId(R.id.account_settings);
		accountSettingsLayout.setTag(tag);
		return accountSettingsLayout;
	}
	
	private View addAlertSettingsView(String tag) {
		alertSettingsLayout = new RelativeLayout(getActivity());
		alertSettingsLayout.setId(R.id.alert_settings);
		alertSettingsLayout.setTag(tag);
		return alertSettingsLayout;
	}
	
	public <T extends Fragment> void loadFragment(T fragment, int viewId ,String tag) {
		// If a fragment is already registered under the tag, nothing is added and the passed
		// instance goes unused. The "s" keeps these tags apart from FunctionContactsFragment's "1"-"4".
		tag = "s" + tag;
		Fragment f = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		if (f == null) {
			// commit() is asynchronous, so the fragment shows in its container only once the
			// manager runs the transaction.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.add(viewId, fragment, tag);
			ft.commit();
		} else {
			Fragment ff = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
		}
	}

	/**
	 * Removes the given fragment in a transaction of its own.
	 */
	public <T extends Fragment> void delFragment(T fragment) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	/**
	 * Acts only when i differs from the shown child; e.g. from 0 to 3 the flipper moves to the
	 * account container, four detaches run, then accountSettingsFragment is attached.
	 */
	public void changeDisplay(int i) {
		if (flipper.getDisplayedChild() != i) {
			flipper.setDisplayedChild(i);
		
			// settingsFragment is not detached here, so it stays attached while the other screens
			// show.
			detachFragment(personalDataFragment);
			detachFragment(accountSettingsFragment);
			detachFragment(aboutYoumeFragment);
			detachFragment(alertSettingsFragment);

			if (i == 0) {
				reattachFragment(settingsFragment);
			} else if (i == 1) {
				reattachFragment(personalDataFragment);
			} else if (i == 2) {
				reattachFragment(aboutYoumeFragment);
			}else if (i == 3) {
				reattachFragment(accountSettingsFragment);
			}else if (i == 4) {
				reattachFragment(alertSettingsFragment);
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void detachFragment(Fragment f) {
		// Fragments already detached are skipped, so repeated switches do not queue a second
		// detach.
		if (!f.isDetached()) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.detach(f);
			ft.commit();
			try {
				// Pauses the calling thread 100 ms after each commit, so a switch that detaches
				// all four waits 400 ms.
				Thread.sleep(100);
			} catch (Exception e) {

			}
		}
	}

	private void reattachFragment(Fragment f) {
		
		// Committed as its own transaction, queued after the detaches from changeDisplay.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.attach(f);
		ft.commit();
	}
	
	
	
	
}
