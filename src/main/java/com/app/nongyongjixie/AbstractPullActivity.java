/*
 * Template for screens built on a pull-to-refresh list. onCreate inflates the news_list layout and
 * connects the widget to the subclass hooks: a pull calls refresh(), reaching the last item calls
 * listViewFooterViewClick(null), and a row tap calls onListItemClick. A footer row serves as the
 * load-more indicator, switched between hidden, loading and error states by the three footer
 * methods. buildListAdapter runs last, once every protected field is ready; loading pages with
 * pageIndex is left to subclasses.
 */
package com.app.nongyongjixie;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.app.lib.pulltorefresh.PullToRefreshBase;
import com.app.lib.pulltorefresh.PullToRefreshListView;

public abstract class AbstractPullActivity extends AbstractBaseActivity {
	protected LayoutInflater inflater; 
	protected View footerView;
	protected AQuery aquery;	 
	protected int pageIndex = 1; //下拉列表页数索引
	protected PullToRefreshListView pullToRefreshListView;
	protected TextView empty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through the base setContentView(int), so the progress spinner is laid over this
        // list layout.
        setContentView(R.layout.news_list); 
        inflater = LayoutInflater.from(this);
        aquery = new AQuery(this);          
        empty = (TextView)findViewById(R.id.empty);  
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);  
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
           public void onRefresh(PullToRefreshBase<ListView> refreshView) { 
            	refresh();        	
            }
        });
          
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
        	
			@Override
			public void onLastItemVisible() {
				// No view was clicked here, so subclasses must accept a null argument.
				listViewFooterViewClick(null);
			}
        });
          
        footerView = inflater.inflate(R.layout.listview_footer_layout, null); 
        // The footer sits on the inner ListView and is added before buildListAdapter, so it is in
        // place before any adapter the subclass sets.
        getListView().addFooterView(footerView);    
        // The footer starts hidden; it is shown only while a page loads or after a load fails.
        dismissFooterView();  
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		   	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   		onListItemClick(parent, view, position, id);
		   	}
        });
         
        // Called last so inflater, aquery, empty, footerView and the list are all set when the
        // subclass builds its adapter.
        buildListAdapter();
    }    

    /**
     * clearAnimation stops the spinning started by showFooterView before the spinner is hidden.
     */
    protected void dismissFooterView(){
    	footerView.findViewById(R.id.refresh).setVisibility(View.GONE);
		footerView.findViewById(R.id.refresh).clearAnimation();		
		footerView.findViewById(R.id.listview_footer).setVisibility(View.GONE);
    }
    
    /**
     * Loading state: the footer text reads refreshing and the refresh view spins with the
     * R.anim.refresh animation.
     */
    public void showFooterView(){
    	TextView tv = ((TextView)footerView.findViewById(R.id.listview_footer));
    	tv.setVisibility(View.VISIBLE);
    	tv.setText(R.string.refreshing);
    	View view = footerView.findViewById(R.id.refresh);
    	view.setVisibility(View.VISIBLE);
    	view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.refresh));
    }
    
    /**
     * Error state: the text asks the user to tap to load older items, and the spinner is stopped
     * and hidden.
     */
    public void showErrorFooterView(){
    	TextView tv = ((TextView)footerView.findViewById(R.id.listview_footer));
    	tv.setVisibility(View.VISIBLE); 
		tv.setText(getString(R.string.click_to_load_older_message)); 
		View view = footerView.findViewById(R.id.refresh);
		view.clearAnimation();
	    view.setVisibility(View.GONE);	
    }

    public abstract void onListItemClick(AdapterView<?> parent, View view, int position, long id);
    
    protected abstract void buildListAdapter();
    
    protected abstract void loadOrHistoryData(int pageIndex);
    
    protected abstract void refresh();
     
    protected abstract void listViewFooterViewClick(Object view);
    
    /**
     * The pull-to-refresh widget wraps a plain ListView; the footer and adapter belong on that
     * inner view.
     */
    public ListView getListView(){
    	return pullToRefreshListView.getRefreshableView();
    }
}
