package com.melrorio.xime.camera;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按 classId 分发的触摸监听：0 为相机预览点按对焦。(The shrinker merged material's dropdown end-icon
 * listener in as the other classId; the library keeps its own.)
 */
public
final
class CameraPreviewTouchListener implements View.OnTouchListener {
  public final int classId;

  public final Object listener;

  public
  CameraPreviewTouchListener(int classId, Object listener) {
    this.classId = classId;
    this.listener = listener;
  }

  @Override
  public
  final boolean onTouch(View view, MotionEvent event) {
    switch (classId) {
      case 0: {
        var impl = (CameraPreviewSession) listener;
        // Focuses on release only. Returning true claims the whole gesture, so the release arrives
        // here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
          impl.focus(event.getX(), event.getY());
          // performClick keeps click handling and accessibility events working for the consumed
          // touch.
          impl.view.performClick();
        }
        return true;
      }
      default: {
        return false;
      }
    }
  }
}
