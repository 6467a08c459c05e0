package com.mx.garralia.bookmark;

import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.mx.core.ResourceManager;

final class BookmarkItemView extends LinearLayout {
    BookmarkClientView clientView;
    FavoritesSync sync;
    
    public BookmarkItemView(BookmarkClientView clientView) {
       super(clientView.getContext());

       this.clientView = clientView;
       
       inflate(clientView.getContext(), 2130903053, this);
       
        // The fourth button gets a click listener but not the shared background given to the other
        // three.
        findViewById(2131230798).setOnClickListener(new FirstButtonListener(this));
        findViewById(2131230800).setOnClickListener(new ThirdButtonListener(this));
        findViewById(2131230799).setOnClickListener(new SecondButtonListener(this));
        findViewById(2131230801).setOnClickListener(new FourthButtonListener(this));
         
       findViewById(2131230797).setBackgroundDrawable(
             ResourceManager.getInstance().getDrawable(2130838064));
       
       Drawable bg = ResourceManager.getInstance().getDrawable(2130838071);
       
       // each button gets its own copy of the shared background
       final Drawable.ConstantState cs = bg.getConstantState();
       findViewById(2131230799).setBackgroundDrawable(cs.newDrawable());
       findViewById(2131230798).setBackgroundDrawable(cs.newDrawable());
       findViewById(2131230800).setBackgroundDrawable(cs.newDrawable());
    }

    @Override
    protected final void finalize() throws Throwable {
       super.finalize();
    }
}
