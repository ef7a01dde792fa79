/*
 * Shows subclass-supplied content as a centered dialog and dims the owning Activity by setting its
 * window alpha to 0.5, rather than using the dialog's own dim. onCreate sets the layout and then
 * calls initViews; onStart applies the animation, gravity and dimming; dismiss puts the alpha back
 * to 1.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.tortarex.R;

import java.util.Objects;

/*
 *  居中显示的对话框基类,显示时将所属Activity窗口调暗
 */
public abstract class BaseDialog extends AlertDialog {
    public Context context;

    /**
     * The context must be an Activity, because onStart and dismiss cast it to reach its window.
     */
    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /** 退出对话框,恢复Activity窗口透明度 */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams a = ((Activity) context).getWindow().getAttributes();
        a.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(a);
    }

    /** 创建 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set before initViews runs, so subclasses can find their views there.
        setContentView(getLayoutId());
        initViews();
        setCanceledOnTouchOutside(false);
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    /** 启动 */
    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        setAnimations();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog's own dim is zeroed because the dimming comes from the Activity alpha set
        // below.
        window.setDimAmount(0.0f);
        WindowManager.LayoutParams a = ((Activity) context).getWindow().getAttributes();
        a.alpha = 0.5f;
        ((Activity) context).getWindow().setAttributes(a);
    }

    /** 对话框动画窗口 */
    public void setAnimations() {
        Objects.requireNonNull(getWindow()).setWindowAnimations(R.style.dialogWindowAnim);
    }

    /** 显示一个对话框 */
    @Override
    public void show() {
        try {
            // Any exception thrown while showing is caught and dropped, so the caller sees no
            // error.
            super.show();
        } catch (Exception ee) {

        }
    }
}
