/*
 * Runs sign-in through two fullscreen dialogs: first a server picker, then a web page that loads
 * the chosen server's login form. Tapping a server closes the picker and opens the login dialog
 * for that server. An AuthWebViewClient checks each finished page. Its inner listener reveals the
 * web view after loading and, on success or failure, closes the dialog before passing the outcome
 * to the caller's listener. parseStatus classifies a URL by its query parameters, and the web
 * client uses it to decide that outcome.
 */
package com.telvelor.wot.knowlege.auth;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelor.wot.knowlege.R;
import com.telvelor.wot.knowlege.activities.BaseActivity;
import com.telvelor.wot.knowlege.classes.RelativeLayoutBounded;
import com.telvelor.wot.knowlege.classes.dialogs.FullscreenDialog;

import java.util.ArrayList;

public class AuthDialogs {
    // 0 - no result yet, 1 - authorized, 2 - failure
    public static int parseStatus(String url) {
        // For example, status=ok&access_token=a&nickname=n&account_id=1&expires_at=9 gives 1.
        // status=error gives 2 whatever else is present. status=ok without nickname gives 0.
        Uri data = Uri.parse(url);

        String status = data.getQueryParameter("status");
        String accessToken = data.getQueryParameter("access_token");
        String nickname = data.getQueryParameter("nickname");
        String accountId = data.getQueryParameter("account_id");
        String expiresAt = data.getQueryParameter("expires_at");

        // The login form's own URL carries only application_id, so it lands here and the flow
        // keeps waiting.
        if (status == null) {
            return 0;
        } else {
            if (!status.equals("ok")) {
                return 2;
            } else {
                // An ok status still counts as pending until all four credential values are
                // present.
                if (accessToken == null || nickname == null || accountId == null || expiresAt == null) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * Needs a BaseActivity, whose setDialogWidth sizes the dialog. The listener is passed on
     * unchanged to the login dialog.
     */
    public static void showServerPicker(final BaseActivity activity, final AuthListener listener) {
        final FullscreenDialog dialog = new FullscreenDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        final RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.custom_dialog, null);
        activity.setDialogWidth(dialogLayout);

        RelativeLayout serverListLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.server_list_dialog, null);

        // The server list is fixed here. Each entry gets its appId from the Server default.
        ArrayList<Server> servers = new ArrayList<>();
        servers.add(new Server("[ RU ] Россия", "api.worldoftanks.ru"));
        servers.add(new Server("[ EU ] Europe", "api.worldoftanks.eu"));
        servers.add(new Server("[ NA ] America", "api.worldoftanks.com"));
        servers.add(new Server("[ ASIA ] Asia", "api.worldoftanks.asia"));
        servers.add(new Server("[ KR ] 대한민국", "api.worldoftanks.kr"));

        // One listener serves every row. It recovers the Server from the clicked view's tag, set
        // in the loop below.
        View.OnClickListener tl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The picker is dismissed before the login dialog opens, so only one of them is on
                // screen.
                showAuthDialog(activity, (Server) v.getTag(), listener);
            }
        };

        // The same params object is reused for every row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (Server server : servers) {
            TextView serverView = (TextView) LayoutInflater.from(activity).inflate(R.layout.server_list_item, null);
            serverView.setText(server.label);
            // The tag carries the Server object to the shared click listener.
            serverView.setTag(server);
            serverView.setOnClickListener(tl);
            ((LinearLayout) serverListLayout.findViewById(R.id.servers_list)).addView(serverView, layoutParams);
        }

        // Closing here calls no listener method, so the caller gets no callback when the user
        // cancels.
        dialogLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((RelativeLayoutBounded) dialogLayout.findViewById(R.id.dialog_content)).addView(serverListLayout);
        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    /**
     * context is cast to BaseActivity, so callers must pass one. showServerPicker does this by
     * passing its activity.
     */
    private static void showAuthDialog(final Context context, final Server server, final AuthListener listener) {
        final FullscreenDialog dialog = new FullscreenDialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        final RelativeLayout dialogLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
        ((BaseActivity)context).setDialogWidth(dialogLayout);

        final RelativeLayout authLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.auth_web_view, null);

        ((ImageView) authLayout.findViewById(R.id.loading_image_animation)).setImageBitmap(null);
        // Clearing the bitmap first leaves the animation, set as background, as the only thing
        // drawn.
        authLayout.findViewById(R.id.loading_image_animation).setBackgroundResource(R.drawable.loadinganim);

        // The background is read back as an AnimationDrawable so it can be started.
        final AnimationDrawable animation = (AnimationDrawable) authLayout.findViewById(R.id.loading_image_animation).getBackground();
        // Starting is posted to the view's queue so it runs once the view is attached to a window.
        authLayout.findViewById(R.id.loading_image_animation).post(new Runnable() {
            public void run() {
                if (animation != null){
                    animation.start();
                }
            }
        });

        final WebView webView = (WebView) authLayout.findViewById(R.id.auth_web);
        // The web view stays hidden behind the loading animation until onPageLoaded reveals it.
        webView.setVisibility(View.GONE);

        // Passing true also clears cached files on disk, so the login page is fetched fresh.
        webView.clearCache(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://" + server.host + "/wot/auth/login/?application_id=" + server.appId);
        webView.requestFocus(View.FOCUS_DOWN);
        // Focus is requested on press or release when the view lacks it, so the page can take
        // keyboard input. Returning false lets the WebView still handle the touch.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // The client reports to this inner listener, which owns the dialog. The caller's listener
        // hears only success or failure.
        webView.setWebViewClient(new AuthWebViewClient(context, server, new AuthListener() {
            @Override
            public void onPageLoaded() {
                // onPageLoaded fires after every finished page, so this check makes the swap
                // happen once.
                if (authLayout.findViewById(R.id.auth_web).getVisibility() != View.VISIBLE) {
                    authLayout.findViewById(R.id.loading_image_animation).setVisibility(View.GONE);
                    authLayout.findViewById(R.id.auth_web).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAuthSuccess() {
                // The dialog is dismissed before the caller is notified, so the caller's handler
                // never has to close it.
                dialog.dismiss();
                listener.onAuthSuccess();
            }

            @Override
            public void onAuthFailure() {
                dialog.dismiss();
                listener.onAuthFailure();
            }
        }));

        // As in the picker, closing sends no callback.
        dialogLayout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((RelativeLayoutBounded) dialogLayout.findViewById(R.id.dialog_content)).addView(authLayout);
        dialog.setContentView(dialogLayout);
        dialog.show();
    }
}
