/*
 * Shared view helpers: a fixed color palette, factories for buttons and text views, dp conversion,
 * short toasts, status-bar styling and inset-aware padding. setLightStatusBar changes the window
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

import java.lang.reflect.Field;

import u.P_2;
import u.Q_2;
import u.S_2;

public abstract class UiUtils {
    public static final int colorDark = Color.rgb(18, 10, 13);
    public static final int colorSurface = Color.rgb(34, 19, 25);
    public static final int colorLight = Color.rgb(243, 236, 238);
    public static final int colorMuted = Color.rgb(201, 179, 185);

    public static final Button createButton(Context context, String text, K1.a_2 onClick) {
        L1.h_2.e(context, "<this>");
        Button button = new Button(context);
        button.setText(text);
        // Keeps the label in the case given instead of the platform's default upper-casing.
        button.setAllCaps(false);
        button.setOnClickListener(new P0.f_2(onClick, 5));
        return button;
    }

    public static final int dpToPx(Context context, int dp) {
        L1.h_2.e(context, "<this>");
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values; 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static final void setLightStatusBar(Window window, boolean light) {
        int flag = !light ? 1 : 0;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 30) {
            u.A_2.a(window, flag != 0);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // Below SDK 30 the 0x700 visibility bits are cleared when light is false and set when
            // it is true.
            decorView.setSystemUiVisibility(flag != 0 ? systemUiVisibility & ~0x700 : systemUiVisibility | 0x700);
        }
        if (sdk >= 28) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // From SDK 28 the window attributes also get light passed as 1 or 0 through H.r_2.i,
            // then are set back on the window.
            H.r_2.i(attributes, light ? 1 : 0);
            window.setAttributes(attributes);
        }
        View decorView = window.getDecorView();
        E.g_2 holder = new E.g_2();
        E.g_2 inner;
        if (Build.VERSION.SDK_INT >= 30) {
            u.j_2 delegate = new u.j_2(decorView);
            inner = delegate;
            delegate.o = decorView;
        } else {
            inner = new E.g_2(decorView);
        }
        holder.n = inner;
        o1.f_2 controller;
        // The controller class depends on SDK level: S_2 from 30, Q_2 from 26, otherwise P_2, all
        // sharing the same holder around the decor view.
        if (sdk >= 30) {
            controller = new S_2(window, holder);
        } else if (sdk >= 26) {
            controller = new Q_2(window, holder);
        } else {
            controller = new P_2(window, holder);
        }
        // z() always runs first, then p() for a light bar or A() otherwise.
        controller.z();
        if (light) {
            controller.p();
        } else {
            controller.A();
        }
    }

    public static final TextView createTextView(Context context, String text, float textSize, int color) {
        L1.h_2.e(context, "<this>");
        L1.h_2.e(text, "value");
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSize);
        view.setTextColor(color);
        return view;
    }

    public static final void keepPaddingOnInsets(View view) {
        L1.h_2.e(view, "<this>");
        // The padding present now becomes the fixed base that insets are added to.
        int paddingLeft = view.getPaddingLeft();
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingBottom = view.getPaddingBottom();
        InsetsPaddingListener listener = new InsetsPaddingListener(paddingLeft, paddingTop, paddingRight, paddingBottom);
        Field field = u.v_2.a;
        u.m_2.u(view, listener);
        u.k_2.c(view);
    }

    public static final void showToast(Context context, String text) {
        L1.h_2.e(context, "<this>");
        L1.h_2.e(text, "value");
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, text, 0).show();
    }
}
