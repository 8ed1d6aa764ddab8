/*
 * Shows a first-run guide of pages held in a ViewAnimator inflated from the layout. A
 * GestureDetector receives every touch: a leftward fling moves to the next page and any other
 * fling moves back, while curPage tracks the page shown. A tap on the last page finishes the
 * activity, and onPause then opens MainActivity.
 */
package com.lorvavo.kdt;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.ln.R;
import com.lorvavo.app.IntentUtils;
import com.lorvavo.xdcommonapp.XDBaseActivity;

public class FirstGuideActivity extends XDBaseActivity implements GestureDetector.OnGestureListener {
  ViewAnimator vAnimator;
  /**
   * Only the length of this array is read; its 4 sets the page count that bounds curPage.
   */
  View[] guide = new View[4];
  int curPage = 0;
  float downX;
  GestureDetector gesture;
  Toast toast;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    vAnimator = (ViewAnimator) LayoutInflater.from(this).inflate(R.layout.activity_firstguide,
        null, false);
    setContentView(vAnimator);

    gesture = new GestureDetector(this, this);
  }

  @Override
  protected void onPause(){
      super.onPause();
      // isFinishing holds both after the last-page tap and after a back press, so either way of
      // leaving opens MainActivity.
      if (isFinishing()) {
          Intent intent = IntentUtils.getBtnClickOpenIntent(this, MainActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(intent);
      }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // onDown returns true so the detector keeps receiving the gesture; without that, onFling would
    // not be reported.
    return gesture.onTouchEvent(event);
  }

  @Override
  public boolean onDown(MotionEvent e) {
    downX = e.getX();
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    // Negative velocityX means a leftward swipe, which goes to the next page. Zero or positive
    // velocity goes back.
    if (velocityX < 0) {
      showNext();
    } else {
      showPrevious();
    }
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {

  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {

  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // A single tap only ends the guide on the last page; on other pages it does nothing.
    if(curPage == guide.length -1) {
      finish();
    }
    return false;
  }

  private void showNext() {
    if(curPage == guide.length -1) {
      return;
    }
    // With four pages, curPage 2 becomes 3. The guard above already stops at index 3, so min only
    // bounds it again.
    curPage = Math.min(guide.length - 1, ++curPage);
    // The false argument makes pages slide in from the right when moving forward; showPrevious
    // passes true to slide from the left.
    vAnimator.setInAnimation(AnimationUtils.makeInAnimation(this, false));
    vAnimator.setOutAnimation(AnimationUtils.makeOutAnimation(this, false));
    vAnimator.showNext();
  }

  private void showPrevious() {
    if(curPage == 0) {
      return;
    }
    curPage = Math.max(0, --curPage);
    vAnimator.setInAnimation(AnimationUtils.makeInAnimation(this, true));
    vAnimator.setOutAnimation(AnimationUtils.makeOutAnimation(this, true));
    vAnimator.showPrevious();
  }
}
