/*
 * Moves between support-library fragments in one container, using each fragment's class name as
 * both its fragment tag and its back-stack entry name. stratFragment looks for a fragment already
 * added under that tag. If its entry is on top of the back stack, nothing changes. If the entry is
 * deeper, it pops back to that entry: a fragment without arguments is reused, while one with
 * arguments is replaced by the new instance. Otherwise a new entry is pushed. stratFragmentNotBack
 * works the same way, but first pops the current top entry, so the new fragment takes its place
 * instead of stacking on it.
 */
package com.mellabex.applib.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mellabex.youme.R;
import com.mellabex.youme.activity.MainActivity;
import com.mellabex.youme.utils.LogUtil;

public class FragmentUtil {
	
	/**
	 * Default container id for the two-argument overload; it is not final, so any caller can
	 * change it.
	 */
	public static int REAL_TAB_CONTENT = R.id.fragment_container;
	
	/**
	 * 进入fragment
	 * @param context
	 * @param fragment
	 * @param id
	 */
	public static void stratFragment(final FragmentActivity context, Fragment fragment,int id){
		final FragmentManager fragmentManager = context.getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		 
		// This matches the tag set on replace below, so only fragments added through these helpers
		// are found.
		Fragment to_fragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
		if(to_fragment!=null){
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
				if (fragment.getClass().getName().equals(entry.getName())) {
					if (i != fragmentManager.getBackStackEntryCount() - 1) { 
						// With null or empty arguments, popping back to the old entry is enough,
						// and the new fragment instance is dropped.
						if(to_fragment.getArguments()==null||to_fragment.getArguments().size()<=0){
							try{ 
								fragmentManager.popBackStack(entry.getName(), 0);
							}catch(Exception e){
								LogUtil.e("FragmentUtil stratFragment e = "+e);
							}
							// Commits the begun transaction, which holds no operations.
							fragmentTransaction.commitAllowingStateLoss();
							return;
						}else{
							// Flag 0 keeps the named entry and pops only those above it. The loop
							// then falls through to replace, so the new instance with its
							// arguments is shown.
							fragmentManager.popBackStack(entry.getName(), 0);
							break;
						}
						 
					} else {
						 // Already on top: the transaction is never committed and the stack stays
						 // as it is.
						 return;
					}
				}
			}
		}
		
		fragmentTransaction.addToBackStack(fragment.getClass().getName());
		fragmentTransaction.replace(id, fragment,fragment.getClass().getName()).commit();
	}
	
	public static void stratFragment(final FragmentActivity context, Fragment fragment){
		stratFragment(   context,   fragment,  REAL_TAB_CONTENT);
	}
	
	/**
	 * 进入fragment不能回退
	 * @param context
	 * @param fragment
	 * @param id
	 */
	public static void stratFragmentNotBack(final FragmentActivity context, Fragment fragment,int id){
		final FragmentManager fragmentManager = context.getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		Fragment to_fragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
		if(to_fragment!=null){
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
				if (fragment.getClass().getName().equals(entry.getName())) {
					if (i != fragmentManager.getBackStackEntryCount() - 1) { 
						if(to_fragment.getArguments()==null||to_fragment.getArguments().size()<=0){
							try{ 
								fragmentManager.popBackStack(entry.getName(), 0);
							}catch(Exception e){
								LogUtil.e("FragmentUtil stratFragmentNotBack e1 = "+e);
							}
							fragmentTransaction.commitAllowingStateLoss();
							return;
						}else{
							fragmentManager.popBackStack(entry.getName(), 0);
							break;
						}
						 
					} else {
						 return;
					}
				}
			}
		}
		// popBackStack is queued, not immediate, and removes the current top entry before the new
		// one is pushed, so Back skips the screen being left.
		try{
			fragmentManager.popBackStack();
		}catch(Exception e){
			LogUtil.e("FragmentUtil stratFragmentNotBack e2 = "+e);
		}
		
		fragmentTransaction.addToBackStack(fragment.getClass().getName());
		// Unlike commit in stratFragment, this is allowed after the activity has saved its state,
		// at the cost of losing the change on restore.
		fragmentTransaction.replace(id, fragment,fragment.getClass().getName()).commitAllowingStateLoss();
	}
	
	
	/**
	 * Pops the top back-stack entry of the activity's support fragment manager.
	 */
	public static void popBackStack(MainActivity context){
		FragmentManager fragmentManage = context.getSupportFragmentManager();
		fragmentManage.popBackStack();
	}
	
}
