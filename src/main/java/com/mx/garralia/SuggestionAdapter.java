/*
 * Fills an AutoCompleteTextView dropdown with suggestion rows and an optional header of quick
 * links. buildResults returns history matches at once, refills cachedSuggestions for the header,
 * and posts a delayed message to SuggestionHandler. That handler starts a SuggestionQueryTask and
 * keeps it in queryTask, and new input or cancelPending cancels both. getView draws row 0 from
 * cachedSuggestions when hasHeader is set, and every other row from its SuggestionItem.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.util.DebugLog;
import com.mx.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

public final class SuggestionAdapter extends ArrayAdapter<SuggestionItem> implements Filterable {
    private Filter filter;
    private Handler queryHandler;
    SuggestionQueryTask queryTask;
    SuggestionListener listener;
    		
    /**
     * Links shown in the header row, rebuilt by buildResults from search-engine results or default
     * suggestions.
     */
    private ArrayList<CachedSuggestion> cachedSuggestions = new ArrayList<CachedSuggestion>();
    /**
     * Stays false until setHasHeader(true), which must come before buildResults for the header
     * placeholder item to be added.
     */
    private boolean hasHeader = false;
    private AutoCompleteTextView anchorView;
    
    public SuggestionAdapter(Context context, AutoCompleteTextView textview) {
    	super(context, 0);
        filter = new SuggestionFilter(this);
        queryHandler = new SuggestionHandler(this);
        
        if (hasHeader) {
        	cachedSuggestions = DefaultSuggestions.getInstance(getContext()).getSuggestions();
        }
        this.anchorView = textview;
    }
    
	public final void setHasHeader(boolean header) {
		hasHeader = header;
	}
	
	public final void setListener(SuggestionListener listener) {
		this.listener = listener;
	}

	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(getContext(), R.layout.suggestion_item, null);
        // Row 0 becomes the header only while cachedSuggestions is non-null; otherwise it falls
        // through and draws item 0 as an ordinary row.
        if (position == 0 && hasHeader) {
        	ViewGroup linear = new AutoLayoutLinearLayout(getContext());
    		Resources res = getContext().getResources();
    		final int margin = res.getDimensionPixelSize(R.dimen.suggestion_default_header_margin);
    		linear.setPadding(10, 10, 10, 10);
            final ArrayList<CachedSuggestion> suggestions = cachedSuggestions;
            
            if (suggestions != null) {
                for (int i = 0; i < suggestions.size(); i++) {
                    final CachedSuggestion suggest = suggestions.get(i);
                    // Entries with a null or empty title get no link, and each link's listener
                    // receives the title, index, position string and url.
                    if (suggest != null && suggest.title != null && !suggest.title.equals("")) {
                        final String url = suggest.url;
                        final String display = suggest.title;
                        final String posString = suggest.position;
                        TextView tv = new TextView(getContext());
                        tv.setBackgroundResource(R.drawable.clock_clear_background);
                        tv.setTextSize(15);
                        tv.setText(display);
                        tv.setTextColor(Color.parseColor("#ff0058b2"));
                        tv.setOnClickListener(new SuggestionClickListener(this, display, i, posString, url));
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearParams.leftMargin = margin;
                        linearParams.topMargin = margin;
                        linear.addView(tv, linearParams);
                    }
                }
                // Android's setOnClickListener marks the view clickable even for null, so taps
                // between links land on the container and do nothing.
                linear.setOnClickListener(null);
            	return linear;
            }
        }
        
        SuggestionItem item = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.suggest_item_tile);
        TextView url = (TextView) view.findViewById(R.id.suggest_item_url);
        ImageView img_suggestion = (ImageView) view.findViewById(R.id.suggestion_icon);
        
        // Title and URL lines are hidden when empty, otherwise shown with the item's keyword
        // highlighted.
        if (TextUtils.isEmpty(item.title)) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(Md5Utils.highlight(getContext(), item.title, item.keyword, R.color.keyword_color));
            name.setVisibility(View.VISIBLE);
        }
        
        if (TextUtils.isEmpty(item.displayUrl)) {
            url.setVisibility(View.GONE);
        } else {
            url.setVisibility(View.VISIBLE);
            url.setText(Md5Utils.highlight(getContext(), item.displayUrl, item.keyword, R.color.keyword_color));
        }
        
        // Icon precedence is the referenced bitmap, then a non-zero resource id, then the default
        // icon.
        if (item.iconRef != null) {
            final Bitmap bitmap = item.iconRef.get();
            img_suggestion.setImageBitmap(bitmap);
        } else if (item.iconResId != 0) {
            img_suggestion.setImageResource(item.iconResId);
        } else {
            img_suggestion.setImageResource(R.drawable.default_icon);
        }
        
        view.setBackgroundDrawable(null);
        
        return view;
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }
    
    /**
     * Returns an empty list when the call isn't from user input. For input it cancels the running
     * task, refreshes the header cache (search-engine results for a non-empty query, defaults for
     * an empty one), then appends history matches after any header item.
     */
    protected final List<SuggestionItem> buildResults(CharSequence query, boolean from_user_input) {
        String message = "query=" + query;
        DebugLog.verbose();
        List<SuggestionItem> res = new ArrayList<SuggestionItem>();
        if (from_user_input) {
            cancelTask();
            if (hasHeader) {
                if (cachedSuggestions != null && cachedSuggestions.size() > 0) {
                    // Cleared first because updateCache keeps the old links when the provider
                    // returns null.
                    cachedSuggestions.clear();
                }
                
                if (query != null && query.length() > 0) {
                    updateCache(ProviderManager.getInstance().query("content://suggestion.searchengine", query.toString()));
                }
                
                if (cachedSuggestions == null || cachedSuggestions.size() == 0) {
                    if (query == null || query.length() == 0) {
                        cachedSuggestions = DefaultSuggestions.getInstance(getContext()).getSuggestions();
                    }
                }
                // an empty item stands for the header row
                if (cachedSuggestions != null && cachedSuggestions.size() > 0) {
                    SuggestionItem item = new SuggestionItem();
                    res.add(item);
                }
            }
            
            // Each call drops the pending query and posts a new one 1000 ms ahead, so a task
            // starts only after typing pauses; typing "abc" quickly starts one task, for "abc".
            queryHandler.removeMessages(1);
            if (!TextUtils.isEmpty(query)) {
                Message msg = queryHandler.obtainMessage(1, query);
                queryHandler.sendMessageDelayed(msg, 1000);
            }
            
            if (query != null) {
                final List<SuggestionItem> history_res = ProviderManager.getInstance().query("content://mx.history", query.toString());
                if (history_res != null) {
                    res.addAll(history_res);
                }
            }
        }
        return res;
    }
    
    /**
     * Replaces the cache with url and title copies of the list, while a null list leaves it
     * unchanged.
     */
    private void updateCache(final List<SuggestionItem> list) {
        if (list != null) {
            if (cachedSuggestions == null) {
                cachedSuggestions = new ArrayList<CachedSuggestion>();
            } else {
                cachedSuggestions.clear();
            }
            for (SuggestionItem item : list) {
                CachedSuggestion cs = new CachedSuggestion();
                cs.url = item.url;
                cs.title = item.title;
                cachedSuggestions.add(cs);
            }
        }
	}

	/**
	 * Skips null items. Auto-notify is off, so the change appears on the next
	 * notifyDataSetChanged, which turns it back on in ArrayAdapter.
	 */
	public final void replaceAll(List<SuggestionItem> items) {
        setNotifyOnChange(false);
        clear();
        if (items != null) {
            for (SuggestionItem item : items) {
                if (item != null) {
                    add(item);
                }
            }
        }
    }

    /**
     * Rejects a null list but, unlike replaceAll, adds null items as given and leaves notification
     * to the caller.
     */
    public final void addAll(List<SuggestionItem> items) {
        if (items == null) {
            throw new IllegalArgumentException();
        }
        setNotifyOnChange(false);
        for (SuggestionItem item : items) {
            add(item);
        }
    }
    
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Calling showDropDown while the popup is open refreshes the visible list with the changed
        // data.
        if (anchorView != null) {
	        if (anchorView.isPopupShowing()) {
	            anchorView.showDropDown();
	        }
        }
    }

    public final void cancelPending() {
        queryHandler.removeMessages(1);
        cancelTask();
    }
    
    /**
     * The reference is cleared after cancel(true), so a repeated call does nothing until
     * SuggestionHandler stores a new task.
     */
    private void cancelTask() {
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }
}
