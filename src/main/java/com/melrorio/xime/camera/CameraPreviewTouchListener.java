package com.melrorio.xime.camera;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.textfield.DropdownMenuEndIconDelegate;

/**
 * 按 classId 分发的触摸监听：0 为相机预览点按对焦，其余为下拉菜单图标的弹出切换。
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
        var delegate = (DropdownMenuEndIconDelegate) listener;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          long elapsed = SystemClock.uptimeMillis() - delegate.dropdownPopupActivatedAt;
          // A release more than 300 ms after the last activation, or with the clock behind it,
          // clears the dirty flag before toggling.
          if (elapsed < 0L || elapsed > 300L) {
            delegate.dropdownPopupDirty = false;
          }
          delegate.showHideDropdown();
          delegate.dropdownPopupDirty = true;
          delegate.dropdownPopupActivatedAt = SystemClock.uptimeMillis();
        }
        // Returns false so the view still handles the event itself.
        return false;
      }
    }
  }
}
