/*
 * Builds the dialog's entire view tree in the constructor, so every view exists before any setter
 * runs. The button listeners are kept in fields and read only when a button is tapped, which means
 * a listener set after show still takes effect. Each setter changes one view and returns the
 * dialog, so a caller can set up everything in a single chained call.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog of the app: a title, a message and a confirm button, with an optional cancel
 * button. The type chosen at construction colours the title: {@link #NORMAL_TYPE},
 * {@link #ERROR_TYPE}, {@link #SUCCESS_TYPE} or {@link #WARNING_TYPE}.
 * <p>
 * The setters return the dialog, so callers chain them and end with {@link #show()}. A button
 * without a listener dismisses the dialog. The content view is built in code; its views carry the
 * framework ids {@code android.R.id.title}, {@code android.R.id.message},
 * {@code android.R.id.button1} (confirm) and {@code android.R.id.button2} (cancel).
 */
public class MessageDialog extends Dialog {

    /**
     * The type constants are used only by titleColor. They change the title colour and nothing
     * else about the dialog.
     */
    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int WARNING_TYPE = 3;

    /** Called when the confirm or the cancel button is tapped; the listener decides whether to dismiss. */
    public interface DialogButtonListener {
        void onClick(MessageDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * A null listener means the button's tap dismisses the dialog. A set listener runs instead,
     * and the dialog stays open unless the listener dismisses it.
     */
    private DialogButtonListener confirmListener;
    private DialogButtonListener cancelListener;

    /**
     * @param context   the context the dialog is shown in
     * @param alertType one of {@link #NORMAL_TYPE}, {@link #ERROR_TYPE}, {@link #SUCCESS_TYPE},
     *                  {@link #WARNING_TYPE}; any other value is shown as normal
     */
    public MessageDialog(Context context, int alertType) {
        super(context);
        // This must come before setContentView at the end of the constructor. The framework
        // rejects window feature requests made after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Twenty dp converted to pixels: at density 2.0 this is 40 px on three sides, with half
        // that at the bottom under the buttons.
        int padding = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        // The colour is fixed at construction, and no setter changes it afterwards.
        titleView.setTextColor(titleColor(alertType));
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.parseColor("#797979"));
        contentView.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);

        // The cancel button is added to the row before the confirm button, so it sits to the left.
        // It starts GONE so that it takes no space until showCancelButton(true) is called.
        cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at tap time, so whichever listener was set most
                // recently is the one that runs.
                if (cancelListener != null) {
                    cancelListener.onClick(MessageDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (confirmListener != null) {
                    confirmListener.onClick(MessageDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The finished view tree becomes the dialog's whole content; no layout resource is
        // involved.
        setContentView(root);
    }

    public MessageDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /** The message as HTML: callers join its lines with AppConstants.SEPARATOR, a line break. */
    public MessageDialog setContentText(String text) {
        // Null is passed straight through to clear the text, since Html.fromHtml is never given
        // it. Any other text is parsed as HTML, so a literal < or & must be escaped.
        contentView.setText(text == null ? null : Html.fromHtml(text));
        return this;
    }

    /**
     * This replaces the framework's OK label set in the constructor. setCancelText does the same
     * for Cancel.
     */
    public MessageDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public MessageDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    /** Shows or hides the cancel button, which is hidden until this is called with true. */
    public MessageDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Replaces the confirm button's default action, which is to dismiss the dialog. */
    public MessageDialog setConfirmClickListener(DialogButtonListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Replaces the cancel button's default action, which is to dismiss the dialog. */
    public MessageDialog setCancelClickListener(DialogButtonListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * Any value other than the three special types falls through to the default dark grey, so an
     * unknown type looks the same as NORMAL_TYPE.
     */
    private static int titleColor(int alertType) {
        switch (alertType) {
            case ERROR_TYPE:
                return Color.parseColor("#F27474");
            case SUCCESS_TYPE:
                return Color.parseColor("#8CC152");
            case WARNING_TYPE:
                return Color.parseColor("#F8BB86");
            default:
                return Color.parseColor("#575757");
        }
    }

    private static int dp(Context context, int value) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example, 20
        // dp at density 1.33 gives 26.6 + 0.5 = 27.1, which becomes 27.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
