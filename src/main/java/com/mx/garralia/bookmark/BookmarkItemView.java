/*
 * Inflates the bookmark bottom bar into this LinearLayout, wires the return, new folder, add and
 * sync buttons to listeners that hold this view, and applies themed backgrounds from
 * ResourceManager to the bar and buttons.
 */
package com.mx.garralia.bookmark;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.mx.core.ResourceManager;
import com.mx.garralia.R;

final class BookmarkItemView extends LinearLayout {
    BookmarkClientView clientView;
    FavoritesSync sync;
    
    public BookmarkItemView(BookmarkClientView clientView) {
       super(clientView.getContext());

       this.clientView = clientView;
       
       // Passing this as root attaches the layout's children here, so the findViewById calls below
       // find them; they must come after this line.
       inflate(clientView.getContext(), R.layout.bm_bottom_bar, this);
       
        // The sync button gets a click listener but not the shared background given to the other
        // three.
        findViewById(R.id.bm_btn_return).setOnClickListener(new ReturnButtonListener(this));
        findViewById(R.id.bm_btn_new_folder).setOnClickListener(new NewFolderButtonListener(this));
        findViewById(R.id.bm_btn_add).setOnClickListener(new AddButtonListener(this));
        findViewById(R.id.bm_btn_sync).setOnClickListener(new SyncButtonListener(this));
         
       findViewById(R.id.bm_bottom_bar_bg).setBackgroundDrawable(
             ResourceManager.getInstance().getDrawable(R.drawable.tb_bg));
       
       Drawable bg = ResourceManager.getInstance().getDrawable(R.drawable.tb_btn_bg);
       
       // each button gets its own copy of the shared background
       final Drawable.ConstantState cs = bg.getConstantState();
       // newDrawable returns a separate Drawable that shares the constant state, so each button
       // can set its own bounds and pressed state without changing the others.
       findViewById(R.id.bm_btn_add).setBackgroundDrawable(cs.newDrawable());
       findViewById(R.id.bm_btn_return).setBackgroundDrawable(cs.newDrawable());
       findViewById(R.id.bm_btn_new_folder).setBackgroundDrawable(cs.newDrawable());
    }

    @Override
    protected final void finalize() throws Throwable {
       super.finalize();
    }
}
