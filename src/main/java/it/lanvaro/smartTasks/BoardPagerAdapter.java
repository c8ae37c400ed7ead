/*
 * Feeds a four-page pager from the shared fragment list in StaticClass, building that list on
 * first use. Each request for a page first calls changedData on its fragment, and page titles map
 * positions 0 to 3 onto the do, plan, delegate and drop labels.
 */
package it.lanvaro.smartTasks;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class BoardPagerAdapter extends FragmentPagerAdapter 
{
	private Context ctx;
	public BoardPagerAdapter(Context ctx,FragmentManager fm) {
		super(fm);
		this.ctx=ctx;
		//init fragment list
		if(StaticClass.fragments==null)
			StaticClass.setupFragmentsList();
	}

	@Override
	public Fragment getItem(int index) {
		StaticClass.fragments.get(index).changedData();
		return StaticClass.fragments.get(index);
	}

	@Override
	public int getCount() 
	{
		//there are four page (4 kind of tasks).
		return 4;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		return super.instantiateItem(container, position);
	}
	
	@Override
	public CharSequence getPageTitle(int position)
	{
		String title="";
		switch(position)
		{
			case 0:title=ctx.getString(R.string.do_label);break;
			case 1:title=ctx.getString(R.string.plan_label);break;
			case 2:title=ctx.getString(R.string.delegate_label);break;
			case 3:title=ctx.getString(R.string.drop_label);break;
			// Any position outside 0 to 3 falls back to the do label.
			default:title=ctx.getString(R.string.do_label);
		}
		return title;
	}

	
}
