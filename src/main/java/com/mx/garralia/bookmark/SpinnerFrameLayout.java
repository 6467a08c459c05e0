/*
 * Popup container for an MxSpinner that closes the popup on Back, on a Menu press or on a touch
 * outside its bounds, and passes every other event on to FrameLayout.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

final class SpinnerFrameLayout extends FrameLayout {
   final MxSpinner spinner;
   
   SpinnerFrameLayout(MxSpinner spinner, Context context) {
      super(context);

      this.spinner = spinner;
   }
   
   public boolean dispatchKeyEvent(KeyEvent event){
      // Back is consumed on both down and up events, but Menu only on ACTION_DOWN, so a Menu up
      // event goes to the default dispatch.
      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
         spinner.hidePopup();
         return true;
      }else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU&&event.getAction()==KeyEvent.ACTION_DOWN){
         spinner.hidePopup();
         return true;
      }else{
         return super.dispatchKeyEvent(event);
      }
   }
   
   public boolean onTouchEvent(MotionEvent event){
      final int x = (int)event.getX();
      final int y = (int)event.getY();
      
      // Coordinates are local to this view, so a press at x = -5 or at x = getWidth() counts as
      // outside.
      if(event.getAction() == MotionEvent.ACTION_DOWN && (x < 0 || x >= getWidth() || y <0 || y>=getHeight())){
         spinner.hidePopup();
       return true;     
      }else if(event.getAction() ==MotionEvent.ACTION_OUTSIDE){
            spinner.hidePopup();
         return true;
      }else{
         return super.onTouchEvent(event);
      }
   }
}
