/*
 * Handles a pick in the spinner's popup list: the spinner's own listener gets the click if one is
 * set, otherwise the row's text becomes the selected text, and the popup closes in both cases.
 */
package com.mx.garralia.bookmark;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
   final MxSpinner spinner;
   
   SpinnerItemClickListener(MxSpinner spinner) {
      this.spinner = spinner;
   }

    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id){
       
       if(spinner.itemClickListener != null){
          spinner.itemClickListener.onItemClick(adapterview, view, position, id);
               }else{
                  // Here the row has to be a TextView, since the cast fails on any other view.
                  spinner.selectedTextView.setText(((TextView)view).getText());
               }
        
                spinner.hidePopup();
    }
}
