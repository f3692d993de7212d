/*
 * Base for the app's custom dialogs. It removes the title, allows closing by touching outside, and
 * keeps the context, a toast helper, a size helper and the resources for subclasses. Its
 * OnDismissListener takes any result object and is separate from the platform's dismiss listener.
 */
package ir.ellarix.ghasedak.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

import ir.ellarix.ghasedak.ui.CustomToast;
import ir.ellarix.ghasedak.util.SizeUtil;

public class BaseDialog extends Dialog {

    protected OnDismissListener onDismissListener = null;
    protected Context mContext;
    protected CustomToast toast;
    protected SizeUtil sizeUtil;
    protected Resources res;

    public BaseDialog(Context context, int theme) {
        super(context, theme);

        // The title feature must be requested before content is added, which is why subclasses
        // call setContentView only after this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        this.mContext = context;
        this.toast = new CustomToast(mContext);
        this.sizeUtil = new SizeUtil(mContext);
        this.res = mContext.getResources();

    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        // This overloads Dialog.setOnDismissListener by parameter type, so the platform's listener
        // stays unset and subclasses must call this one themselves.
        this.onDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        public void onDismiss(Object result);
    }


}
