/*
 * A popup anchored to the bottom of the activity, built on PopupWindow, that dims the host
 * activity's window while it is shown and restores it on dismiss. The constructor installs the
 * content view, makes it focusable, and registers this object as both its key listener and its
 * dismiss listener. show() only posts a message to handler, and handleMessage does the actual
 * display: it anchors the popup to the decor view's bottom edge, applies dimAmount and switches
 * soft input to adjust-resize. BACK dismisses the popup unless blocked, and the dismiss callback
 * sets the window alpha back to 1.
 */
package app.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import b7.Logger;

import com.dalterex.app.R;
import com.dalterex.app.ui.utils.ViewPoster;

/**
 * 继承PopupWindow实现的底部弹出框，显示时使用adjustResize软键盘模式，键盘不遮挡输入框。
 */
public class BottomPopupDialog extends PopupWindow implements PopupWindow.OnDismissListener, View.OnKeyListener {
    public View contentView;
    public Activity activity;

    public boolean autoDismissOnKey = false;
    /**
     * Gates both the dimming on show and setBackgroundAlpha itself. If it is cleared while the
     * popup is shown, the reset to 1 on dismiss is skipped as well.
     */
    public boolean adjustBackground = true;

    /**
     * This is the alpha given to the whole activity window while the popup is up, so 0.6 leaves it
     * at 60% opacity.
     */
    public float dimAmount = 0.6f;

    /**
     * When true, onKey lets BACK pass through, so only code can close the popup.
     */
    public boolean keyDismissBlocked = false;

    public interface PopupCallback{

    }

    public BottomPopupDialog(Activity context, View contentView) {
        this(context, contentView, false);
    }

    public BottomPopupDialog(Activity context, View contentView, boolean fullScreen) {
        super();
        this.activity = context;
        this.contentView = contentView;
        setAnimationStyle(R.style.widget_dialog_bottom_style); //设置动画
        // Width always fills the parent. fullScreen only chooses between a full-height and a
        // wrap-content height.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT
                    , fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        setFocusable(true);

        // The content view must be able to hold focus to receive key events, which is the only way
        // BACK reaches onKey.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        // PopupWindow keeps a single dismiss listener, so replacing this one drops the alpha
        // reset.
        super.setOnDismissListener(this);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of BACK is consumed. The matching ACTION_UP and all other keys
        // return false and propagate.
        if(this.isShowing() && !keyDismissBlocked){//按下的如果是BACK
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    public void setAdjustBackground(boolean adjustBackground) {
        this.adjustBackground = adjustBackground;
    }

    public void show(){
        // The display is deferred to handler's case 6688. A call made while the popup is already
        // showing falls into the empty branch there and does nothing.
        handler.sendEmptyMessage(6688);
    }

    public ViewPoster<BottomPopupDialog> handler = new ViewPoster<BottomPopupDialog>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6688:
                    if (BottomPopupDialog.this.isShowing()) {
                        //尚未显示，才显示
                    } else {
                        View parent = activity.getWindow().getDecorView();//以Activity的DecorView作为父视图
                        if(adjustBackground) {
                            setBackgroundAlpha(dimAmount);
                        }
                        //软键盘弹出时调整布局大小
                        BottomPopupDialog.this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        BottomPopupDialog.this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                    }
                    break;
                default:break;
            }
        }
    };

    /**
     * 设置Activity窗口背景透明度
     */
    public final void setBackgroundAlpha(float bgAlpha) {
        Logger.w("BottomPopupDialog", "setBackgroundAlpha bgAlpha = "+ bgAlpha);
        // Returning early makes dimming and restoring no-ops together whenever adjustBackground is
        // false.
        if(!adjustBackground){
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // The changed attributes take effect only once they are written back to the window.
        activity.getWindow().setAttributes(lp);
    }
}
