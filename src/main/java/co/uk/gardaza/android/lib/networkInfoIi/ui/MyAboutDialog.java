package co.uk.gardaza.android.lib.networkInfoIi.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.R;
import co.uk.gardaza.android.lib.networkInfoIi.adapters.ViewPagerAdapter;

import com.viewpagerindicator.TabPageIndicator;

public class MyAboutDialog {
	private ViewPager 	mViewPager;
	private TabPageIndicator mIndicator;
	private ViewPagerAdapter mAdapter;
	private final Context mContext;
	private final GuiCreation mGui;
	
	public MyAboutDialog(final Context context) {
		mContext = context;
		mGui = new GuiCreation(mContext);
		
	}
	
	/**
	 * Each call inflates a fresh view and replaces the stored pager, indicator and adapter. The
	 * positive button has no listener, so tapping it only dismisses the dialog.
	 */
	public AlertDialog create(final String title, final String button){
		
		final View v = setupTabs();
		
		return new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setCancelable(true)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(button, null)
		.setView(v)
		.create();
	}
	
	private View setupTabs(){
		final LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = vi.inflate(R.layout.dialog_about, null);
        mAdapter = new ViewPagerAdapter();
        
		mViewPager = (ViewPager)v.findViewById(R.id.pager);
		mIndicator = (TabPageIndicator)v.findViewById(R.id.indicator);
		
		final TextView copyright = (TextView) v.findViewById(R.id.about_copyright);
		copyright.setText(getSoftwareInfo(mContext.getString(R.string.label_copyright)));
		
		// Tabs appear in the order they are added. getView returns null for a title whose text is
		// empty, and that null is still handed to the adapter.
		mAdapter.addView(getView(mContext.getString(R.string.tab_title_changelog)), mContext.getString(R.string.tab_title_changelog));
		mAdapter.addView(getView(mContext.getString(R.string.tab_title_notes)), mContext.getString(R.string.tab_title_notes));
		mAdapter.addView(getView(mContext.getString(R.string.tab_title_acknowledgements)), mContext.getString(R.string.tab_title_acknowledgements));
		mAdapter.addView(getView(mContext.getString(R.string.tab_title_privacy)), mContext.getString(R.string.tab_title_privacy));
		
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
      
		return v;
	}
	
	private View getView(final String title){
		View v = null;
		final String text = getSoftwareInfo(title);
		
		if (text != null && text.length() > 0){
			v = mGui.getScrollableTextView();
			final TextView t = (TextView) v.findViewById(R.id.text);
			t.setText(text);
		}
		
		return v;
	}
	
	/**
	 * Keys are compared with localized resource strings, so callers must pass those exact strings.
	 * The first matching branch wins, and an unknown key yields "".
	 */
	private String getSoftwareInfo(final String key){
		final String result;

		if (key.equals(mContext.getString(R.string.tab_title_acknowledgements))) {
			result = mContext.getString(R.string.app_acknowledgements);

		} else if (key.equals(mContext.getString(R.string.tab_title_notes))) {
			result = mContext.getString(R.string.app_notes);

		} else if (key.equals(mContext.getString(R.string.tab_title_privacy))) {
			result = mContext.getString(R.string.app_privacy_statement);

		} else if (key.equals(mContext.getString(R.string.tab_title_changelog))) {
			result = mContext.getString(R.string.app_changelog);

		} else if (key.equals(mContext.getString(R.string.label_copyright))) {
			result = mContext.getString(R.string.app_copyright);
			
		
		} else {
			result = "";
		}
		return result;
	}
}
