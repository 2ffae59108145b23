/*
 * Shared view helpers: a fixed color palette, factories for buttons and text views, dp conversion,
 * short toasts, full-screen styling and inset-aware padding. setFullScreen changes the window
 * in several ways, chosen by SDK level. keepPaddingOnInsets pairs with InsetsPaddingListener, so
 * the padding a view has when it is called stays as a base under the system insets.
 */
package app.site;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class UiUtils {
    public static final int colorDark = Color.rgb(18, 10, 13);
    public static final int colorSurface = Color.rgb(34, 19, 25);
    public static final int colorLight = Color.rgb(243, 236, 238);
    public static final int colorMuted = Color.rgb(201, 179, 185);

    public static final Button createButton(Context context, String text, Function0 onClick) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Button button = new Button(context);
        button.setText(text);
        // Keeps the label in the case given instead of the platform's default upper-casing.
        button.setAllCaps(false);
        button.setOnClickListener(new ActionClickListener(onClick));
        return button;
    }

    public static final int dpToPx(Context context, int dp) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values; 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static final void setFullScreen(Window window, boolean fullScreen) {
        int fits = !fullScreen ? 1 : 0;
        int sdk = Build.VERSION.SDK_INT;
        // The window lays out behind the system bars while fullScreen is true.
        if (sdk >= 30) {
            WindowCompat.setDecorFitsSystemWindows(window, fits != 0);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Below SDK 30 the 0x700 visibility bits are cleared when fullScreen is false and set when
            // it is true.
            decorView.setSystemUiVisibility(fits != 0 ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
        }
        if (sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // From SDK 28 the window attributes also get fullScreen passed as 1 or 0 through layoutInDisplayCutoutMode,
            // then are set back on the window.
            attributes.layoutInDisplayCutoutMode = fullScreen ? 1 : 0;
            window.setAttributes(attributes);
        }
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        // Bars hidden in full screen come back for a moment on a swipe; they are hidden in full
        // screen and shown otherwise.
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        if (fullScreen) {
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    public static final TextView createTextView(Context context, String text, float textSize, int color) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "value");
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(color);
        return view;
    }

    public static final void keepPaddingOnInsets(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        // The padding present now becomes the fixed base that insets are added to.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        InsetsPaddingListener listener = new InsetsPaddingListener(paddingLeft, paddingTop, paddingRight, paddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, listener);
        ViewCompat.requestApplyInsets(view);
    }

    public static final void showToast(Context context, String text) {
        Intrinsics.checkNotNullParameter(context, "<this>");
        Intrinsics.checkNotNullParameter(text, "value");
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, text, 0).show();
    }
}
