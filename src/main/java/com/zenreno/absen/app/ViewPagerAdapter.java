package com.zenreno.absen.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
	 
    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created
 
    // Build a Constructor and assign the passed Values to appropriate values in the class
    public ViewPagerAdapter(FragmentManager fragmentManager,CharSequence mTitles[], int mNumbOfTabs) {
        super(fragmentManager);
 
        this.Titles = mTitles;
        this.NumbOfTabs = mNumbOfTabs;
 
    }
 
    //This method return the fragment for the every position in the View Pager
    @Override
    public Fragment getItem(int position) {
 
    	 if(position == 0) 
         {
           return new TabOOSFragment();
         }
         else if(position ==1)
         {
            return new TabSOFragment();
         }
         else if(position ==2)
         {
        	 return new TabSAFragment();
         }
         else if(position ==3)
         {
        	 return new TabSISOFragment();
         }
    	 else
         {
        	 return new TabFSFragment();
         }
    }
 
    // This method return the titles for the Tabs in the Tab Strip
 
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }
 
    // This method return the Number of tabs for the tabs Strip
 
    @Override
    public int getCount() {
        return NumbOfTabs;
    }
}
