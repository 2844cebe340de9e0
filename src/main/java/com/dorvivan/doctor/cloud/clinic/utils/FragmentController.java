/*
 * Wraps an activity's support FragmentManager so screens can add, replace, remove, look up and pop
 * fragments, by default in the R.id.container view. Every transaction comes from ft(), which
 * applies the same four custom animations. Add and replace also push an unnamed back-stack entry,
 * so the back key undoes them; remove commits with no entry. The activity field must be set, by
 * the one-argument constructor or directly, before any call, because fm() dereferences it.
 */
package com.dorvivan.doctor.cloud.clinic.utils;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dorvivan.yiyuntong.R;

@SuppressLint("CommitTransaction")
public class FragmentController {

    public FragmentActivity activity;

    /**
     * Leaves activity null, so every later call fails until the field is assigned.
     */
    public FragmentController(){}

    public FragmentController(FragmentActivity activity){
        this.activity = activity;
    }

    //替换
    public void replaceFragment(Fragment fragment){
        replaceFragment(R.id.container, fragment);
    }

    //加入
    public void addFragment(Fragment fragment){
        addFragment(R.id.container, fragment);
    }

    private void addFragment(int containerViewId, Fragment fragment){
        FragmentTransaction ft = ft();
        ft.add(containerViewId, fragment, null);
        // The null name gives an unnamed entry, which can only be popped in order and never by
        // name.
        ft.addToBackStack(null).commit();
    }

    public void addFragment(int containerViewId, Fragment fragment, String tag){
        FragmentTransaction ft = ft();
        ft.add(containerViewId, fragment, tag);
        ft.addToBackStack(null).commit();
    }

    public void replaceFragment(int containerViewId, Fragment fragment){
        FragmentTransaction ft = ft();
        ft.replace(containerViewId, fragment, null);
        ft.addToBackStack(null).commit();
    }

    //替换
    private void replaceFragment(int containerViewId, Fragment fragment, String tag){
        FragmentTransaction ft = ft();
        ft.replace(containerViewId, fragment, tag);
        ft.addToBackStack(null).commit();
    }

    //关闭
    public void removeFragment(Fragment fragment){
        if(fragment != null) {
            // A null fragment is ignored. With no back-stack entry, the back key cannot bring the
            // removed fragment back.
            ft().remove(fragment).commit();
        }
    }

    //返回之前所有
    public void popFragment(){
        FragmentManager fManager = fm();
        // popBackStack only queues the pop, so the count does not drop while the loop runs and one
        // pop is queued per entry that existed: with 3 entries, 3 pops are queued.
        for(int i = 0; i < fManager.getBackStackEntryCount(); i++){
            fManager.popBackStack();
        }
    }

    //获取fragmengt
    public Fragment findFragmentById(int containerId){
        return fm().findFragmentById(containerId);
    }

    //获取fragmengt
    public Fragment findFragmentByTag(String tag){
        return fm().findFragmentByTag(tag);
    }

    public FragmentTransaction ft(){
        // The arguments are, in order, the enter and exit animations for this change and the enter
        // and exit animations used when it is popped.
        return fm().beginTransaction().setCustomAnimations(R.anim.push_right_in, R.anim.slide_left_out,
                R.anim.slide_left_in, R.anim.slide_right_out);
    }

    public FragmentManager fm(){
        return activity.getSupportFragmentManager();
    }

    /**
     * Returns the fragment now shown in the default container, or null if it is empty.
     */
    public Fragment fragment(){
        return fm().findFragmentById(R.id.container);
    }
}
